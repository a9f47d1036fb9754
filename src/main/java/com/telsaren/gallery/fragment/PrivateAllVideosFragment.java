/*
 * Shows the hidden videos of one folder of the shared hideVideoArrayList in a three-column grid,
 * and lets the user select videos to restore to their stored paths or to delete for good. The
 * adapter and other screens reach it through broadcasts, which the nested receiver turns into
 * visibility changes of the action-bar buttons. check_state is keyed by list index, shared with
 * the adapter, and holds the selection. The unlock button, or a confirmed delete, sets isFrom and
 * then starts an AsyncTask: off the main thread it copies or drops each selected file from the
 * app's private .VideoFolder and its tablevideo row, then about a second later it prunes the lists
 * and resets the bar on the main thread.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.adapter.PrivateAllVideoAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import static com.telsaren.gallery.activity.MainActivity.hideImgArrayList;
import static com.telsaren.gallery.activity.MainActivity.hideVideoArrayList;

public class PrivateAllVideosFragment extends Fragment {
    /**
     * Index of the shown folder in hideVideoArrayList, read from the "position" argument. Every
     * list lookup and loop bound in this class goes through it.
     */
    int int_position;
    RecyclerView recyclerView;
    PrivateAllVideoAdapter adapter;
    OnFragmentChange fragmentChange;
    TextView textViewTitle;
    ImageView mDeleteImg,mRemovePrivate,mCheckImg;
    VideoSelection videoSelection;
    RecyclerClick mclick;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Selection by list index, shared by reference with the adapter so both sides see the same
     * marks. A missing key counts as unselected, and the map is cleared after each remove task.
     */
    Map<Integer, Boolean> check_state = new HashMap<Integer, Boolean>();
    /**
     * Set only by select-all, to the folder's video count shown in the title.
     */
    int countt=0;
    /**
     * True means unhide (copy back, then drop the private file); false means delete. The
     * background loop reads it, so it must be set before the task is executed.
     */
    boolean isFrom=false;
    /**
     * Select-all toggle flag, flipped only by checkedAllImage.
     */
    final boolean[] IsAllChecked = {false};
    public PrivateAllVideosFragment(){
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_photo_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // The custom bar holds the title and three buttons. The buttons start in whatever state
        // the layout gives them, and the receiver and remove task show or hide them later.
        View viewActionBar = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        textViewTitle = viewActionBar.findViewById(R.id.txt_title_ac);
        mDeleteImg = viewActionBar.findViewById(R.id.img_delete);
        mRemovePrivate = viewActionBar.findViewById(R.id.img_copy);
        mCheckImg = viewActionBar.findViewById(R.id.img_check);
        mRemovePrivate.setImageResource(R.drawable.ic_unlocked);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(viewActionBar);
        // Switches the bar from its default layout to the multiselect one.
        viewActionBar.findViewById(R.id.layout).setVisibility(View.GONE);
        viewActionBar.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);
        recyclerView = view.findViewById(R.id.rv_photos);
        // The fragment must be created with arguments holding "position"; without arguments
        // getArguments() is null and this line throws.
        int_position=getArguments().getInt("position");
        Log.e("pos","pos" +int_position);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoSelection = new VideoSelection();
        // One receiver is registered under three filters. The single unregisterReceiver in
        // onDestroyView removes all of them.
        getContext().registerReceiver(videoSelection, new IntentFilter("deleteIntentVideo"));
        getContext().registerReceiver(videoSelection, new IntentFilter("onClickIntentVideo"));
        getContext().registerReceiver(videoSelection, new IntentFilter("countAllIntentVideo"));
        // A tile tap opens the full-view screen through the host activity, passing the folder
        // index as "position" and the tapped index as "pos".
        mclick=new RecyclerClick() {
            @Override
            public void onClick(int position) {
                Bundle bundle=new Bundle();
                bundle.putInt("position",int_position);
                bundle.putInt("pos",position);
                fragmentChange.onFragmentChange(FragmentPosition.PRIVATE_FULL_VIEW_VIDEOS,bundle);
            }
        };
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list, folder index, selection map and title view, so it can
        // mark tiles and write the selection count itself.
        adapter = new PrivateAllVideoAdapter(getActivity(),hideVideoArrayList,int_position,mclick,check_state,textViewTitle);
        recyclerView.setAdapter(adapter);
        mCheckImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedAllImage();
            }
        });
        // Delete asks for confirmation first; unlock, below, starts the task straight away.
        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete the selected image?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Set before execute so the background loop removes without
                                // copying back.
                                isFrom=false;
                                new RemovePrivateVideo().execute();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });
        mRemovePrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFrom=true;
                new RemovePrivateVideo().execute();
            }
        });
        return view;
    }

    /**
     * Toggles between select-all and select-none. For select-all, every index from 0 to size-1 is
     * set true; with 5 videos, keys 0 to 4 become true and the title reads "5 Selected". For
     * select-none, only keys that are true are set false, the buttons are hidden and the title
     * returns to "Gallery". Either way the adapter redraws from the map.
     */
    public void checkedAllImage(){
        if (IsAllChecked[0] == true) {
            for (int i=0; i<hideVideoArrayList.get(int_position).getFolderDestnLocation().size(); i++) {
                if (check_state.containsKey(i) && check_state.get(i)) {
                    check_state.put(i, false);
                    mDeleteImg.setVisibility(View.GONE);
                    mCheckImg.setVisibility(View.GONE);
                    mRemovePrivate.setVisibility(View.GONE);
                    // Sent once for each index that was selected, so clearing 3 selected videos
                    // sends 3 broadcasts.
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntentVideo").putExtra("longPress","false"));
                }
            }
            textViewTitle.setText("Gallery");
            mCheckImg.setImageResource(R.drawable.ic_unchecked);
            IsAllChecked[0] = false;
        } else {
            for (int i=0; i<hideVideoArrayList.get(int_position).getFolderDestnLocation().size(); i++) {
                check_state.put(i, true);
            }
            countt=hideVideoArrayList.get(int_position).getFolderDestnLocation().size();
            textViewTitle.setText(countt+" Selected");
            mCheckImg.setImageResource(R.drawable.ic_check);
            IsAllChecked[0] = true;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the AsyncTask thread. For each selected index it opens the database and scans every
     * tablevideo row, comparing imagepath with the source path stored at that index. A match moves
     * or drops the file in the private folder, then drops the row.
     */
    public void RemoveMultiplePrivateVideo() {
        // Walks the checked indices (the check_state keys) from the last one down. The list entries
        // are removed afterwards, on the main thread.
        for (int i=hideVideoArrayList.get(int_position).getFolderDestnLocation().size()-1; i>=0; i--) {                            /*--------------for remove multiple video------------*/
            if (check_state.containsKey(i) && check_state.get(i)) {
                // A fresh helper and connection are opened for each selected index and closed
                // after its scan.
                dbHelper=new DatabaseHelper(getContext());
                db = dbHelper.getReadableDatabase();
                Cursor cursor=db.rawQuery("SELECT * FROM tablevideo",null);
                String src=hideVideoArrayList.get(int_position).getFolderSourceLocation().get(i);
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        while (cursor.isAfterLast() == false) {
                            try {
                                String imgpath = cursor.getString(cursor.getColumnIndex("imagepath"));
                                if (src.equals(imgpath)) {
                                    /*------------------restore from private folder or delete ---------*/
                                    String privatePath = getContext().getFilesDir() + "/.VideoFolder/";
                                    File privateFolder = new File(privatePath);
                                    if (privateFolder.isDirectory()) {
                                        File[] file = privateFolder.listFiles();
                                        for (int l = 0; l < file.length; l++) {
                                            if (file[l].getName().equals(new File(imgpath).getName())) {
                                                // isFrom true means unhide: copy the private file
                                                // back to its stored path first. False means delete,
                                                // so no copy is made. A copy that fails throws, so
                                                // the private copy and the row below are kept.
                                                if (isFrom==true){
                                                    // Writes over the stored path; if this throws, the
                                                    // catch below runs, so the delete and row removal
                                                    // after it are skipped.
                                                    PrivateImageSave(file[l], new File(imgpath));
                                                }
                                                else {
                                                    Log.e("isFrom","----------delete----------");
                                                }
                                                // The scanner is told about the stored path in both
                                                // branches, after the copy when unhiding.
                                                new MyMediaScannerConnectionClient(getContext(), new File(imgpath), "");
                                                // The boolean result is ignored, so a failed delete
                                                // still leads to the row being dropped.
                                                file[l].delete();
                                            }
                                        }
                                    }
                                    // The row is removed even when no matching file was found in
                                    // the private folder. The list entry goes on the main thread,
                                    // after this task (onPostExecute).
                                    db.delete("tablevideo", "imagepath=?", new String[]{src});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The video stays hidden, so it stays in the list.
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

    /**
     * Copies in 1024-byte chunks and overwrites the destination if it exists. An IO error reaches
     * the caller.
     */
    public void PrivateImageSave(File photo_source, File photo_destination) throws IOException {
        InputStream inputStream=new FileInputStream(photo_source);
        OutputStream out=new FileOutputStream(photo_destination);
        try{
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            inputStream.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers are registered with each view, in onCreateView.
        getContext().unregisterReceiver(videoSelection);
        // Releases the adapter's own resources along with the view.
        adapter.myOnDestroy();
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    @Override
    public void onAttach(Context context) {
        // The host activity must implement OnFragmentChange or the cast below throws
        // ClassCastException. fragmentChange is used by the tile click.
        super.onAttach(context);
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }

    /**
     * Maps three broadcast actions onto the bar: "deleteIntentVideo" shows the three buttons,
     * "onClickIntentVideo" hides them, and "countAllIntentVideo" sets the check icon from the
     * "selectAllImage" extra. Any other action is only logged. It runs on the main thread, so it
     * can touch the views directly.
     */
    class VideoSelection extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals("deleteIntentVideo")) {
                intent.getExtras().getString("deleteImage");
                mDeleteImg.setVisibility(View.VISIBLE);
                mCheckImg.setVisibility(View.VISIBLE);
                mRemovePrivate.setVisibility(View.VISIBLE);
            }
            else if(action.equals("onClickIntentVideo")){
                intent.getExtras().getString("deselectImage");
                mDeleteImg.setVisibility(View.GONE);
                mCheckImg.setVisibility(View.GONE);
                mRemovePrivate.setVisibility(View.GONE);
            }
            else if(action.equals("countAllIntentVideo")){
                String selectAll=intent.getExtras().getString("selectAllImage");
                // A value other than "true" or "false" leaves the icon as it is.
                if (selectAll.equals("true")){
                    mCheckImg.setImageResource(R.drawable.ic_check);
                }
                else if(selectAll.equals("false")){
                    mCheckImg.setImageResource(R.drawable.ic_unchecked);
                }
            }
            else {
                Log.e("delete image value","..wwwwwww");
            }
        }
    }

    /**
     * onPreExecute shows a spinner on the main thread, doInBackground runs
     * RemoveMultiplePrivateVideo, and onPostExecute schedules the list pruning and bar reset. The
     * String parameters and result are unused, so the task is started with no arguments.
     */
    class RemovePrivateVideo extends AsyncTask<String, Integer, String> {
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
        protected String doInBackground(String... args) {
            RemoveMultiplePrivateVideo();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Created in onPostExecute, which runs on the main thread, so this Handler posts back
            // to the main thread; the runnable runs about 1000 ms later.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The videos unhidden or deleted leave the parallel lists here, on the main
                    // thread that the adapter reads them on, walking down so the keys stay valid.
                    for (int i = hideVideoArrayList.get(int_position).getFolderDestnLocation().size() - 1; i >= 0; i--) {
                        if (check_state.containsKey(i) && check_state.get(i)) {
                            // Both parallel lists lose the same index, so source and destination
                            // paths stay paired.
                            hideVideoArrayList.get(int_position).getFolderSourceLocation().remove(i);
                            hideVideoArrayList.get(int_position).getFolderDestnLocation().remove(i);
                        }
                    }
                    // The screen may have been left meanwhile.
                    if (!isAdded()) {
                        return;
                    }
                    // Tells listeners that multiselect has ended before the selection map is
                    // cleared.
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntentVideo").putExtra("longPress","false"));
                    check_state.clear();
                    mDeleteImg.setVisibility(View.GONE);
                    mCheckImg.setVisibility(View.GONE);
                    mRemovePrivate.setVisibility(View.GONE);
                    // The title goes back to the folder's name, replacing the selection count.
                    textViewTitle.setText(hideVideoArrayList.get(int_position).getFolderName());
                    adapter.notifyDataSetChanged();
                    // The spinner is dismissed only on this path, after the redraw.
                    pDialog.dismiss();
                }
            },1000);
        }
    }
}
