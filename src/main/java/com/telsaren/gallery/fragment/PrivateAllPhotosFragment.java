/*
 * Shows one hidden folder's images in a three-column grid and lets the user select images to
 * delete them for good or to unhide them back to their original paths. The folder is the entry at
 * the "position" argument in MainActivity.hideImgArrayList, whose original-path, encrypted-path
 * and bitmap lists share one index per image. check_state maps a grid index to its selected flag
 * and is shared with the adapter. Broadcasts toggle the toolbar's action icons, and the delete and
 * unhide icons start background tasks that do the database and file work. A second after each
 * task, the main thread prunes the lists, clears the selection and refreshes the grid.
 */
package com.telsaren.gallery.fragment;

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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.PrivateAllPhotosAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrivateAllPhotosFragment extends Fragment {

    View view;
    PhotoSelection photoSelection;
    TextView textViewTitle;
    ImageView mDeleteImg;
    ImageView mRemovePrivate;
    ImageView mCheckImg;
    RecyclerClick mclick;
    /**
     * Index of the shown folder in MainActivity.hideImgArrayList, read once from the arguments in
     * onCreateView and used by every list lookup here.
     */
    int int_position;
    /**
     * Grid index to selected flag; a missing key counts as unselected. The same map is handed to
     * the adapter, so changes made here appear after notifyDataSetChanged.
     */
    Map<Integer, Boolean> check_state = new HashMap<Integer, Boolean>();
    /**
     * Whether select-all is on. Only checkedAllImage reads or flips it; it is not reset after a
     * delete or unhide.
     */
    final boolean[] IsAllChecked = {false};
    /**
     * Count shown in the title after select-all, equal to the folder's bitmap count at that
     * moment.
     */
    int countt = 0;
    /**
     * Indexes whose images the background task deleted or unhid, highest first; the folder's lists
     * drop them on the main thread, where the grid reads them.
     */
    ArrayList<Integer> doneIndexes = new ArrayList<Integer>();
    /**
     * Set in onAttach from the host activity and used by mclick to open the full-view screen.
     */
    OnFragmentChange fragmentChange;
    PrivateAllPhotosAdapter adapter;
    /**
     * Both are reassigned for each selected image in the background methods, and that database is
     * closed when its image is done.
     */
    SQLiteDatabase db;
    DatabaseHelper dbHelper;


    public PrivateAllPhotosFragment() {
        setHasOptionsMenu(true); //need to call it to show menu options in fragments
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.all_photo_fragment, container, false);

        MainActivity.toolbar.setVisibility(View.VISIBLE);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // The action bar shows this custom view in place of its title; its delete, copy and check
        // icons become this screen's delete, unhide and select-all buttons.
        View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        textViewTitle = customNav.findViewById(R.id.txt_title_ac);
        mDeleteImg = customNav.findViewById(R.id.img_delete);
        mRemovePrivate = customNav.findViewById(R.id.img_copy);
        mCheckImg = customNav.findViewById(R.id.img_check);
        mRemovePrivate.setImageResource(R.drawable.ic_unlocked);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        (((AppCompatActivity) getActivity()).getSupportActionBar()).setCustomView(customNav);

        // Hides the plain title row and shows the row holding the multi-select icons.
        customNav.findViewById(R.id.layout).setVisibility(View.GONE);
        customNav.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);

        photoSelection = new PhotoSelection();
        // One receiver is registered under three actions ("deleteIntent" and "onClickIntent" only
        // from this app's local broadcasts). The two unregisterReceiver calls in onDestroy remove
        // all three filters.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(photoSelection, new IntentFilter("deleteIntent"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(photoSelection, new IntentFilter("onClickIntent"));
        getContext().registerReceiver(photoSelection, new IntentFilter("countAllIntent"));

        RecyclerView recyclerView = view.findViewById(R.id.rv_photos);
        // The caller must supply "position"; Bundle.getInt returns 0 when the key is absent, which
        // would show the first folder.
        int_position = getArguments().getInt("position");
        Log.e("pos", "pos" + int_position);
        // Passes both the folder index ("position") and the tapped cell ("pos") so the full-view
        // screen can open the same image in the same folder.
        mclick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", int_position);
                bundle.putInt("pos", position);
                fragmentChange.onFragmentChange(FragmentPosition.PRIVATE_FULL_VIEW_PHOTOS, bundle);

            }
        };
        // Three columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the shared folder list, the folder index, the click callback, the
        // selection map and the title view.
        adapter = new PrivateAllPhotosAdapter(getActivity(), MainActivity.hideImgArrayList, int_position, mclick, check_state, textViewTitle);
        recyclerView.setAdapter(adapter);


        // Deleting asks for confirmation first; only OK starts the background task, and CANCEL
        // just closes the dialog.
        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete the selected image?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new DeletePrivateImage().execute();
                            }
                        });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        // Unhiding starts at once, with no confirmation.
        mRemovePrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemovePrivateImage().execute();
            }
        });

        mCheckImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedAllImage();
            }
        });

        return view;
    }

    /**
     * Toggles selection of the whole folder. Turning it on marks every index from 0 to size-1 true
     * and shows the count; turning it off sets each true entry to false, hides the action icons
     * and sends a LongPressIntent with longPress "false" for each such entry, then titles the bar
     * "Gallery". Example: with 4 images the first tap gives {0..3: true} and "4 Selected"; the
     * second sets all four false, sends four broadcasts and resets the title. Entries that are
     * absent or already false are left alone.
     */
    public void checkedAllImage() {
        if (IsAllChecked[0]) {
            for (int i = 0; i < MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().size(); i++) {
                if (check_state.containsKey(i)) {
                    if (check_state.get(i)) {
                        check_state.put(i, false);
                        mDeleteImg.setVisibility(View.GONE);
                        mCheckImg.setVisibility(View.GONE);
                        mRemovePrivate.setVisibility(View.GONE);
                        getContext().sendBroadcast(new Intent().setAction("LongPressIntent")
                                .putExtra("longPress", "false"));
                    }
                }
            }
            textViewTitle.setText("Gallery");
            mCheckImg.setImageResource(R.drawable.ic_unchecked);
            IsAllChecked[0] = false;
        } else {
            for (int i = 0; i < MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().size(); i++) {
                check_state.put(i, true);
            }
            countt = MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().size();
            textViewTitle.setText(countt + " Selected");
            mCheckImg.setImageResource(R.drawable.ic_check);
            IsAllChecked[0] = true;
        }
        // Redraws every cell so each one reads its new flag from check_state.
        adapter.notifyDataSetChanged();
    }

    /**
     * For each selected index, scans every row of tblhideimg for a location equal to that image's
     * encrypted path. A matching row's table entry is deleted, along with the row's location file
     * and its .ENCFOLDER copy, and its index is kept in doneIndexes. Nothing is deleted for a row
     * when ENCRP is not a directory.
     */
    public void DeleteMultiplePrivateImage() {
        // Runs from the last index down, so doneIndexes is in the order in which remove(i) on the
        // three lists never shifts an index still to be removed.
        for (int i = MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().size() - 1; i >= 0; i--) {
            // Only indexes present in check_state with a true value are handled; all others are
            // skipped without touching the database.
            if (check_state.containsKey(i)) {
                if (check_state.get(i)) {
                    // Each selected image opens its own helper and database and reads the whole
                    // tblhideimg table, which is closed again before the next index.
                    dbHelper = new DatabaseHelper(getContext());
                    db = dbHelper.getReadableDatabase();
                    Cursor row = db.rawQuery("SELECT * FROM tblhideimg", null);
                    int count = 0;
                    // The image's encrypted path is the key; rows are matched on their "location"
                    // column.
                    String encpath = MainActivity.hideImgArrayList.get(int_position).getFolderImageEncPath().get(i);
                    if (row.getCount() > 0) {
                        if (row.moveToFirst()) {
                            while (!row.isAfterLast()) {
                                try {
                                    String location = row.getString(row.getColumnIndex("location"));
                                    String image = row.getString(row.getColumnIndex("image"));
                                    String sourcePath = Environment.getExternalStorageDirectory().toString() +
                                            "/ENCRP/";
                                    File myPath = new File(sourcePath);
                                    // The ENCRP directory check is made per row, but the deletion
                                    // uses only the row's location and the .ENCFOLDER path.
                                    if (myPath.isDirectory()) {
                                        File[] files = myPath.listFiles();
                                        if (encpath.equals(location)) {
                                            // Removes the encrypted file, then the private copy in
                                            // .ENCFOLDER that has the same file name as the row's
                                            // "image" path.
                                            new File(location).delete();
                                            new File(getContext().getFilesDir() + "/.ENCFOLDER/" + new File(image).getName()).delete();
                                            // Removes every row whose location equals encpath; the
                                            // index is recorded after this, whatever the two
                                            // File.delete calls return.
                                            db.delete("tblhideimg", "location=?", new String[]{encpath});
                                            doneIndexes.add(i);
                                        }

                                        count = count + 1;

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Sits outside the try so a failing row still advances the cursor
                                // and the loop ends.
                                row.moveToNext();
                            }
                        }
                    }
                    row.close();
                    db.close();
                }
            }
        }
    }

    /**
     * Same scan as DeleteMultiplePrivateImage. For a matching row, the file in .ENCFOLDER with the
     * same name as the "image" path is first copied back to that path and media-scanned, then
     * deleted, before the row's own cleanup. A failed copy throws, so the row, its files and its
     * list entries stay and the image stays hidden.
     */
    public void RemoveMultiplePrivateImage() {
        // Runs from the last index down for the same reason as DeleteMultiplePrivateImage.
        for (int i = MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().size() - 1; i >= 0; i--) {
            if (check_state.containsKey(i)) {
                if (check_state.get(i)) {
                    dbHelper = new DatabaseHelper(getContext());
                    db = dbHelper.getReadableDatabase();
                    Cursor row = db.rawQuery("SELECT * FROM tblhideimg", null);
                    int count = 0;
                    String encpath = MainActivity.hideImgArrayList.get(int_position).getFolderImageEncPath().get(i);
                    if (row.getCount() > 0) {
                        if (row.moveToFirst()) {
                            while (!row.isAfterLast()) {
                                try {
                                    String location = row.getString(row.getColumnIndex("location"));
                                    String image = row.getString(row.getColumnIndex("image"));
                                    String sourcePath = Environment.getExternalStorageDirectory().toString() +
                                            "/ENCRP/";
                                    File myPath = new File(sourcePath);
                                    if (myPath.isDirectory()) {
                                        File[] files = myPath.listFiles();
                                        // A match means this row describes the selected image; the
                                        // file to restore is looked for by name in the app's
                                        // .ENCFOLDER.
                                        if (encpath.equals(location)) {
                                            String destPath = getContext().getFilesDir() +
                                                    "/.ENCFOLDER/";
                                            File sdestPath = new File(destPath);
                                            // If .ENCFOLDER is absent or holds no file with that
                                            // name, nothing is copied back, yet the location file,
                                            // the row and the list entry are still removed below.
                                            if (sdestPath.isDirectory()) {
                                                File[] destDir = sdestPath.listFiles();
                                                for (int a = 0; a < destDir.length; a++) {
                                                    if (destDir[a].getName().equals(new File(image).getName())) {
                                                        // Writes the private copy back to the original
                                                        // "image" path; if this throws, the catch skips the
                                                        // rest of this row.
                                                        PrivateImageSave(destDir[a], new File(image));
                                                        // A scanner client is created for the restored path
                                                        // before the private copy is deleted.
                                                        new MyMediaScannerConnectionClient(getContext(), new File(image), "");
                                                        destDir[a].delete();
                                                    }
                                                }
                                            }
                                            // Cleanup matching DeleteMultiplePrivateImage: the
                                            // encrypted file and the table row go, and the index
                                            // is recorded.
                                            new File(location).delete();
                                            db.delete("tblhideimg", "location=?", new String[]{encpath});
                                            doneIndexes.add(i);
                                        }
                                        count = count + 1;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                row.moveToNext();
                            }
                        }
                    }
                    row.close();
                    db.close();
                }
            }
        }
    }

    /**
     * Drops the doneIndexes images from the folder's three index-aligned lists (original path,
     * encrypted path, bitmap), on the main thread before the grid is told.
     */
    void removeDoneImages() {
        // Relies on doneIndexes running from high to low. Example: lists of 5 and doneIndexes [3,
        // 1]; remove(3) then remove(1) take the intended items, whereas removing 1 first would
        // shift the old index 3 down to 2. Unboxing to int selects List.remove(int index) rather
        // than remove(Object).
        for (int i : doneIndexes) {
            // All three lists lose the same index so they stay aligned per image.
            MainActivity.hideImgArrayList.get(int_position).getFolderImagePath().remove(i);
            MainActivity.hideImgArrayList.get(int_position).getFolderImageEncPath().remove(i);
            MainActivity.hideImgArrayList.get(int_position).getFolderImageBitmap().remove(i);
        }
        // Emptied so the next task starts with no indexes left over.
        doneIndexes.clear();
    }

    /**
     * Copies the file in 1 KB chunks, overwriting destFile. Errors are printed and rethrown, so
     * the caller knows that the copy did not finish.
     */
    public void PrivateImageSave(File sourceFile, File destFile) throws IOException {
        // Declared outside the try so the stream opened below stays in scope for the close after
        // the copy.
        InputStream in = null;
        try {
            in = new FileInputStream(sourceFile);

            // Opening the output creates destFile or truncates an existing one.
            OutputStream out = new FileOutputStream(destFile);

            try {
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of file, so the loop stops there and writes only the
                    // len bytes actually read.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            } finally {
                // The output is closed even when the copy fails, so a partial file is flushed and
                // released before the error travels up.
                out.close();
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentChange, or this cast throws
        // ClassCastException; for a non-Activity context fragmentChange stays null.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(photoSelection);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(photoSelection);
        adapter.myOnDestroy();

    }

    /**
     * Drives the action icons from broadcasts: "deleteIntent" shows the delete, unhide and
     * select-all icons, "onClickIntent" hides them, and "countAllIntent" sets the select-all icon
     * to checked or unchecked.
     */
    class PhotoSelection extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("deleteIntent")) {
                // Only the action decides what happens here; the extra read is not kept.
                intent.getExtras().getString("deleteImage");
                mDeleteImg.setVisibility(View.VISIBLE);
                mCheckImg.setVisibility(View.VISIBLE);
                mRemovePrivate.setVisibility(View.VISIBLE);
            } else if (action.equals("onClickIntent")) {
                intent.getExtras().getString("deselectImage");
                mDeleteImg.setVisibility(View.GONE);
                mCheckImg.setVisibility(View.GONE);
                mRemovePrivate.setVisibility(View.GONE);
            } else if (action.equals("countAllIntent")) {
                // The extra is compared as the strings "true" and "false"; any other value leaves
                // the icon as it is.
                String stat = intent.getExtras().getString("selectAllImage");
                if (stat.equals("true")) {
                    mCheckImg.setImageResource(R.drawable.ic_check);
                } else if (stat.equals("false")) {
                    mCheckImg.setImageResource(R.drawable.ic_unchecked);
                }

            } else {
                Log.e("delete image value", "..wwwwwww");
            }

        }
    }

    /**
     * Shows a spinner, deletes the selected images on a background thread, then updates the screen
     * on the main thread.
     */
    class DeletePrivateImage extends AsyncTask<String, Integer, String> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage("please wait.");
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            // The background thread only reads the lists and check_state and appends to
            // doneIndexes; the lists themselves change later in onPostExecute.
            DeleteMultiplePrivateImage();
            return null;

        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    // The screen may have gone within the delay; it has no context then.
                    if (!isAdded()) return;
                    // Tells listeners that long-press selection mode has ended.
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntent")
                            .putExtra("longPress", "false"));
                    // The lists are pruned before the selection is cleared and the grid is told,
                    // so the adapter sees the new size together with an empty selection.
                    removeDoneImages();
                    check_state.clear();
                    mDeleteImg.setVisibility(View.GONE);
                    mCheckImg.setVisibility(View.GONE);
                    mRemovePrivate.setVisibility(View.GONE);
                    // The title goes back from the selected count to the folder's name.
                    textViewTitle.setText(MainActivity.hideImgArrayList.get(int_position).getFolderName());
                    adapter.notifyDataSetChanged();
                    pDialog.dismiss();
                }
            }, 1000);
        }
    }

    /**
     * Same flow as DeletePrivateImage, but restores the selected images through
     * RemoveMultiplePrivateImage.
     */
    class RemovePrivateImage extends AsyncTask<String, Integer, String> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage("please wait.");
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            RemoveMultiplePrivateImage();
            return null;

        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    // Without the fragment attached there is no context to broadcast from or views
                    // to update, so nothing runs.
                    if (!isAdded()) return;
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntent")
                            .putExtra("longPress", "false"));
                    // Only the images whose rows were found and removed leave the grid; an image
                    // whose copy failed stays listed and hidden.
                    removeDoneImages();
                    check_state.clear();
                    mDeleteImg.setVisibility(View.GONE);
                    mCheckImg.setVisibility(View.GONE);
                    mRemovePrivate.setVisibility(View.GONE);
                    textViewTitle.setText(MainActivity.hideImgArrayList.get(int_position).getFolderName());
                    adapter.notifyDataSetChanged();
                    pDialog.dismiss();
                }
            }, 1000);
        }
    }
}
