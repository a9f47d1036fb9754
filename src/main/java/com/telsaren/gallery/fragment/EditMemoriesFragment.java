/*
 * Shows and edits the photos of one memory. The "position" argument indexes the static list in
 * ViewMemoriesFragment, and that entry's path list feeds a two-column grid whose checked positions
 * live in check_state, a map handed to the adapter. Toolbar menu actions can add photos through
 * another activity and reload them from the database on return, rename the memory's rows, share
 * checked files, or start one of two AsyncTasks. Both tasks find the checked positions on a
 * background thread and return them highest first. Only in onPostExecute are those positions
 * dropped from the shared list, the selection cleared and the adapter rebuilt. Rows in
 * tblmemoriesimg pair a memory name (mname) with a file path (mpath).
 */
package com.telsaren.gallery.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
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
import android.widget.TextView;
import android.widget.Toast;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.AddPhotosInMemoriesActivity;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.EditMemoriesAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.Memories;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditMemoriesFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {

    RecyclerView recyclerView;
    /**
     * Request code sent with the add-photos activity and matched in onActivityResult; results for
     * any other code are ignored.
     */
    public static final int REQ_MEMORIES=12;
    /**
     * Current name used to match mname rows. It starts as the list entry's name and follows each
     * rename, so later queries and the add-photos result keep finding this memory's rows.
     */
    String MemoryName;
    RecyclerClick rClick;
    /**
     * Maps a grid position to its checked flag, and the same map object is given to the adapter. A
     * missing key counts as unchecked. The fragment reads it and clears it only after a removal or
     * delete.
     */
    Map<Integer, Boolean> check_state=new HashMap<>();
    EditMemoriesAdapter adapter;
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    /**
     * Favourite paths read once in onCreateView; DeleteMultipleImage compares deleted files
     * against this snapshot, not a fresh read.
     */
    List<String> mList;
    OnFragmentChange fragmentChange;
    FloatingActionButton fabAddMemories;
    Toolbar toolbar1;
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Index into ViewMemoriesFragment.memoriesArrayList; every lookup of the name and path list
     * goes through it, so if that list is reordered the index points at another memory.
     */
    int int_position=0;
    ImageView imgFading;
    /**
     * Header image decoded from the memory's first path and replaced after a removal that leaves
     * photos behind.
     */
    Bitmap bitmap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_create_memories, container, false);

        // Hides the activity's shared toolbar and, below, its two fabs, because this screen shows
        // its own collapsing toolbar1 instead.
        MainActivity.toolbar.setVisibility(View.GONE);

        // getArguments() must be non-null here or this throws a NullPointerException; a bundle
        // without the "position" key yields 0, the first memory.
        int_position=getArguments().getInt("position");
        toolbar1=view.findViewById(R.id.toolbar1);
        toolbar1.setNavigationIcon(R.drawable.ic_back_view);
        AppBarLayout appBarLayout1= view.findViewById(R.id.app_bar1);
        appBarLayout1.addOnOffsetChangedListener(this);
        collapsingToolbarLayout=view.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesName());
        MemoryName= ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesName();
        imgFading=view.findViewById(R.id.fading_img);
        toolbar1.inflateMenu(R.menu.menu_memories);

        // Clears the fullscreen flag on the host window so the collapsing app bar lays out below
        // the status bar.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MainActivity.fab.setVisibility(View.GONE);
        MainActivity.fabCreateMemories.setVisibility(View.GONE);

        recyclerView=view.findViewById(R.id.rv_memories_img);
        fabAddMemories=view.findViewById(R.id.fab_create_memories);
        fabAddMemories.setVisibility(View.GONE);
        databaseHelper=new DatabaseHelper(getContext());

        PrefFavourite prefFavourite=new PrefFavourite();
        mList=prefFavourite.getPath(getContext());

        // The header gets an image only when the memory has at least one photo; an empty memory
        // leaves the view as the layout defines it.
        if(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().size()!=0) {
            bitmap = BitmapFactory.decodeFile(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(0));
            imgFading.setImageBitmap(bitmap);
        }

        toolbar1.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes this fragment by its tag, then a second transaction detaches and
                // reattaches MainPhotoVideoFragment so its view is destroyed and created again.
                // Both tags must be registered with the fragment manager or findFragmentByTag
                // returns null and the transaction call fails.
                FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                fm.beginTransaction().remove(fm.findFragmentByTag("EditMemoriesFragment")).commit();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.detach(fm.findFragmentByTag("MainPhotoVideoFragment"));
                fragmentTransaction.attach(fm.findFragmentByTag("MainPhotoVideoFragment"));
                fragmentTransaction.commit();
            }
        });

        // A tap on a photo asks the host activity, through fragmentChange, to open the full view;
        // the bundle carries both the memory index and the photo's position in it.
        rClick=new RecyclerClick() {
            @Override
            public void onClick(int position) {
                Bundle bundle=new Bundle();
                bundle.putInt("int_position",int_position);
                bundle.putInt("position",position);
                fragmentChange.onFragmentChange(FragmentPosition.FULL_VIEW_MEMORIES,bundle);
            }
        };
        // Two vertical columns; GAP_HANDLING_NONE keeps the manager from moving items between
        // spans to close gaps.
        StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the very list object stored in the memory entry, so changes made to
        // that list show up after the adapter is notified or replaced.
        adapter=new EditMemoriesAdapter(getContext(),
                ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath(),
                int_position,check_state,rClick);
        recyclerView.setAdapter(adapter);

        toolbar1.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    // The add-photos activity receives the current name from the list entry and
                    // the action "edit"; its result is handled in onActivityResult.
                    case R.id.opt_memories_add:
                        startActivityForResult(new Intent(getActivity(), AddPhotosInMemoriesActivity.class)
                                .putExtra("memory_name",ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesName())
                                .putExtra("action","edit"),REQ_MEMORIES);
                        break;
                    case R.id.opt_memories_remove:
                        // totalSelectedImage is non-zero exactly when at least one position is
                        // checked, which is all this test needs.
                        if(totalSelectedImage()==0) {
                            Toast.makeText(getContext(),"Please select image(s).",Toast.LENGTH_SHORT).show();
                        }
                        else{
                            RemoveFromMemories removeFromMemories=new RemoveFromMemories();
                            removeFromMemories.execute();
                        }
                        break;
                    case R.id.opt_memories_rename:
                        EditMemoriesNameDialog();
                        break;
                    case R.id.opt_memories_share:
                        getShareMultipleImage();
                        break;
                    // Deleting originals asks for confirmation first; only OK starts
                    // DeleteOriginal, and CANCEL just closes the dialog.
                    case R.id.opt_memories_delete_original:
                        if(totalSelectedImage()==0){
                            Toast.makeText(getContext(),"Please select image(s).",Toast.LENGTH_SHORT).show();
                        }else{
                            final AlertDialog alertDialog=new AlertDialog.Builder(getContext()).create();
                            alertDialog.setMessage("You want to delete the selected image?");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    DeleteOriginal deleteOriginal=new DeleteOriginal();
                                    deleteOriginal.execute();
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                        break;
                }
                // Returns false for every item, whether a case handled it or not.
                return false;
            }
        });

        return view;
    }

    /**
     * Gives one more than the highest checked index, not a count. With five photos and check_state
     * {1:true, 3:false}, temp ends at 2; with nothing checked it stays 0. Keys at or beyond the
     * list size are never read.
     */
    public int totalSelectedImage(){
        int temp=0;
        for(int i=0;i<ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().size();i++){
            if(check_state.containsKey(i)){
                if(check_state.get(i)){
                    temp=i+1;
                }
            }
        }
        return temp;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Sets the same fixed grey as the collapsed title colour on every offset change;
        // verticalOffset itself is not used.
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.parseColor("#8F9CA8"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only on RESULT_OK; a cancelled add leaves the grid as it was. The picker only
        // inserts rows, so this memory's photos are read back from the table into the grid's list.
        if (requestCode == REQ_MEMORIES && resultCode == Activity.RESULT_OK) {
            for (Memories memories : databaseHelper.MemoriesImgArraylist()) {
                // Each matching entry clears and refills the list, so if several entries share the
                // name the last one wins; if none matches, the list keeps its old contents.
                if (memories.getMemoriesName().equals(MemoryName)) {
                    ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().clear();
                    ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().addAll(memories.getMemoriesPath());
                }
            }
            // check_state is not cleared on this path, so any keys it still holds now apply to
            // positions in the reloaded list.
            adapter.notifyDataSetChanged();
        }
    }

    public void getShareMultipleImage(){
        ArrayList<Uri> files = new ArrayList<Uri>();
        // Each checked path becomes a content URI from FileProvider, with an authority made of the
        // package name plus a fixed suffix. getUriForFile throws IllegalArgumentException if no
        // provider with that authority covers the file's folder.
        for(int i=0;i<ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().size();i++){
            if(check_state.containsKey(i)){
                if(check_state.get(i)){
                    File file = new File(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(i));
                    Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName()+ ".my.package.name.provider" , file);
                    files.add(uri);
                }
            }
        }
        if(files.size()!=0){
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            share.setType("image/*");
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(share);
        }else {
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the AsyncTask's background thread and removes checked photos from the memory only;
     * the image files stay on disk. It returns the positions removed, highest first, for the
     * caller to drop from the grid's list on the main thread.
     */
    public List<Integer> RemovePhotosFromMemories(){
        List<Integer> removed=new ArrayList<>();
        // Walks from the last index down, so the positions come highest first and removing them
        // in that order does not shift the ones still to be removed.
        for(int i=ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().size()-1;i>=0;i--){
            if(check_state.containsKey(i)){
                if(check_state.get(i)){
                    // For each checked position a new helper and database are opened and the whole
                    // table is scanned, then both are closed before the next position is tried.
                    databaseHelper=new DatabaseHelper(getContext());
                    database = databaseHelper.getReadableDatabase();
                    Cursor cursor = database.rawQuery("SELECT * FROM tblmemoriesimg", null);
                    String fileName=ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(i);
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            while (cursor.isAfterLast() == false) {
                                try {
                                    String memoryName = cursor.getString(cursor.getColumnIndex("mname"));
                                    String memoryPath = cursor.getString(cursor.getColumnIndex("mpath"));
                                    // A row must match both the path and the current name, so the
                                    // same file held by another memory is left in that memory.
                                    if(fileName.equals(memoryPath) && MemoryName.equals(memoryName)) {
                                        // Deletes this memory's rows with this path (other memories
                                        // keep the photo), then notes position i once.
                                        database.delete("tblmemoriesimg", "mname=? AND mpath=?", new String[]{MemoryName, memoryPath});
                                        removed.add(i);
                                        // The break ends the scan after the first matching row, so
                                        // position i is added once even if the name and path occur
                                        // in several rows.
                                        break;
                                    }
                                } catch (Exception error) {error.printStackTrace();}
                                cursor.moveToNext();
                            }
                        }
                    }
                    cursor.close();
                    database.close();
                }
            }
        }
        return removed;
    }

    /**
     * Runs on the background thread and deletes checked photos from disk, from the MediaStore,
     * from favourites and from the memories table. It returns the positions deleted, highest
     * first, for the caller to drop from the grid's list on the main thread.
     */
    public List<Integer> DeleteMultipleImage(){
        List<Integer> removed=new ArrayList<>();
        // Walks from the last index down, like RemovePhotosFromMemories, so the returned positions
        // are highest first.
        for(int i=ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().size()-1;i>=0;i--){
            if(check_state.containsKey(i)){
                if(check_state.get(i)){
                    databaseHelper=new DatabaseHelper(getContext());
                    database = databaseHelper.getReadableDatabase();
                    Cursor cursor = database.rawQuery("SELECT * FROM tblmemoriesimg", null);
                    String fileName=ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(i);
                    File file=new File(fileName);
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            while (cursor.isAfterLast() == false) {
                                try {
                                    String memoryName = cursor.getString(cursor.getColumnIndex("mname"));
                                    String memoryPath = cursor.getString(cursor.getColumnIndex("mpath"));
                                    // Matches on the path alone, whatever memory the row belongs
                                    // to.
                                    if(fileName.equals(memoryPath)) {
                                        // The first matching row deletes the file. Later rows for
                                        // the same path find it gone and add nothing, so each
                                        // position enters removed at most once. If the file is
                                        // missing or delete() fails, the rows stay and the
                                        // position remains in the grid.
                                        if(file.exists()) {
                                            if(file.delete()){
                                                Util.deleteFileFromMediaStore(getContext().getContentResolver(),file);
                                                // Every entry in the mList snapshot equal to the
                                                // deleted path is removed from favourites through
                                                // PrefFavourite.
                                                if(mList!=null && mList.size()!=0) {
                                                    for (String favouritePath : mList) {
                                                        if(favouritePath.equals(fileName)){
                                                            PrefFavourite prefFavourite=new PrefFavourite();
                                                            prefFavourite.removeImagePath(getContext(),fileName);
                                                        }
                                                    }
                                                }
                                                // Removes this path's rows from every memory, not
                                                // only this one, since the file no longer exists.
                                                database.delete("tblmemoriesimg", "mpath=?", new String[]{fileName});
                                                removed.add(i);
                                            }
                                            MyMediaScannerConnectionClient myMediaScannerConnectionClient=
                                                    new MyMediaScannerConnectionClient(getContext(),file,"");
                                        }
                                    }
                                } catch (Exception error) {error.printStackTrace();}
                                cursor.moveToNext();
                            }
                        }
                    }
                    cursor.close();
                    database.close();
                }
            }
        }
        return removed;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // OnFragmentChange; a context that is not an Activity leaves fragmentChange null, and
        // photo taps would then fail.
        if (context instanceof Activity){
            fragmentChange=(OnFragmentChange) context;
        }
    }

    public void EditMemoriesNameDialog() {
        // Reuses the add-memory dialog layout with its header and OK button relabelled for
        // renaming.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_memories);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final EditText edtName = dialog.findViewById(R.id.edt_memory_title);
        Button button_ok = dialog.findViewById(R.id.button_ok);
        Button button_cancel = dialog.findViewById(R.id.button_cancel);
        TextView txtHeader = dialog.findViewById(R.id.txt_mname);
        txtHeader.setText("Rename Memory");
        button_ok.setText("Rename");
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The entered text is used exactly as typed, including surrounding spaces.
                String newName = edtName.getText().toString();
                databaseHelper = new DatabaseHelper(getContext());
                database = databaseHelper.getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * FROM tblmemoriesimg", null);
                // If no row carries the current name, as with a memory that has no photos, nothing
                // changes: no update, no new title and no toast.
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        while (cursor.isAfterLast() == false) {
                            try {
                                String mname = cursor.getString(cursor.getColumnIndex("mname"));
                                String memoryPath = cursor.getString(cursor.getColumnIndex("mpath"));
                                // The update covers all rows with that name. MemoryName and the
                                // list entry then take the new name, so a later rename or add
                                // photos finds the rows, and the later rows no longer match.
                                if (MemoryName.equals(mname)) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("mname", newName);
                                    database.update("tblmemoriesimg", contentValues, "mname=?", new String[]{MemoryName});
                                    MemoryName = newName;
                                    ViewMemoriesFragment.memoriesArrayList.get(int_position).setMemoriesName(newName);
                                    collapsingToolbarLayout.setTitle(newName);
                                    Toast.makeText(getContext(), " Rename successfully.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            cursor.moveToNext();
                        }
                    }
                }
                cursor.close();
                database.close();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        // The dialog spans the full screen width and wraps its height to its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();


    }

    /**
     * Removes checked photos from this memory only: a spinner is shown on the main thread, the
     * database work runs in doInBackground, and the shared list and grid are changed in
     * onPostExecute.
     */
    class RemoveFromMemories extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }

        List<Integer> removed;

        @Override
        protected String doInBackground(String... params) {

            // Only database rows change here; the shared path list is left as it is until
            // onPostExecute runs.
            removed=RemovePhotosFromMemories();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The grid's list changes here, on the main thread, and the grid is rebuilt at once.
            // check_state is cleared because the removal shifted positions and the old keys would
            // point at other photos; the new adapter leaves selection mode.
            for (int i : removed) {
                // i is an int, so List.remove(int index) is called, not remove(Object). Because
                // positions come highest first, removed [4, 1] on five paths drops index 4 and
                // then 1, leaving the original entries 0, 2 and 3.
                ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().remove(i);
            }
            check_state.clear();
            recyclerView.setAdapter(adapter=new EditMemoriesAdapter(getContext(), ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath(), int_position, check_state, rClick));
            final Handler handler = new Handler();
            // The spinner stays for one second after the work ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A screen left during the delay has no context for the message.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "remove successfully.", Toast.LENGTH_SHORT).show();
                    // When the memory has become empty, the header keeps showing the image it
                    // already had.
                    if(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().size()!=0) {
                        bitmap = BitmapFactory.decodeFile(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(0));
                        imgFading.setImageBitmap(bitmap);
                    }
                }
            }, 1000);

        }
    }


    /**
     * Deletes the checked files themselves, after the confirmation dialog; same spinner and
     * main-thread pattern as RemoveFromMemories.
     */
    class DeleteOriginal extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }

        List<Integer> removed;

        @Override
        protected String doInBackground(String... params) {
            removed=DeleteMultipleImage();
            // After the deletions, Util.ScanFilesAll is given this context and the external
            // storage root.
            File f = new File(Environment.getExternalStorageDirectory().toString());
            new Util.ScanFilesAll(getContext(), f, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // As in RemoveFromMemories: the list, the selection and the grid change here at once.
            for (int i : removed) {
                ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().remove(i);
            }
            check_state.clear();
            recyclerView.setAdapter(adapter=new EditMemoriesAdapter(getContext(), ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath(), int_position, check_state, rClick));
            final Handler handler = new Handler();
            // The spinner is dismissed after one second and the header is refreshed from the new
            // first photo, when one remains.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().size()!=0) {
                        bitmap = BitmapFactory.decodeFile(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(0));
                        imgFading.setImageBitmap(bitmap);
                    }
                }
            }, 1000);

        }
    }
}
