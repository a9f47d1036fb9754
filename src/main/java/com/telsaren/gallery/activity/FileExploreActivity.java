/*
 * Browses external storage as a 3-column grid of non-hidden folders and media files, and pastes
 * the paths from the "copyimg" extra into the folder shown. The path field is the current folder.
 * Folder taps, the up arrow, paste and new-folder all read or change it, and changes end in
 * loadFileList rebuilding the adapter. copyImage sends each file straight to getFromSdcard, or
 * through copyDialog when its name is taken. getFromSdcard copies on the UI thread, deletes the
 * source for a "move", and has the media scanner index the result before relisting.
 */
package com.telsaren.gallery.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsaren.gallery.R;
import com.telsaren.gallery.adapter.FileExploreAdapter;
import com.telsaren.gallery.methods.RClickFolder;
import com.telsaren.gallery.model.ModelFile;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileExploreActivity extends AppCompatActivity {
    /**
     * Current folder. It starts at the storage root, which is also where the up arrow closes the
     * screen.
     */
    private File path = new File(Environment.getExternalStorageDirectory() + "");
    private TextView ActionBarTitle;
    private static final String TAG = "F_PATH";

    /**
     * Scratch field written by the file-name filter in loadFileList for each entry it tests.
     */
    File sel;
    private ImageView mCheckAllImg;
    private ImageView mPaste, mClose;
    private ImageView mNewFolder;
    private ImageView mDeleteImg;
    private ImageView mRefresh;
    RecyclerView recyclerViewFile;
    RClickFolder mclick;
    FileExploreAdapter adapterFileExplore;
    /**
     * Number shown in the copy spinner. It starts at 1, goes up by one on each getFromSdcard call,
     * and nothing resets it while the activity lives.
     */
    int Count = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explore);


        Toolbar toolbar = findViewById(R.id.toolbar);

        // toolbar fancy stuff
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);


        View av = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

        ActionBarTitle = av.findViewById(R.id.txt_title_ac);
        ActionBarTitle.setText("GALLERY");

        final LinearLayout mBack = av.findViewById(R.id.layout);
        mBack.setVisibility(View.VISIBLE);
        LinearLayout mCheckAll = av.findViewById(R.id.layout_multiselect_img);
        mCheckAll.setVisibility(View.VISIBLE);

        mPaste = av.findViewById(R.id.img_paste);
        mClose = av.findViewById(R.id.img_cancel);
        mNewFolder = av.findViewById(R.id.new_folder);
        mRefresh = av.findViewById(R.id.img_refresh);
        mRefresh.setVisibility(View.GONE);

        mPaste.setVisibility(View.VISIBLE);
        mClose.setVisibility(View.VISIBLE);
        mNewFolder.setVisibility(View.VISIBLE);

        getSupportActionBar().setCustomView(av);

        recyclerViewFile = findViewById(R.id.recycler_file_expo);
        // A folder tap from the adapter moves into that folder and relists it.
        mclick = new RClickFolder() {
            @Override
            public void onClick(String Path) {
                path = new File(Path);
                loadFileList();
            }
        };

        // createNewAlbum only shows the dialog, so this reload runs before any folder exists; the
        // scan callback in createNewAlbum reloads again after creation.
        mNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewAlbum();
                loadFileList();
            }
        });
        // Cancel only hides the paste, cancel and new-folder icons; nothing in this class shows
        // them again.
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPaste.setVisibility(View.GONE);
                mClose.setVisibility(View.GONE);
                mNewFolder.setVisibility(View.GONE);

            }
        });
        mPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // copyImage returns once each file is copied or has its overwrite dialog open;
                // files with a dialog are copied only if the user picks overwrite.
                copyImage();

                mPaste.setVisibility(View.GONE);
                mClose.setVisibility(View.GONE);
                mNewFolder.setVisibility(View.GONE);
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(FileExploreActivity.this, 3, GridLayoutManager.VERTICAL, false);

        recyclerViewFile.setLayoutManager(gridLayoutManager);
        loadFileList();


    }

    /**
     * Reads the mode from "isFrom" and the sources from "copyimg". It first collects each source
     * whose name matches, ignoring case, an entry in the current folder, then sends clashes to
     * copyDialog and the rest to getFromSdcard. Example: the folder holds A.jpg and the sources
     * are /x/a.jpg and /x/b.png. lstfolder becomes [/x/a.jpg], so a.jpg opens the dialog and b.png
     * is copied straight to path/b.png.
     */
    public void copyImage() {
        String isfrom = getIntent().getExtras().getString("isFrom");
        ArrayList<String> lstcpy = new ArrayList<>();
        ArrayList<String> photoArray = getIntent().getExtras().getStringArrayList("copyimg");

        ArrayList<String> lstfolder = new ArrayList<>();
        File dirDownload = new File(path.toString());

        if (dirDownload.isDirectory()) {
            // listFiles returns null when the folder cannot be read; nothing there can clash then.
            File[] fList = dirDownload.listFiles();
            for (File f : fList != null ? fList : new File[0]) {
                for (String photo : photoArray) {
                    File photoFile = new File(photo);
                    if (f.getName().equalsIgnoreCase(photoFile.getName())) {
                        lstfolder.add(photo);
                    }
                }
            }
        }
        if (lstfolder.size() != 0) {

            // lstfolder holds source paths, so matching names against them here keeps the
            // case-insensitive result of the scan above.
            for (String copyphoto : photoArray) {

                File destinationFile;
                // The copy keeps the source's file name inside the current folder.
                destinationFile = new File(path + "/" + new File(copyphoto).getName());
                Boolean cpy = false;
                for (String photo : lstfolder) {
                    if (new File(copyphoto).getName().equals(new File(photo).getName())) {
                        cpy = true;
                    }
                }
                if (cpy != false) {

                    copyDialog(new File(copyphoto), destinationFile, isfrom, photoArray.size());

                } else {
                    getFromSdcard(new File(copyphoto), destinationFile, isfrom, photoArray.size());
                }
            }

        } else {
            // No clash: each file goes to getFromSdcard one after another on this thread.
            for (String copyphoto : photoArray) {
                File destinationFile;
                destinationFile = new File(path + "/" + new File(copyphoto).getName());
                getFromSdcard(new File(copyphoto), destinationFile, isfrom, photoArray.size());
            }

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // At the storage root the up arrow closes the screen; anywhere else it steps to the
            // parent folder and relists.
            if (path.equals(Environment.getExternalStorageDirectory())) {
                finish();
            } else {
                String parString = path.getParent().toString();//get parent

                path = new File(parString);
                loadFileList();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back closes at once with RESULT_OK from any depth, rather than stepping up a folder as the
     * up arrow does.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Rebuilds the grid for path. The "isCat" extra picks photo extensions when it is "photo" and
     * video extensions otherwise. A new adapter is set on each call, so the grid follows the disk
     * as it is now. When path no longer exists, the old adapter stays on screen.
     */
    private void loadFileList() {

        ArrayList<ModelFile> modelFiles = new ArrayList<>();
        String isCat = getIntent().getExtras().getString("isCat");

        final String[] okFileExtensions;

        if (isCat.equals("photo")) {
            okFileExtensions = new String[]{"jpg", "png", "gif", "jpeg"};
        } else {
            okFileExtensions = new String[]{"mp4", "mov", "wmv", "avi", "flv"};
        }

        if (path.exists()) {
            FilenameFilter filter = new java.io.FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    sel = new File(dir, filename);

                    if (sel.isFile()) {
                        for (String extension : okFileExtensions) {
                            // Extensions are matched against the end of the lower-cased name, so
                            // IMG.JPG passes in a photo listing.
                            if (sel.getName().toLowerCase().endsWith(extension)) {
                                return true;
                            }
                        }
                        return false;
                    } else if (sel.isDirectory() && !sel.isHidden()) {
                        return true;
                    }
                    return false;

                }

            };

            // list returns null when the folder exists but cannot be read; it is then shown empty.
            String[] fList = path.list(filter);

            for (int n = 0; fList != null && n < fList.length; n++) {
                ModelFile modelCat = new ModelFile();
                modelCat.setFileName(fList[n]);
                // File.list gives no fixed order, so the grid follows whatever order the file
                // system returns.
                modelCat.setPath(path + "/" + fList[n]);
                modelFiles.add(modelCat);
            }

            for (int a = 0; a < modelFiles.size(); a++) {
                Log.e(TAG, "-------foldername-------" + modelFiles.get(a).getPath());
            }


            adapterFileExplore = new FileExploreAdapter(FileExploreActivity.this, modelFiles, mclick);
            recyclerViewFile.setAdapter(adapterFileExplore);

        } else {
            Log.e(TAG, "path does not exist");
        }
    }

    /**
     * Copies sFile to dFile in 1 KB chunks on the calling thread, which is the UI thread from both
     * callers. For "move" it then deletes sFile and rescans it, unless the copy failed. The spinner
     * is dismissed one second after the scan of dFile reports back.
     */
    public void getFromSdcard(File sFile, File dFile, String copy_state, int totalfile) {//copy image from sdcard


        final ProgressDialog progressDialog = new ProgressDialog(FileExploreActivity.this);
        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.setMessage(Count++ + " of " + totalfile + " copy images ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        boolean copied = true;
        try {
            // Pasting a file onto itself skips the copy and reports success; copied stays true.
            if (sFile.getAbsolutePath().toString().equals(dFile.getAbsolutePath().toString())) {
                Toast.makeText(this, "copy successfully...", Toast.LENGTH_SHORT).show();
            } else {


                InputStream inStream = new FileInputStream(sFile);
                // Opening dFile for output truncates an existing file, which is how overwrite from
                // copyDialog replaces it.
                OutputStream outStream = new FileOutputStream(dFile);
                try {

                    byte[] buffer = new byte[1024];
                    int length;
                    //copy the file content in bytes

                    while ((length = inStream.read(buffer)) > 0) {
                        outStream.write(buffer, 0, length);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    copied = false;
                } finally {
                    // Both streams are closed even when a read or write fails; an IOException from
                    // close is caught by the outer handler and also marks the copy failed.
                    outStream.close();
                    inStream.close();
                }


            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            copied = false;
        } catch (IOException e) {
            e.printStackTrace();
            copied = false;
        }


        // A failed copy keeps the source, so a move never loses the file.
        if (copy_state.equals("move") && copied) {
            // File.equals compares the two paths as given; an equal pair is only reported, not
            // deleted.
            if (sFile.equals(dFile)) {
                Toast.makeText(this, "Already exist.", Toast.LENGTH_SHORT).show();
            } else {
                // The source is removed only after a full copy, then rescanned so the media store
                // can drop the missing file.
                sFile.delete();

                new MyMediaScannerConnectionClient(getApplicationContext(), sFile, "");
                MediaScannerConnection.scanFile(FileExploreActivity.this, new String[]{sFile.getAbsolutePath().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FileExploreActivity.this, "move", Toast.LENGTH_SHORT).show();

                            }
                        });


                    }
                });
            }

        }
        // dFile is scanned even when the copy failed, so this callback is what dismisses the
        // spinner in every case.
        new MyMediaScannerConnectionClient(getApplicationContext(), dFile, "");
        MediaScannerConnection.scanFile(this, new String[]{dFile.getAbsolutePath().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {


            @Override
            public void onScanCompleted(String s, Uri uri) {
                // The scan callback may arrive off the UI thread, so its work is posted to the
                // main looper; the Handler made inside that runnable is therefore also on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {


                                progressDialog.dismiss();
                                Toast.makeText(FileExploreActivity.this, "copy...", Toast.LENGTH_SHORT).show();
                                loadFileList();
                            }
                        }, 1000);


                    }
                });


            }
        });


    }

    /**
     * Asks what to do with a source whose name already exists in the folder. Overwrite runs
     * getFromSdcard with the same arguments, which replaces the target. Skip or a touch outside
     * leaves both files as they are.
     */
    private void copyDialog(final File sFile, final File dFile, final String copyState, final int totalfile) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.copy_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final EditText edtalbum = dialog.findViewById(R.id.edtnewalbumname);

        final TextView btnOverWrite = dialog.findViewById(R.id.btn_overwite);
        final TextView btnSkip = dialog.findViewById(R.id.btn_skip);
        btnOverWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFromSdcard(sFile, dFile, copyState, totalfile);
                dialog.dismiss();
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    /**
     * Creates the typed folder directly under the storage root, not inside the folder being shown.
     * mkdirs fails when the folder exists or cannot be made; both cases show the in-use error and
     * keep the dialog open. On success the folder is scanned, and the list is reloaded on the UI
     * thread once the scan reports back.
     */
    public void createNewAlbum() {

        final Dialog dialog = new Dialog(FileExploreActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_album);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final EditText edtalbum = dialog.findViewById(R.id.edtnewalbumname);
        final Button button_add = dialog.findViewById(R.id.btn_ok);
        final Button button_cancel = dialog.findViewById(R.id.btn_cancel);
        TextView txt_new_fldr = dialog.findViewById(R.id.txt_new_fldr);


        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), edtalbum.getText().toString());
                boolean isSuccess = mediaStorageDir.mkdirs();
                if (isSuccess) {
                    dialog.dismiss();
                    MediaScannerConnection.scanFile(FileExploreActivity.this, new String[]{mediaStorageDir.getAbsolutePath().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(FileExploreActivity.this, "Folder created", Toast.LENGTH_SHORT).show();
                                    // Reloads path, so the new folder shows up in the grid only
                                    // while the storage root is being displayed.
                                    loadFileList();
                                }
                            });

                        }
                    });
                } else {
                    edtalbum.setError("folder name already in use.");
                }


            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });


        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }
}
