/*
 * Checks DatabaseHelper and Encryptor directly under Robolectric, with no activity running. The
 * database tests insert rows through the helper and read them back with raw SQL or the helper's
 * grouping methods. Those grouping methods also consult the files the rows point to, which the
 * write helper creates. The encryption tests pair encryptFile with decryptFile under the key from
 * Util.sha256 and check their boolean results.
 */
package com.telsaren.gallery.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.model.Memories;
import com.telsaren.gallery.model.ModelHideImg;
import com.telsaren.gallery.model.ModelPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates any missing parent directories, writes the text as UTF-8 over any earlier content,
     * and returns the same file so calls can be nested.
     */
    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void passwordRowIsStoredAndReadBack() {
        new DatabaseHelper(context).insertuser(new ModelPassword("1234", "Your first pet?", "Rex"));

        // A fresh helper reads what another instance wrote, so the row is in the database itself.
        Cursor cursor = new DatabaseHelper(context).getReadableDatabase().rawQuery("SELECT * FROM tblpassword", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("1234", cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_PWD)));
        assertEquals("Your first pet?", cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_SQ)));
        assertEquals("Rex", cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_ANS)));
        cursor.close();
    }

    @Test
    public void anUpgradeOfTheDatabaseKeepsThePinTheHiddenImagesAndTheMemories() {
        DatabaseHelper db = new DatabaseHelper(context);
        db.insertuser(new ModelPassword("1234", "Your first pet?", "Rex"));
        db.insertHideImg("/sdcard/DCIM/a.jpg", "/sdcard/ENCRP/a.enc");
        db.insertMemoriesImage("Trip", "/sdcard/DCIM/b.jpg");
        SQLiteDatabase older = db.getWritableDatabase();
        // Lowering the stored version to 1 and closing makes the next open run SQLiteOpenHelper's
        // upgrade path, provided the helper declares a newer version. Each table must still hold
        // its one row afterwards.
        older.setVersion(1);
        older.close();

        SQLiteDatabase upgraded = new DatabaseHelper(context).getReadableDatabase();

        for (String table : new String[]{"tblpassword", "tblhideimg", "tblmemoriesimg"}) {
            Cursor rows = upgraded.rawQuery("SELECT * FROM " + table, null);
            assertEquals(table, 1, rows.getCount());
            rows.close();
        }
    }

    @Test
    public void hiddenImagesAreGroupedByFolderWithTheirVaultFiles() throws IOException {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String[] originals = {root + "/DCIM/Camera/a.jpg", root + "/Pictures/b.jpg", root + "/DCIM/Camera/c.jpg"};
        DatabaseHelper db = new DatabaseHelper(context);
        for (String original : originals) {
            String name = new File(original).getName();
            // Each photo gets a plain copy in the app's .ENCFOLDER and a file at its ENCRP path,
            // both holding just its name, before its row is inserted.
            write(new File(AppHost.appFiles(), ".ENCFOLDER/" + name), name);
            String enc = root + "/ENCRP/" + name.replace(".jpg", ".enc");
            write(new File(enc), name);
            db.insertHideImg(original, enc);
        }

        ArrayList<ModelHideImg> folders = new DatabaseHelper(context).hideImgArrayList();

        // Folders are named after the original's parent directory, in order of first insert:
        // Camera holds a and c, and Pictures holds b.
        assertEquals(2, folders.size());
        ModelHideImg camera = folders.get(0);
        assertEquals("Camera", camera.getFolderName());
        assertEquals(Arrays.asList(originals[0], originals[2]), camera.getFolderImagePath());
        assertEquals(Arrays.asList(root + "/ENCRP/a.enc", root + "/ENCRP/c.enc"), camera.getFolderImageEncPath());
        String vault = AppHost.appFiles() + "/.ENCFOLDER/";
        // The bitmap paths point at the copies in the app's own .ENCFOLDER.
        assertEquals(Arrays.asList(vault + "a.jpg", vault + "c.jpg"), camera.getFolderImageBitmap());
        assertEquals("Pictures", folders.get(1).getFolderName());
        assertEquals(Arrays.asList(originals[1]), folders.get(1).getFolderImagePath());
    }

    @Test
    public void anImageHiddenWithItsPlainCopyInSharedStorageGetsItsCopyInTheAppFilesBack() throws IOException {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File shared = write(new File(root + "/.ENCFOLDER/a.jpg"), "the photo a");
        File enc = new File(root + "/ENCRP/a.enc");
        enc.getParentFile().mkdirs();
        // Here only shared storage's .ENCFOLDER holds a plain copy; the app's files hold none.
        assertTrue(Encryptor.encryptFile(Util.sha256(), shared, enc));
        new DatabaseHelper(context).insertHideImg(root + "/DCIM/a.jpg", enc.getAbsolutePath());

        ArrayList<ModelHideImg> folders = new DatabaseHelper(context).hideImgArrayList();

        File copy = new File(AppHost.appFiles(), ".ENCFOLDER/a.jpg");
        assertEquals(Arrays.asList(copy.getAbsolutePath()), folders.get(0).getFolderImageBitmap());
        // Reading the folders must leave a copy with the photo's content in the app files and
        // remove the shared one.
        assertEquals("the photo a", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertFalse(shared.exists());
    }

    @Test
    public void memoriesAreGroupedByNameAndRowsOfGoneFilesDropped() throws IOException {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File one = write(new File(root + "/DCIM/one.jpg"), "1");
        File two = write(new File(root + "/DCIM/two.jpg"), "2");
        File gone = write(new File(root + "/DCIM/gone.jpg"), "3");
        DatabaseHelper db = new DatabaseHelper(context);
        db.insertMemoriesImage("Trip", one.getAbsolutePath());
        db.insertMemoriesImage("Party", gone.getAbsolutePath());
        db.insertMemoriesImage("Trip", two.getAbsolutePath());
        // Three rows are stored, then gone.jpg is deleted, so its row points at a missing file.
        gone.delete();

        ArrayList<Memories> memories = db.MemoriesImgArraylist();

        assertEquals(1, memories.size());
        assertEquals("Trip", memories.get(0).getMemoriesName());
        assertEquals(Arrays.asList(one.getAbsolutePath(), two.getAbsolutePath()), memories.get(0).getMemoriesPath());
        Cursor rows = db.getReadableDatabase().rawQuery("SELECT * FROM tblmemoriesimg", null);
        // Party drops out because its only file is gone, and its row is removed too: three rows
        // stored, two left.
        assertEquals(2, rows.getCount());
        rows.close();
    }

    @Test
    public void encryptorRoundTripsAFileWithTheAppKey() throws IOException {
        File dir = context.getFilesDir();
        File plain = write(new File(dir, "photo.jpg"), "some photo bytes that are longer than one block");
        File enc = new File(dir, "photo.enc");
        File back = new File(dir, "photo_back.jpg");

        // Decrypting with the same key must give back the exact bytes, while the encrypted file
        // must differ from them.
        assertTrue(Encryptor.encryptFile(Util.sha256(), plain, enc));
        assertTrue(Encryptor.decryptFile(Util.sha256(), enc, back));

        assertFalse(Arrays.equals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(enc.toPath())));
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(back.toPath()));
    }

    @Test
    public void encryptorReportsAFileItCouldNotEncryptOrDecrypt() throws IOException {
        File dir = context.getFilesDir();
        File plain = write(new File(dir, "photo.jpg"), "some photo bytes that are not encrypted");

        // A missing source and data that was never encrypted must both make the calls return
        // false.
        assertFalse(Encryptor.encryptFile(Util.sha256(), new File(dir, "gone.jpg"), new File(dir, "gone.enc")));
        assertFalse(Encryptor.decryptFile(Util.sha256(), plain, new File(dir, "photo_back.jpg")));
    }
}
