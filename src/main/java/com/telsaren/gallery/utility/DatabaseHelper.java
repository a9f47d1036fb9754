/*
 * Keeps the app's SQLite store: a PIN row with a security question and answer, the paths of hidden
 * images and videos, one AES key blob and named groups of memory images. Each insert method opens
 * the writable database and adds a row; all of them except GenerateKey then close it again. The
 * two list methods read a table and fold its rows into model objects, grouped by folder or by
 * name. While building its list, the image method also restores decrypted copies into the app's
 * private .ENCFOLDER, and the memories method deletes rows whose file is gone.
 */
package com.telsaren.gallery.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.telsaren.gallery.model.Memories;
import com.telsaren.gallery.model.ModelHideImg;
import com.telsaren.gallery.model.ModelPassword;

import java.io.File;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    // database version
    private static final int DATABASE_VERSION = 2;
    // database name
    private static final String DATABASE_NAME = "AthhGallery";

    // table name
    public static final String TABLE_NAME = "tblpassword";
    public static final String TABLE_NAME_IMG = "tblhideimg";
    public static final String TABLE_KEY = "tablekey";
    public static final String TABLE_VIDEO = "tablevideo";
    public static final String TABLE_NAME_MEMORIES = "tblmemoriesimg";

    // common column names
    public static final String COLUMN_ID = "id";

    // password table
    public static final String COLUMN_PWD = "pwd";
    public static final String COLUMN_SQ = "squestion";
    public static final String COLUMN_ANS = "sanswer";

    // hide image table
    public static final String COLUMN_ID_IMG = "idimg";
    public static final String COLUMN_IMG = "image";
    public static final String COLUMN_LOCATION = "location";

    // aes key table
    public static final String COLUMN_KEY = "aes_key";
    /**
     * The key table has only this id and the key blob, so in GetKeyStore's SELECT * the blob is
     * column 1.
     */
    public static final String COLUMN_ID_KEY = "id";

    // video table
    public static final String COLUMN_VIDEO_PATH = "imagepath";
    public static final String COLUMN_ID_VIDEO = "idvideo";

    // memories table
    public static final String COLUMN_MEMORIES_PATH = "mpath";
    public static final String COLUMN_ID_MEMORIES = "mid";
    public static final String COLUMN_MEMORIES_NAME = "mname";

    /**
     * Used by hideImgArrayList to find the app's private files directory.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on a database that already has some of
     * the tables creates only the missing ones and leaves existing rows alone. onUpgrade relies on
     * this.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_PASSWORD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + COLUMN_PWD + " TEXT, "
                + COLUMN_SQ + " TEXT, "
                + COLUMN_ANS + " TEXT "
                + ")";

        String CREATE_HIDE_IMG_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_IMG + "("
                + COLUMN_ID_IMG + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + COLUMN_IMG + " TEXT, "
                + COLUMN_LOCATION + " TEXT "
                + ")";

        // The key id is a plain INTEGER PRIMARY KEY without autoincrement, so GenerateKey's fixed
        // id 1 allows at most one key row.
        String CREATE_KEY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY + "("
                + COLUMN_ID_KEY + " INTEGER UNIQUE PRIMARY KEY , "
                + COLUMN_KEY + " TEXT "
                + ")";

        // Inserts leave idvideo out; as an INTEGER PRIMARY KEY it is the rowid, so SQLite fills it
        // in.
        String CREATE_VIDEO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO + "("
                + COLUMN_ID_VIDEO + " INTEGER UNIQUE PRIMARY KEY , "
                + COLUMN_VIDEO_PATH + " TEXT "
                + ")";

        String CREATE_MEMORIES_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MEMORIES + "("
                + COLUMN_ID_MEMORIES + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + COLUMN_MEMORIES_NAME + " TEXT, "
                + COLUMN_MEMORIES_PATH + " TEXT "
                + ")";

        db.execSQL(CREATE_PASSWORD_TABLE);
        db.execSQL(CREATE_HIDE_IMG_TABLE);
        db.execSQL(CREATE_KEY_TABLE);
        db.execSQL(CREATE_VIDEO_TABLE);
        db.execSQL(CREATE_MEMORIES_IMAGE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The PIN, the hidden images and videos, the key and the memories stay: only the tables
        // an older database lacks are made.
        onCreate(db);
    }

    /**
     * Adds a new row on each call; nothing here replaces or removes an earlier PIN row.
     */
    public void insertuser(ModelPassword modelPassword) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_PWD, modelPassword.getPwd());
        values.put(COLUMN_SQ, modelPassword.getSecurityQuestion());
        values.put(COLUMN_ANS, modelPassword.getSecurityAnswer());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void insertHideImg(String imgpath, String location) {
        SQLiteDatabase db = this.getWritableDatabase();

        //insert into db
        ContentValues values = new ContentValues();
        values.put(COLUMN_IMG, imgpath);
        values.put(COLUMN_LOCATION, location);
        db.insert(TABLE_NAME_IMG, null, values);
        db.close();
    }

    public void insertHideVideo(String videoPath) {
        SQLiteDatabase db = this.getWritableDatabase();

        //insert into db
        ContentValues values = new ContentValues();
        values.put(COLUMN_VIDEO_PATH, videoPath);
        db.insert(TABLE_VIDEO, null, values);
        db.close();
    }

    /**
     * Always writes id 1. If a key is already stored, SQLiteDatabase.insert hits the primary-key
     * conflict and returns -1 instead of throwing. The first stored key therefore stays, and the
     * new bytes are dropped.
     */
    public void GenerateKey(byte[] aesKey) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_ID_KEY, "1");
        values.put(COLUMN_KEY, aesKey);
        db.insert(TABLE_KEY, null, values);
    }

    /**
     * Returns the key blob of the first row, or null when no key has been stored yet, which tells
     * a caller that GenerateKey has not run.
     */
    public byte[] GetKeyStore() {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT  * " +
                " FROM " + TABLE_KEY;
        Cursor cursor = db.rawQuery(select, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Column 1 is aes_key because SELECT * returns columns in table order: id, then
            // aes_key.
            return cursor.getBlob(1);
        } else {
            return null;
        }
    }

    public void insertMemoriesImage(String memoriesname , String memoriespath){
        SQLiteDatabase db = this.getWritableDatabase();

        //insert into db
        ContentValues values = new ContentValues();
        values.put(COLUMN_MEMORIES_NAME, memoriesname);
        values.put(COLUMN_MEMORIES_PATH, memoriespath);
        db.insert(TABLE_NAME_MEMORIES, null, values);
        db.close();
    }

    /**
     * Builds one ModelHideImg per parent folder of the hidden images' original paths. For example,
     * rows /a/Camera/x.jpg, /a/Camera/y.jpg and /b/Pictures/z.jpg give two entries: Camera with
     * two paths and Pictures with one. Each entry keeps three parallel lists: the original path,
     * the matching plain file in .ENCFOLDER, and the encrypted location.
     */
    public ArrayList<ModelHideImg> hideImgArrayList() {
        ArrayList<ModelHideImg> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME_IMG;
        Cursor cur = db.rawQuery(select, null);
        //Move to first row
        if (cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                ModelHideImg modelHideImg;
                do {
                    // get the data into array, or class variable
                    try {

                        // -1 means no entry exists yet for this folder
                        int currentIndex = -1;

                        String locationpath = cur.getString(cur.getColumnIndex(COLUMN_LOCATION));
                        String imgpath = cur.getString(cur.getColumnIndex(COLUMN_IMG));

                        File file = new File(imgpath);
                        // Private directory holding decrypted copies named after the original
                        // file; only files found here become an entry's bitmap paths.
                        File encFolder = new File(context.getFilesDir() + "/.ENCFOLDER/");
                        // An image hidden while the plain copies were kept in shared storage gets
                        // its copy here again, from its encrypted file, and the shared one goes.
                        File plain = new File(encFolder, file.getName());
                        // Decryption runs only when no copy exists yet and the folder exists or
                        // could be made. A failed decrypt leaves no output, so the shared-storage
                        // copy is kept and the next call tries again.
                        if (!plain.exists() && (encFolder.mkdirs() || encFolder.isDirectory())
                                && Encryptor.decryptFile(Util.sha256(), new File(locationpath), plain)) {
                            new File(Environment.getExternalStorageDirectory() + "/.ENCFOLDER/" + file.getName()).delete();
                        }
                        // Matching uses only the parent folder's name, so different directories
                        // with the same name, such as /a/Camera and /b/Camera, share one entry.
                        if (arrayList.size() != 0) {
                            for (int i = 0; i < arrayList.size(); i++) {
                                String foldername = arrayList.get(i).getFolderName();
                                String pathfolderName = file.getParentFile().getName();
                                if (foldername.equals(pathfolderName)) {
                                    currentIndex = i;
                                    break;
                                } else {
                                    currentIndex = -1;
                                }
                            }
                        }
                        // To append to an existing entry, its lists are copied, extended and set
                        // back. The original path and the encrypted location are added in every
                        // case, but the plain path is added only when a same-named file is found.
                        if (currentIndex != -1) {
                            ArrayList<String> imgpathList = new ArrayList<>();
                            imgpathList.addAll(arrayList.get(currentIndex).getFolderImagePath());
                            imgpathList.add(imgpath);

                            ArrayList<String> imgBitMapList = new ArrayList<>();
                            imgBitMapList.addAll(arrayList.get(currentIndex).getFolderImageBitmap());

                            if (encFolder.isDirectory()) {
                                File[] files = encFolder.listFiles();
                                for (int i = 0; i < files.length; i++) {
                                    String encFile = files[i].getName();
                                    File diskImgFile = new File(imgpath);
                                    String diskName = diskImgFile.getName();
                                    if (diskName.equals(encFile)) {
                                        imgBitMapList.add(files[i].getAbsolutePath());
                                    }
                                }
                            }

                            ArrayList<String> enpathList = new ArrayList<>();
                            enpathList.addAll(arrayList.get(currentIndex).getFolderImageEncPath());
                            enpathList.add(locationpath);

                            arrayList.get(currentIndex).setFolderImageBitmap(imgBitMapList);
                            arrayList.get(currentIndex).setFolderImagePath(imgpathList);
                            arrayList.get(currentIndex).setFolderImageEncPath(enpathList);
                        } else {
                            // A new entry's lists start empty and get this row's paths only when
                            // .ENCFOLDER holds a same-named file; otherwise the entry is still
                            // added, with empty lists.
                            ArrayList<String> imgpathList = new ArrayList<>();
                            ArrayList<String> imgBitMapList = new ArrayList<>();
                            ArrayList<String> enpathList = new ArrayList<>();

                            modelHideImg = new ModelHideImg();
                            modelHideImg.setImagePath(imgpath);
                            modelHideImg.setImgLocation(locationpath);
                            // Later rows are matched against this folder name.
                            modelHideImg.setFolderName(file.getParentFile().getName());

                            if (encFolder.isDirectory()) {
                                File[] files = encFolder.listFiles();
                                for (int i = 0; i < files.length; i++) {
                                    String encFile = files[i].getName();
                                    File diskImgFile = new File(imgpath);
                                    String diskName = diskImgFile.getName();
                                    if (diskName.equals(encFile)) {
                                        modelHideImg.setImgBitmap(files[i].getAbsolutePath());
                                        imgpathList.add(imgpath);
                                        imgBitMapList.add(files[i].getAbsolutePath());
                                        enpathList.add(locationpath);
                                    }
                                }
                            } else {
                                // Set when .ENCFOLDER is not a directory, so no plain copy can be
                                // listed.
                                modelHideImg.setImgBitmap("");
                            }

                            modelHideImg.setFolderImageEncPath(enpathList);
                            modelHideImg.setFolderImageBitmap(imgBitMapList);
                            modelHideImg.setFolderImagePath(imgpathList);
                            arrayList.add(modelHideImg);
                        }
                    } catch (Exception e) {
                        // A failure on one row is printed and that row is skipped; the loop goes
                        // on with the next row.
                        e.printStackTrace();
                    }
                }

                while (cur.moveToNext());
            }
        }
        db.close();
        return arrayList;
    }

    /**
     * Groups memory rows by name into Memories objects, each holding its image paths in row order.
     * Rows named Trip with paths p1 and p2 and one named Home with p3 give two objects: Trip [p1,
     * p2] and Home [p3]. Names are compared with equals, so case matters.
     */
    public ArrayList<Memories> MemoriesImgArraylist(){

        ArrayList<Memories> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME_MEMORIES;
        Cursor cur = db.rawQuery(select, null);

        if (cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                Memories memories;
                do {
                    try {
                        int currentIndex = 0;
                        boolean isMemoriesPresent;
                        String memoriesName = cur.getString(cur.getColumnIndex(COLUMN_MEMORIES_NAME));
                        String memoriesPath = cur.getString(cur.getColumnIndex(COLUMN_MEMORIES_PATH));

                        File file = new File(memoriesPath);
                        // Only paths whose file is still on disk are grouped.
                        if (file.exists()) {
                            isMemoriesPresent = false;
                            for (int i = 0; i < arrayList.size(); i++) {
                                String memoriesName1 = arrayList.get(i).getMemoriesName();
                                if (memoriesName1.equals(memoriesName)) {
                                    currentIndex = i;
                                    isMemoriesPresent = true;
                                    break;
                                }
                            }

                            if (isMemoriesPresent){
                                ArrayList<String> imgpathList = new ArrayList<>();
                                imgpathList.addAll(arrayList.get(currentIndex).getMemoriesPath());
                                imgpathList.add(memoriesPath);
                                arrayList.get(currentIndex).setMemoriesPath(imgpathList);
                            }else{
                                ArrayList<String> imgpathList = new ArrayList<>();
                                imgpathList.add(memoriesPath);
                                memories = new Memories();
                                memories.setMemoriesPath(imgpathList);
                                memories.setMemoriesName(memoriesName);
                                arrayList.add(memories);
                            }
                        }else{
                            // drop entries whose file no longer exists
                            db.delete(TABLE_NAME_MEMORIES, COLUMN_MEMORIES_PATH + "=?", new String[]{memoriesPath});
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                } while (cur.moveToNext());
            }
        }
        db.close();

        return arrayList;
    }
}
