/*
 * Shows saved memories, loaded through DatabaseHelper, as a single-column RecyclerView, and shows
 * an empty-state layout when none exist. The check_state map is shared with ViewMemoriesAdapter
 * and records which positions are selected. Local broadcasts "deleteIntent" and "onClickIntent"
 * show or hide the delete control owned by MainPhotoVideoFragment. Pressing that control runs
 * DeleteMemories, which removes the selected memories' rows on a worker thread. After a one-second
 * delay it resets the selection and detaches and reattaches the fragment tagged
 * "MainPhotoVideoFragment" so the list reloads. A successful create result from
 * AddPhotosInMemoriesActivity triggers the same reattach.
 */
package com.telsaren.gallery.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.AddPhotosInMemoriesActivity;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.ViewMemoriesAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.Memories;
import com.telsaren.gallery.utility.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public  class ViewMemoriesFragment extends Fragment {

    int int_position=0;
    RecyclerView recyclerView;
    /**
     * Static, so every instance shares it; onCreateView empties it and then replaces it with a
     * fresh database load.
     */
    public static ArrayList<Memories>memoriesArrayList=new ArrayList<>();
    ViewMemoriesAdapter adapter;
    OnFragmentChange fragmentChange;
    DatabaseHelper databaseHelper;
    RecyclerClick rClick;
    /**
     * Maps adapter position to selected state. The adapter receives this same map object,
     * DeleteMemoriesMultiple reads it, and onPostExecute clears it.
     */
    Map<Integer, Boolean> check_state=new HashMap<>();
   /**
    * Static flag that the delete flow resets to false once deletion finishes.
    */
   public static boolean mFlag =false;
   LinearLayout loutNoMemories;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int  REQ_MEMORIES_CREATE=12;
    PhotoSelection photoSelection;
    SQLiteDatabase database;
    public ViewMemoriesFragment() {
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already placed in the menu, so this screen shows an empty options
        // menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated( @NonNull View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_view_memories,container,false);

        recyclerView=view.findViewById(R.id.rv_memories);
        loutNoMemories=view.findViewById(R.id.layout_no_memories);
        // Empties the old static list before its reference is replaced, so no stale entries remain
        // in it.
        memoriesArrayList.clear();
        databaseHelper=  new DatabaseHelper(getContext());
        memoriesArrayList= databaseHelper.MemoriesImgArraylist();
        photoSelection=new PhotoSelection();
        // The same receiver is registered twice, once per action, and the single
        // unregisterReceiver call in onDestroy removes both registrations. Only this app's
        // local broadcasts reach it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(photoSelection,new IntentFilter("deleteIntent"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(photoSelection,new IntentFilter("onClickIntent"));
        // Passes the tapped adapter position under "position" to the host, which was captured in
        // onAttach, to open the edit-memories screen.
        rClick=  new RecyclerClick() {
            @Override
            public void onClick(int pos) {
                Bundle bundle=new Bundle();
                bundle.putInt("position",pos);
                fragmentChange.onFragmentChange(FragmentPosition.EDIT_MEMORIES,bundle);

            }
        };
        // One vertical span lays the memories out as a single-column list.
        final GridLayoutManager layoutManager=new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new ViewMemoriesAdapter(getContext(),memoriesArrayList,rClick,check_state,MainPhotoVideoFragment.textViewTitleMain);

        recyclerView.setAdapter(adapter);

        // The empty state is chosen only here at view creation; an empty list hides the
        // RecyclerView.
        if(memoriesArrayList.size()==0){
            loutNoMemories.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // MainPhotoVideoFragment and MainActivity expose these views as static fields. Each
        // onCreateView replaces the previous listener, so the newest instance handles the click.
        MainPhotoVideoFragment.mMemoriesDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DeleteMemories().execute();

            }
        });

        MainActivity.fabCreateMemories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(getActivity(), AddPhotosInMemoriesActivity.class).putExtra("action", "create"), REQ_MEMORIES_CREATE);
            }
        });

        return  view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_MEMORIES_CREATE) {
            if(resultCode == Activity.RESULT_OK){
                // Reattach the parent fragment so the memories list is reloaded
                Fragment pFrag =getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                FragmentTransaction ftr = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                // Detaching destroys pFrag's view and attaching rebuilds it within one commit, so
                // its onCreateView runs again and reads the database anew.
                ftr.detach(pFrag);
                ftr.attach(pFrag);
                ftr.commit();

            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // OnFragmentChange.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }



    /**
     * Runs on the AsyncTask worker thread. It removes from tblmemoriesimg the rows of each memory
     * whose position maps to true in check_state, path by path; other memories keep their rows.
     */
    public void DeleteMemoriesMultiple() {
        for (int i = 0; i < memoriesArrayList.size(); i++) {
            // Example: check_state {0:true, 2:false} with memory 0 holding paths a and b. Rows for
            // (name0, a) and (name0, b) are deleted. Memory 1 has no entry and memory 2 maps to
            // false, so both are kept.
            for (int j = 0; j < memoriesArrayList.get(i).getMemoriesPath().size(); j++) {

                if (check_state.containsKey(i)) {

                    // Unboxes the stored Boolean; only an explicit true selects the memory.
                    if (check_state.get(i) == true) {

                        String path = memoriesArrayList.get(i).getMemoriesPath().get(j);

                        // A fresh helper and connection are opened for each selected path and
                        // closed again after that path is handled.
                        databaseHelper = new DatabaseHelper(getContext());
                        database = databaseHelper.getReadableDatabase();
                        // The cursor only drives how many times the delete repeats, once per row
                        // in the table. The first delete removes the matching row, and later
                        // repeats match nothing.
                        Cursor cur = database.rawQuery("SELECT * FROM tblmemoriesimg", null);
                        if (cur.getCount() > 0) {
                            if (cur.moveToFirst()) {
                                while (!cur.isAfterLast()) {

                                    try {
                                        // Rows are matched on the memory name and path together,
                                        // so the same path stored under another memory stays.
                                        database.delete("tblmemoriesimg",
                                                "mname=? AND mpath=?",
                                                new String[]{memoriesArrayList.get(i).getMemoriesName(), path});
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    cur.moveToNext();
                                }
                            }

                        }
                        cur.close();
                        database.close();



                    }


                }


            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One call removes both registrations made in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(photoSelection);
        adapter.myOnDestroy();

    }

    class PhotoSelection extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();

            // "deleteIntent" shows the shared delete control; "onClickIntent" hides it. The extra
            // strings are read but their values are not used.
            if(action.equals("deleteIntent")){
                intent.getExtras().getString("deleteImage");
                MainPhotoVideoFragment.mMemoriesDelete.setVisibility(View.VISIBLE);
            }
            else if(action.equals("onClickIntent")){
                intent.getExtras().getString("deselectImage");
                MainPhotoVideoFragment.mMemoriesDelete.setVisibility(View.GONE);
            }else{
                Log.e("delete image value","..wwwwwww");
            }

        }

    }

    /**
     * The progress dialog runs on the main thread, the deletion runs on a worker thread, and the
     * UI reset runs on the main thread after a delay.
     */
    class DeleteMemories extends AsyncTask<String,Integer,String>
    {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before doInBackground starts, so the user sees progress while rows are
            // deleted.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Reads memoriesArrayList and check_state off the main thread. Neither is changed
            // until onPostExecute runs.
            DeleteMemoriesMultiple();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The Handler is created here on the main thread, so the Runnable runs there 1000 ms
            // after deletion completes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A screen gone during the delay (Back left the app) has no activity here.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    check_state.clear();
                    adapter.notifyDataSetChanged();
                    MainPhotoVideoFragment.mMemoriesDelete.setVisibility(View.GONE);
                    // Resets the adapter's static selection count to match the cleared
                    // check_state.
                    ViewMemoriesAdapter.countMemory=0;
                    mFlag=false;
                    MainPhotoVideoFragment.textViewTitleMain.setText("Gallery");
                    // memoriesArrayList still holds the deleted entries, so the parent is
                    // reattached to rebuild the list from the database.
                    Fragment pFrag =getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    FragmentTransaction ftr = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    ftr.detach(pFrag);
                    ftr.attach(pFrag);
                    ftr.commit();
                }
            },1000);
        }
    }

}
