/*
 * Shows hidden videos grouped by folder. Each row of the tablevideo table goes into
 * MainActivity.hideVideoArrayList, with one ModelPrivateVideo per parent folder name, and
 * VideoPrivateFolderAdapter shows that list in a one-column grid. The fragment and the adapter
 * both get check_state, a map from list position to a selected flag. Broadcasts show or hide the
 * delete, restore and select-all buttons, which are static views on PrivatePhotoFragment and must
 * exist before onCreateView sets their listeners. Delete and restore both run
 * RemovePrivateFolderVideo, which handles checked folders off the main thread, then drops them
 * from the list and refreshes the adapter.
 */
package com.telsaren.gallery.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.VideoPrivateFolderAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.ModelPrivateVideo;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideosPrivateFolderFragment extends Fragment {

    RecyclerView recyclerView;
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    View view;
    /**
     * Keys are positions in MainActivity.hideVideoArrayList and a true value marks that folder as
     * selected. The same map is passed to the adapter and read by the removal code.
     */
    Map<Integer, Boolean> check_state = new HashMap<Integer, Boolean>();
    VideoPrivateFolderAdapter adapter;
    /**
     * Picks what the removal task does: true restores each video to its original path, false only
     * deletes the hidden copy. The background task reads it, so it must be set before execute.
     */
    boolean isFrom = false;
    RecyclerClick mclick;
    /**
     * Set in onAttach. The tap listener calls it, so a tap before attach would find it null.
     */
    OnFragmentChange fragmentChange;
    VideoSelection vidSelection;
    RelativeLayout noImgLayout;
    ImageView imgNotFound;
    TextView txtNotFound;

    /**
     * Whether select-all is on; getCheckAllVideo flips it. The final one-element array keeps the
     * reference fixed while its content changes.
     */
    final boolean[] IsAllChecked = {false};
    /**
     * Number of folders marked by the last select-all.
     */
    int count = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the photo screen's layout, so the ids below are that layout's.
        view = inflater.inflate(R.layout.fragment_photo, container, false);

        dbHelper = new DatabaseHelper(getContext());
        recyclerView = view.findViewById(R.id.rv_photos);
        noImgLayout = view.findViewById(R.id.no_image_layout);
        imgNotFound = view.findViewById(R.id.img_notfound);
        txtNotFound = view.findViewById(R.id.txt_notfound);

        // A new receiver is made for each view, matching the unregister in onDestroyView.
        vidSelection = new VideoSelection();
        // One receiver handles all three actions; onDestroyView unregisters it.
        getContext().registerReceiver(vidSelection, new IntentFilter("deleteIntentVideo"));
        getContext().registerReceiver(vidSelection, new IntentFilter("onClickIntentVideo"));
        getContext().registerReceiver(vidSelection, new IntentFilter("countAllIntentVideo"));

        // A tap passes the folder's list position in a Bundle under "position", and the host
        // switches to the PRIVATE_FOLDER_VIDEO screen.
        mclick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                Log.e("pos", "posclick" + position);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                fragmentChange.onFragmentChange(FragmentPosition.PRIVATE_FOLDER_VIDEO, bundle);
            }
        };

        // A span count of 1 gives a single vertical column.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Builds the list and adapter before the button listeners below, which act on both.
        PrivateVideoDisplay();

        // Delete asks for confirmation first. Restore, below, starts the task directly.
        PrivatePhotoFragment.mDelFolderPrivateVid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete the selected image?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Written on the main thread before execute, so the background walk sees
                        // false and deletes without restoring.
                        isFrom = false;
                        new RemovePrivateFolderVideo().execute();

                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });

        PrivatePhotoFragment.mRemovePrivateVid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // True makes the walk write each hidden copy back to its original path.
                isFrom = true;
                new RemovePrivateFolderVideo().execute();
            }
        });

        PrivatePhotoFragment.mCheckAllVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheckAllVideo();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers come with the view: this fragment's in onCreateView, the adapter's in
        // PrivateVideoDisplay.
        getContext().unregisterReceiver(vidSelection);
        if (adapter != null) {
            adapter.myOnDestroy();
            // A next view without folders makes no adapter.
            adapter = null;
        }
    }

    /**
     * Rebuilds the shared list from scratch, one cursor row at a time. Rows are grouped by the
     * name of their parent directory only, so /a/Cam/v1.mp4 and /b/Cam/v2.mp4 land in one "Cam"
     * entry with two source paths. An exception in a row is logged and that row skipped.
     */
    public void PrivateVideoDisplay() {
        // The list is static and outlives the view, so it is emptied first to avoid adding every
        // row again on each new view.
        MainActivity.hideVideoArrayList.clear();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM tablevideo", null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int folderIndex = 0;
                boolean isFolderFound = false;
                while (!cursor.isAfterLast()) {
                    try {
                        String path = cursor.getString(cursor.getColumnIndex("imagepath"));
                        File file = new File(path);
                        // Hidden copies live in the app's private files directory, under
                        // .VideoFolder.
                        File folder = new File(getContext().getFilesDir() + "/.VideoFolder/");
                        // A video hidden while the copies were kept in shared storage has its copy
                        // moved in here.
                        File shared = new File(Environment.getExternalStorageDirectory() + "/.VideoFolder/" + file.getName());
                        File copy = new File(folder, file.getName());
                        // Moves the copy only when the shared one exists, the private one doesn't
                        // yet, and the folder can be made or already exists. mkdirs returns false
                        // when the folder is already there, hence the isDirectory check.
                        if (shared.exists() && !copy.exists() && (folder.mkdirs() || folder.isDirectory())) {
                            try {
                                PrivateImageSave(shared, copy);
                            } catch (IOException e) {
                                // A partial copy is removed and the error rethrown to the row's
                                // catch. The shared file stays, so the next listing tries the move
                                // again.
                                copy.delete();
                                throw e;
                            }
                            // The shared copy is deleted only after the copy finished without an
                            // exception.
                            shared.delete();
                        }
                        // Linear search by folder name. The flag ends true only when the loop
                        // breaks on a match; if no entry matches, the last pass leaves it false.
                        for (int i = 0; i < MainActivity.hideVideoArrayList.size(); i++) {
                            if (MainActivity.hideVideoArrayList.get(i).getFolderName().equals(file.getParentFile().getName())) {
                                folderIndex = i;
                                isFolderFound = true;
                                break;
                            } else {
                                isFolderFound = false;
                            }
                        }
                        if (isFolderFound) {
                            // Builds new lists from the entry's old ones plus this row, then sets
                            // them back on the entry.
                            ArrayList<String> addImageArray = new ArrayList<>();
                            ArrayList<String> addImageDestnArray = new ArrayList<>();
                            addImageArray.addAll(MainActivity.hideVideoArrayList.get(folderIndex).getFolderSourceLocation());
                            // The source path is appended here whether or not a hidden file with
                            // its name exists.
                            addImageArray.add(path);
                            addImageDestnArray.addAll(MainActivity.hideVideoArrayList.get(folderIndex).getFolderDestnLocation());
                            if (folder.isDirectory()) {
                                File[] listFiles = folder.listFiles();
                                for (int j = 0; j < listFiles.length; j++) {
                                    // A hidden file counts as this row's copy when its name equals
                                    // the source file name, so each source gains one destination.
                                    if (new File(path).getName().equals(listFiles[j].getName())) {
                                        addImageDestnArray.add(listFiles[j].getAbsolutePath());
                                    }
                                }
                            }
                            MainActivity.hideVideoArrayList.get(folderIndex).setFolderSourceLocation(addImageArray);
                            MainActivity.hideVideoArrayList.get(folderIndex).setFolderDestnLocation(addImageDestnArray);
                        } else {
                            // First row for this folder name: a new entry is made with this row's
                            // path as its cover source.
                            ArrayList<String> store_source_location = new ArrayList<>();
                            ArrayList<String> store_destination_location = new ArrayList<>();
                            ModelPrivateVideo modelPrivateVideo = new ModelPrivateVideo();
                            modelPrivateVideo.setSourceLocation(path);
                            modelPrivateVideo.setFolderName(file.getParentFile().getName());
                            if (folder.isDirectory()) {
                                File[] listFiles = folder.listFiles();
                                for (int i = 0; i < listFiles.length; i++) {
                                    // Same name match as above. The source path is added to the
                                    // folder's list only when a matching hidden file exists.
                                    if (new File(path).getName().equals(listFiles[i].getName())) {
                                        modelPrivateVideo.setDestinationLocation(listFiles[i].getAbsolutePath());
                                        store_source_location.add(path);
                                        store_destination_location.add(listFiles[i].getAbsolutePath());
                                    }
                                }
                            } else {
                                // With no hidden folder at all the destination is the empty
                                // string. With a folder but no name match, no destination is set.
                                modelPrivateVideo.setDestinationLocation("");
                            }
                            modelPrivateVideo.setFolderSourceLocation(store_source_location);
                            modelPrivateVideo.setFolderDestnLocation(store_destination_location);
                            MainActivity.hideVideoArrayList.add(modelPrivateVideo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        }
        database.close();
        // The adapter is only built when at least one folder was found. Otherwise the empty-state
        // layout with the camera icon is shown and the adapter stays null.
        if (MainActivity.hideVideoArrayList != null && MainActivity.hideVideoArrayList.size() != 0) {

            adapter = new VideoPrivateFolderAdapter(getContext(), MainActivity.hideVideoArrayList, mclick, check_state,PrivatePhotoFragment.textViewTitlePrivate);
            recyclerView.setAdapter(adapter);

        } else {
            imgNotFound.setImageResource(R.drawable.ic_video_camera);
            txtNotFound.setText("VIDEO NOT FOUND");
            noImgLayout.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is taken. The cast throws if that activity doesn't implement
        // OnFragmentChange.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }

    /**
     * Runs on the background thread of RemovePrivateFolderVideo. For each source path of a checked
     * folder it scans every table row, handles the hidden file whose name matches, and deletes the
     * row. With positions 0 and 2 checked, folder 2 is handled before folder 0.
     */
    public void removeMultiplePrivateFolderVideo() {
        // Walks the checked positions (the check_state keys) from last to first. The folders
        // handled leave the list afterwards, on the main thread (RemovePrivateFolderVideo).
        for (int i = MainActivity.hideVideoArrayList.size() - 1; i >= 0; i--) {
            if(check_state.containsKey(i)){
                if(check_state.get(i)){
                    for (int j = 0; j < MainActivity.hideVideoArrayList.get(i).getFolderSourceLocation().size(); j++) {
                        // A fresh helper and connection are opened for each source path and closed
                        // at the end of that path's scan.
                        dbHelper = new DatabaseHelper(getContext());
                        db = dbHelper.getReadableDatabase();
                        Cursor cursor = db.rawQuery("SELECT * FROM tablevideo", null);
                        String fileSource = MainActivity.hideVideoArrayList.get(i).getFolderSourceLocation().get(j);
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    try {
                                        String path = cursor.getString(cursor.getColumnIndex("imagepath"));
                                        // Only the row whose stored path equals this source path
                                        // is acted on.
                                        if (fileSource.equals(path)) {
                                            File dir = new File(getContext().getFilesDir() + "/.VideoFolder/");
                                            if (dir.isDirectory()) {
                                                File[] listFile = dir.listFiles();
                                                // A name match against every file in the folder, so
                                                // two sources with the same file name share one
                                                // hidden copy.
                                                for (int k = 0; k < listFile.length; k++) {
                                                    // Removal matches hidden files by exact name, as
                                                    // the listing code does.
                                                    if (listFile[k].getName().equals(new File(path).getName())) {
                                                        // isFrom true means restore: the hidden copy is
                                                        // written back to its original path before being
                                                        // deleted. False means the hidden copy is deleted
                                                        // without a restore. A copy that fails throws, so
                                                        // the hidden copy and its row are kept.
                                                        if (isFrom) {
                                                            PrivateImageSave(listFile[k], new File(path));
                                                        } else {
                                                            Log.e("isFrom", "----------delete----------");
                                                        }

                                                        new MyMediaScannerConnectionClient(getContext(), new File(path), "");
                                                        // The hidden copy is deleted after any restore copy.
                                                        // A restore that throws never reaches this line.
                                                        listFile[k].delete();
                                                    }
                                                }

                                            }
                                            // The row is deleted even when the folder holds no
                                            // matching hidden file.
                                            db.delete("tablevideo", "imagepath=?", new String[]{fileSource});
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A video stays hidden, so its folder stays in the list.
                                        check_state.put(i, false);
                                    }
                                    cursor.moveToNext();
                                }
                            }
                        }
                        cursor.close();
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * Copies src over dst in 1024-byte chunks. read returns -1 at end of stream, which ends the
     * loop. An IO error reaches the caller.
     */
    public void PrivateImageSave(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

// Copy the bits from input stream to the output stream using bytes.
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Shows a spinner on the main thread, runs the removal walk in the background, then finishes
     * the list and screen updates back on the main thread.
     */
    class RemovePrivateFolderVideo extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialogHideVideo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogHideVideo = new ProgressDialog(getContext());
            progressDialogHideVideo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogHideVideo.setMessage("please wait.");
            progressDialogHideVideo.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... strings) {
            // Handles every checked folder, using isFrom to pick restore or delete.
            removeMultiplePrivateFolderVideo();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread, so the Handler posts there. The spinner stays
            // up one more second before the cleanup.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialogHideVideo.dismiss();
                    // The folders handled leave the shared list here, on the main thread that the
                    // adapter reads it on. The walk runs backward, so the keys stay valid.
                    for (int i = MainActivity.hideVideoArrayList.size() - 1; i >= 0; i--) {
                        if (check_state.containsKey(i) && check_state.get(i)) {
                            MainActivity.hideVideoArrayList.remove(i);
                        }
                    }
                    // The screen may have been left meanwhile.
                    if (!isAdded()) {
                        return;
                    }
                    // Broadcasts that long-press selection has ended.
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntentVideo").putExtra("longPress", "false"));
                    // Cleared only after the removal loop above, which still needs the keys.
                    check_state.clear();
                    PrivatePhotoFragment.mDelFolderPrivateVid.setVisibility(View.GONE);
                    PrivatePhotoFragment.mCheckAllVideo.setVisibility(View.GONE);
                    PrivatePhotoFragment.mRemovePrivateVid.setVisibility(View.GONE);
                    // Resets the toolbar title that showed the selection count.
                    PrivatePhotoFragment.textViewTitlePrivate.setText("GALLERY");
                    adapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    /**
     * Handles the three actions registered in onCreateView. "deleteIntentVideo" shows the delete,
     * select-all and restore buttons, "onClickIntentVideo" hides them, and "countAllIntentVideo"
     * switches the select-all icon.
     */
    class VideoSelection extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("deleteIntentVideo")) {
                String delimage = intent.getExtras().getString("deleteImage");
                PrivatePhotoFragment.mDelFolderPrivateVid.setVisibility(View.VISIBLE);
                PrivatePhotoFragment.mCheckAllVideo.setVisibility(View.VISIBLE);
                PrivatePhotoFragment.mRemovePrivateVid.setVisibility(View.VISIBLE);


            } else if (action.equals("onClickIntentVideo")) {
                String selectImage = intent.getExtras().getString("deselectImage");
                PrivatePhotoFragment.mDelFolderPrivateVid.setVisibility(View.GONE);
                PrivatePhotoFragment.mCheckAllVideo.setVisibility(View.GONE);
                PrivatePhotoFragment.mRemovePrivateVid.setVisibility(View.GONE);


            } else if (action.equals("countAllIntentVideo")) {
                String countImage = intent.getExtras().getString("selectAllImage");
                // Only "true" and "false" change the icon. Any other value leaves it as it is.
                if (countImage.equals("true")) {
                    PrivatePhotoFragment.mCheckAllVideo.setImageResource(R.drawable.check_mark);
                } else if (countImage.equals("false")) {
                    PrivatePhotoFragment.mCheckAllVideo.setImageResource(R.drawable.ic_unchecked);
                }

            } else {
                Log.e("delete image value", "..wwwwwww");
            }

        }
    }
    /**
     * Toggles select-all. Turning it on marks every position, so three folders give the title "3
     * Selected". Turning it off unmarks each checked position, hides the buttons and sends the
     * long-press-ended broadcast once for each position it unmarks.
     */
    public void getCheckAllVideo() {
        if (IsAllChecked[0]) {
            for (int i = 0; i < MainActivity.hideVideoArrayList.size(); i++) {
                if (check_state.containsKey(i)) {
                    if (check_state.get(i)) {
                        check_state.put(i, false);
                        PrivatePhotoFragment.mDelFolderPrivateVid.setVisibility(View.GONE);
                        PrivatePhotoFragment.mCheckAllVideo.setVisibility(View.GONE);
                        PrivatePhotoFragment.mRemovePrivateVid.setVisibility(View.GONE);
                        getContext().sendBroadcast(new Intent().setAction("LongPressIntentVideo").putExtra("longPress", "false"));
                    }
                }
            }
            PrivatePhotoFragment.textViewTitlePrivate.setText("Private");
            PrivatePhotoFragment.mCheckAllVideo.setImageResource(R.drawable.ic_unchecked);
            IsAllChecked[0] = false;
        } else {

            // Marks every current position true, overwriting any earlier false entries.
            for (int i = 0; i < MainActivity.hideVideoArrayList.size(); i++)
                check_state.put(i, true);

            count = MainActivity.hideVideoArrayList.size();
           PrivatePhotoFragment.textViewTitlePrivate.setText(count + " Selected");
            PrivatePhotoFragment.mCheckAllVideo.setImageResource(R.drawable.check_mark);
            IsAllChecked[0] = true;

        }
        // Redraws the rows from check_state. The adapter must exist, which needs at least one
        // folder in the list.
        adapter.notifyDataSetChanged();
    }
}
