/*
 * Shows the hidden-photo folders from DatabaseHelper as a one-column list and lets the user select
 * them, delete them for good, or restore them. onCreateView loads the list into the static
 * MainActivity.hideImgArrayList and passes it, with the check_state map, to the adapter. It also
 * wires the delete, check-all and restore buttons, which are static views on PrivatePhotoFragment.
 * The PhotoSelection receiver shows or hides those buttons when broadcasts arrive. Delete and
 * restore each run in an AsyncTask: file and tblhideimg work happens off the main thread, then the
 * main thread drops the checked entries, refreshes the adapter and clears the selection.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.PhotosPrivateFolderAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class PhotosPrivateFolderFragment extends Fragment {
    /**
     * Set in onAttach from the host activity and used by the item click listener to open a folder.
     */
    OnFragmentChange fragmentChange;
    RecyclerView recyclerView;
    PhotosPrivateFolderAdapter adapter;
    RecyclerClick mclick;

    DatabaseHelper dbHelper;
    /**
     * Reopened and closed once for every encrypted path that the delete and restore walks process.
     */
    SQLiteDatabase db;

    /**
     * Selection keyed by list position, where a missing key counts as unchecked. It is passed to
     * the adapter when the adapter is built. The background walks and removeCheckedFolders act on
     * every position marked true, so the keys only line up while the list keeps its order.
     */
    Map<Integer, Boolean> check_state = new HashMap<>();
    View view;

    PhotoSelection photoSelection;
    /**
     * The select-all toggle, kept in element 0 and flipped by getCheckAllImage. The delete and
     * restore tasks clear check_state but leave this flag as it is.
     */
    final boolean[] IsAllChecked = {false};
    /**
     * Only set by select-all, where it becomes the count shown in the title.
     */
    int countt = 0;
    RelativeLayout noImgLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo, container, false);
        dbHelper = new DatabaseHelper(getContext());

        // Emptying the old list object before the field is replaced means anything else still
        // holding that object also sees it empty.
        MainActivity.hideImgArrayList.clear();
        MainActivity.hideImgArrayList = dbHelper.hideImgArrayList();

        recyclerView = view.findViewById(R.id.rv_photos);
        noImgLayout = view.findViewById(R.id.no_image_layout);


        // A single receiver instance is registered for all three actions below.
        photoSelection = new PhotoSelection();

        // One receiver handles three actions ("deleteIntent" and "onClickIntent" only from this
        // app's local broadcasts), and the two unregisterReceiver calls in onDestroy remove them.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(photoSelection, new IntentFilter("deleteIntent"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(photoSelection, new IntentFilter("onClickIntent"));
        getContext().registerReceiver(photoSelection, new IntentFilter("countAllIntent"));


        // A span count of 1 gives a single-column vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));


        // Opens the clicked folder: the host activity receives the position in the bundle under
        // "position", through OnFragmentChange with PRIVATE_FOLDER_PHOTOS.
        mclick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);

                fragmentChange.onFragmentChange(FragmentPosition.PRIVATE_FOLDER_PHOTOS, bundle);
            }
        };


        // With a null or empty list no adapter is set and the empty-state layout is shown, so
        // adapter stays null. If the constructor throws, adapter also stays null but the empty
        // layout stays hidden.
        if (MainActivity.hideImgArrayList != null && MainActivity.hideImgArrayList.size() != 0) {
            try {
                adapter = new PhotosPrivateFolderAdapter(getContext(), MainActivity.hideImgArrayList, mclick, check_state, PrivatePhotoFragment.textViewTitlePrivate);
                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            noImgLayout.setVisibility(View.VISIBLE);
        }


        // These buttons are static views of PrivatePhotoFragment, so each onCreateView replaces
        // their listeners with ones bound to this fragment instance.
        PrivatePhotoFragment.mDeleteFolderPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete the selected image?");

                // The delete only starts from OK, and CANCEL just closes the dialog.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new DeletePrivateFolder().execute();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        }
                );
                alertDialog.show();
            }
        });
        PrivatePhotoFragment.mCheckAllPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCheckAllImage();
            }
        });

        // Restore starts at once, with no confirmation dialog.
        PrivatePhotoFragment.mRemovePrivate.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                new RemovePrivateFolder().execute();

            }
        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement OnFragmentChange.
        // A context that is not an Activity leaves fragmentChange null.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // All three steps share one try, so an exception in an earlier step skips the steps after
        // it.
        try {
            getContext().unregisterReceiver(photoSelection);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(photoSelection);


            if (adapter != null)
                adapter.myOnDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Runs on the AsyncTask worker thread. Checked entries are walked from the last position down,
     * and for each encrypted path of an entry the whole table is queried again. Example: 2 checked
     * folders with 3 paths each and 10 rows in tblhideimg give 6 queries and 60 row checks.
     */
    public void DeleteMultiplePrivateFolder() {
        // Walks the selected entries; they leave the list afterwards, on the main thread
        // (removeCheckedFolders).
        for (int i = MainActivity.hideImgArrayList.size() - 1; i >= 0; i--) {
            boolean ischecked = false;

            // Checking containsKey first keeps get from returning null, which would throw when
            // unboxed.
            if (check_state.containsKey(i))
                ischecked = check_state.get(i);


            if (check_state.containsKey(i) && ischecked) {
                for (int l = 0; l < MainActivity.hideImgArrayList.get(i).getFolderImageEncPath().size(); l++) {
                    dbHelper = new DatabaseHelper(getContext());

                    db = dbHelper.getReadableDatabase();

                    final Cursor cursor;

                    cursor = db.rawQuery("SELECT * FROM tblhideimg", null);

                    final String encPath = MainActivity.hideImgArrayList.get(i).getFolderImageEncPath().get(l);

                    // Every row of tblhideimg is scanned once per encrypted path of the folder. A
                    // matching row's own location file and its .ENCFOLDER copy are deleted.
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int j = 0;
                        while (!cursor.isAfterLast()) {
                            try {
                                String col_location = cursor.getString(cursor.getColumnIndex("location"));
                                String col_image = cursor.getString(cursor.getColumnIndex("image"));


                                // A row is acted on only while ENCRP on external storage exists as
                                // a directory. Otherwise every row is passed over and nothing is
                                // deleted.
                                String m_Path = Environment.getExternalStorageDirectory().toString() + "/ENCRP/";

                                File file = new File(m_Path);
                                if (file.isDirectory()) {
                                    File[] files = file.listFiles();

                                    if (encPath.equals(col_location)) {
                                        new File(col_location).delete();
                                        // The hidden copy is found by the bare file name of the
                                        // row's image column, inside the app's private .ENCFOLDER.
                                        new File(getContext().getFilesDir() + "/.ENCFOLDER/" + new File(col_image).getName()).delete();
                                        // Removes every row with this location, so duplicate rows
                                        // go together.
                                        db.delete("tblhideimg", "location=?", new String[]{encPath});
                                    }
                                    j++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                    db.close();
                }
            }
        }
    }

    /**
     * Drops the selected entries from the list the adapter shows, from the last one down so that
     * each removal leaves the lower check_state keys aligned. Runs on the main thread. An entry
     * leaves the list even if some of its rows failed, because row errors are caught.
     */
    void removeCheckedFolders() {
        // Example: entries [A, B, C] with positions 0 and 2 checked. i=2 removes C, i=1 is
        // skipped, and i=0 removes A, leaving [B].
        for (int i = MainActivity.hideImgArrayList.size() - 1; i >= 0; i--) {
            if (check_state.containsKey(i) && check_state.get(i)) {
                MainActivity.hideImgArrayList.remove(i);
            }
        }
    }


    /**
     * Toggles selection of every entry. Example: with 3 entries and the flag false, positions 0 to
     * 2 become true and the title reads "3 Selected". The next call sets them false, hides the
     * three buttons, sends the LongPressIntent reset and sets the title to "Private".
     */
    public void getCheckAllImage() {
        if (IsAllChecked[0]) {
            for (int i = 0; i < MainActivity.hideImgArrayList.size(); i++) {
                boolean ischecked = false;
                if (check_state.containsKey(i))
                    ischecked = check_state.get(i);
                if (check_state.containsKey(i) && ischecked) {
                    check_state.put(i, false);
                    PrivatePhotoFragment.mDeleteFolderPrivate.setVisibility(View.GONE);
                    PrivatePhotoFragment.mCheckAllPrivate.setVisibility(View.GONE);
                    PrivatePhotoFragment.mRemovePrivate.setVisibility(View.GONE);
                    // Like the hiding above it, this broadcast runs once for each entry that was
                    // checked, not once per call.
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));
                }
            }
            PrivatePhotoFragment.textViewTitlePrivate.setText("Private");
            PrivatePhotoFragment.mCheckAllPrivate.setImageResource(R.drawable.ic_unchecked);
            IsAllChecked[0] = false;
        } else {
            for (int i = 0; i < MainActivity.hideImgArrayList.size(); i++) {
                check_state.put(i, true);
            }
            countt = MainActivity.hideImgArrayList.size();

            PrivatePhotoFragment.textViewTitlePrivate.setText(countt + " Selected");

            PrivatePhotoFragment.mCheckAllPrivate.setImageResource(R.drawable.ic_check);
            IsAllChecked[0] = true;
        }
        // Redraws every row so the check marks match check_state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Restores the checked entries. For each row matching an encrypted path, the hidden copy with
     * the same file name as the row's image is copied back to the image path and then deleted.
     * After that the location file and the rows with that location are deleted. Runs on the worker
     * thread.
     */
    public void RemoveMultiplePrivateFolder() {
        // Same walk as DeleteMultiplePrivateFolder; the entries leave the list afterwards.
        for (int i = MainActivity.hideImgArrayList.size() - 1; i >= 0; i--) {
            boolean ischecked = false;

            if (check_state.containsKey(i))
                ischecked = check_state.get(i);

            if (check_state.containsKey(i) && ischecked) {
                for (int l = 0; l < MainActivity.hideImgArrayList.get(i).getFolderImageEncPath().size(); l++) {
                    dbHelper = new DatabaseHelper(getContext());

                    db = dbHelper.getReadableDatabase();

                    final Cursor cursor;

                    cursor = db.rawQuery("SELECT * FROM tblhideimg", null);

                    final String encPath = MainActivity.hideImgArrayList.get(i).getFolderImageEncPath().get(l);

                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int j = 0;
                        while (!cursor.isAfterLast()) {
                            try {
                                String col_location = cursor.getString(cursor.getColumnIndex("location"));
                                String col_image = cursor.getString(cursor.getColumnIndex("image"));

                                String m_Path = Environment.getExternalStorageDirectory().toString() + "/ENCRP/";

                                File file = new File(m_Path);
                                if (file.isDirectory()) {
                                    File[] files = file.listFiles();

                                    if (encPath.equals(col_location)) {


                                        // Matching uses only the file name, and the directory part
                                        // of col_image plays no part in finding the hidden copy.
                                        File hiddenDir = new File(getContext().getFilesDir() + "/.ENCFOLDER/");
                                        if (hiddenDir.isDirectory()) {
                                            File[] hiddenFiles = hiddenDir.listFiles();

                                            for (int k = 0; k < hiddenFiles.length; k++) {

                                                if (hiddenFiles[k].getName().equals(new File(col_image).getName())) {
                                                    // A failed copy throws, which skips the deletes
                                                    // below: the photo stays hidden.
                                                    PrivateImageSave(hiddenFiles[k], new File(col_image));
                                                    // Built with the restored image file and an empty
                                                    // string, and the reference is not kept.
                                                    MyMediaScannerConnectionClient mediaScannerConnectionClient = new MyMediaScannerConnectionClient(getContext(), new File(col_image), "");

                                                    // Reached only when the copy returned without an
                                                    // exception.
                                                    hiddenFiles[k].delete();
                                                }
                                            }

                                        }
                                        // If the hidden directory is missing or no name matches,
                                        // the location file and the row are still deleted and
                                        // nothing is copied back.
                                        new File(col_location).delete();
                                        db.delete("tblhideimg", "location=?", new String[]{encPath});
                                    }
                                    j++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                    db.close();
                }
            }
        }
    }

    /**
     * Copies src into des in 1024-byte chunks, creating or overwriting des. If either file cannot
     * be opened, nothing is written. Errors are printed and rethrown, so the caller knows that the
     * copy did not finish.
     */
    public void PrivateImageSave(File src, File des) throws IOException {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(des);

            try {
                byte[] buffer = new byte[1024];

                int length;

                // read returns -1 at end of file, which ends the loop. A 2500-byte file goes over
                // as 1024, 1024 and 452 bytes.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);

                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                out.close();
                in.close();
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Reacts to the three registered actions by showing or hiding the static action buttons or by
     * changing the check-all icon. It changes no selection state itself.
     */
    class PhotoSelection extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // deleteIntent makes the delete, check-all and restore buttons visible, and
            // onClickIntent below hides all three again.
            if (action.equals("deleteIntent")) {
                intent.getExtras().getString("deleteImage");
                PrivatePhotoFragment.mDeleteFolderPrivate.setVisibility(View.VISIBLE);
                PrivatePhotoFragment.mCheckAllPrivate.setVisibility(View.VISIBLE);
                PrivatePhotoFragment.mRemovePrivate.setVisibility(View.VISIBLE);


            } else if (action.equals("onClickIntent")) {

                intent.getExtras().getString("deselectImage");
                PrivatePhotoFragment.mDeleteFolderPrivate.setVisibility(View.GONE);
                PrivatePhotoFragment.mCheckAllPrivate.setVisibility(View.GONE);
                PrivatePhotoFragment.mRemovePrivate.setVisibility(View.GONE);

            }  else if (action.equals("countAllIntent")) {
                String value = intent.getExtras().getString("selectAllImage");
                // Any value other than "true" or "false" leaves the icon as it is.
                if (value.equals("true")) {
                    PrivatePhotoFragment.mCheckAllPrivate.setImageResource(R.drawable.ic_check);

                }else if (value.equals("false")) {
                    PrivatePhotoFragment.mCheckAllPrivate.setImageResource(R.drawable.ic_unchecked);

                }
            } else {
                Log.e("delete image value", "..wwwwwww");

            }
        }
    }


    /**
     * Runs the restore walk in the background behind a spinner dialog, then resets the selection
     * UI on the main thread.
     */
    class RemovePrivateFolder extends AsyncTask<String, Integer, String> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the dialog is up before the walk starts.
            pDialog = new ProgressDialog(getContext());
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage("please wait.");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The walk finishes before ScanFilesAll is built over the whole external storage root,
            // and the task returns no result.
            RemoveMultiplePrivateFolder();
            File root = new File(Environment.getExternalStorageDirectory().toString());
            Util.ScanFilesAll scanFilesAll = new Util.ScanFilesAll(getContext(), root, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The UI reset runs 1000 ms after the background work ends, unless the screen has
            // gone by then. It drops the selected entries, refreshes the adapter, then clears the
            // selection and sets the title to "GALLERY".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    //close progress bar
                    pDialog.dismiss();
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));
                    // The entries must leave the list before notifyDataSetChanged and before
                    // check_state is cleared, because removeCheckedFolders reads check_state to
                    // know which positions to drop.
                    removeCheckedFolders();
                    adapter.notifyDataSetChanged();
                    check_state.clear();
                    PrivatePhotoFragment.mDeleteFolderPrivate.setVisibility(View.GONE);
                    PrivatePhotoFragment.mCheckAllPrivate.setVisibility(View.GONE);
                    PrivatePhotoFragment.mRemovePrivate.setVisibility(View.GONE);
                    PrivatePhotoFragment.textViewTitlePrivate.setText("GALLERY");
                }
            }, 1000);

        }
    }


    /**
     * Works like RemovePrivateFolder, with DeleteMultiplePrivateFolder as the background work. It
     * is only started from the confirmation dialog's OK button.
     */
    class DeletePrivateFolder extends AsyncTask<String, Integer, String> {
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
        protected String doInBackground(String... strings) {

            // Deletes the checked entries' files and rows, then builds ScanFilesAll over the
            // external storage root.
            DeleteMultiplePrivateFolder();
            File file = new File(Environment.getExternalStorageDirectory().toString());
            Util.ScanFilesAll scanFilesAll = new Util.ScanFilesAll(getContext(), file, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Uses the same one-second delayed reset as RemovePrivateFolder. isAdded is checked
            // before getContext and the static views are used.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    //close progress bar
                    pDialog.dismiss();
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));
                    // Runs before notifyDataSetChanged and check_state.clear for the same reason
                    // as in RemovePrivateFolder.
                    removeCheckedFolders();
                    adapter.notifyDataSetChanged();
                    check_state.clear();
                    PrivatePhotoFragment.mDeleteFolderPrivate.setVisibility(View.GONE);
                    PrivatePhotoFragment.mCheckAllPrivate.setVisibility(View.GONE);
                    PrivatePhotoFragment.mRemovePrivate.setVisibility(View.GONE);
                    PrivatePhotoFragment.textViewTitlePrivate.setText("GALLERY");
                }
            }, 1000);

        }
    }


}
