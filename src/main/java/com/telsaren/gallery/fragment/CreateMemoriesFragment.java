/*
 * Collects every image whose date-taken group matches the "dateTaken" argument into a two-column
 * staggered grid, under a collapsing header that shows the first image. The images come from the
 * shared MainActivity.AllImagesList. The floating button opens a dialog for a memory name. The
 * name is checked against the names already in the tblmemoriesimg table, and a unique name starts
 * a background task that inserts one database row per collected image. The back arrow removes this
 * fragment and rebuilds MainPhotoVideoFragment's view.
 */
package com.telsaren.gallery.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.CreateMemoriesAdapter;
import com.telsaren.gallery.utility.DatabaseHelper;

import java.util.ArrayList;

public class CreateMemoriesFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {
    View view;
    int int_position = 0;
    CollapsingToolbarLayout collapsingToolbarLayout;
    RecyclerView recyclerView;
    FloatingActionButton fabAddMemories;
    CreateMemoriesAdapter adapter;
    /**
     * Image paths for the chosen date; cleared in onCreateView so a recreated view does not append
     * a second copy.
     */
    ArrayList<String> arrayMemories=new ArrayList<>();
    DatabaseHelper databaseHelper;
    String dateTaken;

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
        view = inflater.inflate(R.layout.fragment_create_memories, container, false);
        MainActivity.toolbar.setVisibility(View.GONE);
        Toolbar toolbar = view.findViewById(R.id.toolbar1);
        toolbar.setNavigationIcon(R.drawable.ic_back_view);
        AppBarLayout appBarLayout=view.findViewById(R.id.app_bar1);
        appBarLayout.addOnOffsetChangedListener(this);
        collapsingToolbarLayout=view.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle("Create Memories");
        ImageView imageView=view.findViewById(R.id.fading_img);
        // The arguments are required: a missing bundle, or a missing "dateTaken", throws here or
        // at the equals check below.
        Bundle bundle=getArguments();
        int_position=bundle.getInt("pos");
        dateTaken=bundle.getString("dateTaken");
        Log.e("dateTaken","-----------dateTaken-----------"+dateTaken);
        MainActivity.fab.setVisibility(View.GONE);
        MainActivity.fabCreateMemories.setVisibility(View.GONE);
        recyclerView=view.findViewById(R.id.rv_memories_img);
        fabAddMemories=view.findViewById(R.id.fab_create_memories);
        databaseHelper=new DatabaseHelper(getContext());
        arrayMemories.clear();
        // Every group whose date equals dateTaken adds all its paths, so two matching groups with
        // 3 and 2 images give five entries, in list order.
        for(int i=0;i<MainActivity.AllImagesList.size();i++){
            if(dateTaken.equals(MainActivity.AllImagesList.get(i).getDateTakenImage())){
                for(int j=0;j<MainActivity.AllImagesList.get(i).getAllimage().size();j++){
                    arrayMemories.add(MainActivity.AllImagesList.get(i).getAllimage().get(j));
                }
            }
        }
        // The header uses the first collected path, so at least one image must match the date, or
        // get(0) throws IndexOutOfBoundsException.
        Glide.with(getContext()).load(arrayMemories.get(0)).into(imageView);
        StaggeredGridLayoutManager gm=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, items are not moved between columns to fill gaps left by uneven
        // heights.
        gm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(gm);
        adapter=new CreateMemoriesAdapter(getContext(),arrayMemories);
        recyclerView.setAdapter(adapter);
        fabAddMemories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewMemoriesDialog();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both lookups rely on the tags used when these fragments were added; a different
                // tag makes findFragmentByTag return null.
                FragmentManager fm=((AppCompatActivity) getContext()).getSupportFragmentManager();
                fm.beginTransaction().remove(fm.findFragmentByTag("CreateMemoriesFragment")).commit();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Detaching and re-attaching in one transaction makes MainPhotoVideoFragment
                // recreate its view, so it is redrawn when this screen closes.
                ft.detach((fm.findFragmentByTag("MainPhotoVideoFragment")));
                ft.attach((fm.findFragmentByTag("MainPhotoVideoFragment")));
                ft.commit();

            }
        });
        return view;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Runs on every header scroll offset, applying the same collapsed-title colour each time.
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.parseColor("#8F9CA8"));
    }
    public void createNewMemoriesDialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_add_memories);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final EditText edtName=dialog.findViewById(R.id.edt_memory_title);
        Button btnOk=dialog.findViewById(R.id.button_ok);
        Button btnCancel=dialog.findViewById(R.id.button_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison is exact and case-sensitive against every stored "mname", so
                // "Trip" and "trip" both pass, and an empty name is accepted unless an empty name
                // is already stored.
                String name=edtName.getText().toString();
                boolean nameInUse=false;
                databaseHelper=new DatabaseHelper(getContext());;
                SQLiteDatabase sqLiteDatabase=databaseHelper.getReadableDatabase();
                Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM tblmemoriesimg", null);
                if(cursor.getCount()>0){
                    if (cursor.moveToFirst()) {
                        // check every stored memory name for a duplicate
                        while (cursor.isAfterLast() == false) {
                            try {
                                if (name.equals(cursor.getString(cursor.getColumnIndex("mname")))) {
                                    nameInUse = true;
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                            cursor.moveToNext();
                        }

                    }
                }
                cursor.close();
                sqLiteDatabase.close();
                if(nameInUse){
                    edtName.setError("Memory name already in use");
                }
                else{
                    // The dialog closes before the insert starts; a duplicate name keeps it open
                    // with the error shown on the field.
                    dialog.dismiss();
                    new CreateMemories(name).execute();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The dialog spans the full window width, and its height follows its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
    /**
     * Saves the collected images under one memory name: a spinner in onPreExecute, the inserts on
     * a background thread, then the spinner is closed and a toast shown one second later.
     */
    class CreateMemories extends AsyncTask<String,Integer,String>{
        ProgressDialog progressDialog;
        String name;
        public CreateMemories(String memoryName){
            name=memoryName;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // One insertMemoriesImage call per path, all with the same name, so three images give
            // three rows for the memory.
            for(int i=0;i<arrayMemories.size();i++){
                String file=arrayMemories.get(i);
                databaseHelper.insertMemoriesImage(name,file);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissing waits one second after the inserts finish, so the spinner stays visible
            // for at least that long.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A screen left during the delay has no context for the message; its spinner
                    // went with it.
                    if (!isAdded()) return;
                    // close the progress dialog after the delay
                    progressDialog.dismiss();
                    Toast.makeText(getContext(),name+" Memory Created", Toast.LENGTH_SHORT).show();
                }
            }, 1000);     // this will wait 1 second

        }
    }
}
