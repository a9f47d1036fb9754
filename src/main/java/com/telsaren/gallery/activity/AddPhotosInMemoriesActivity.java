/*
 * Lets the user tick images from MainActivity.AllImages in a 4-column grid and saves the ticked
 * paths into a memory through DatabaseHelper. The adapter reports each tick or untick through
 * photosClick, which keeps aryListSelectedData in step. The check_state map and the title view are
 * handed to the adapter as well. The "action" extra picks what Done does: "create" asks for a name
 * and runs CreateMemories, and "edit" runs AddRemoveFromMemories against the "memory_name" extra.
 * Both tasks write on a background thread, then wait one second and close the screen with
 * RESULT_OK.
 */
package com.telsaren.gallery.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsaren.gallery.R;
import com.telsaren.gallery.adapter.AddMemoryAdapter;
import com.telsaren.gallery.methods.SelectedPhotosClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddPhotosInMemoriesActivity extends AppCompatActivity {

    AddMemoryAdapter addMemoryAdapter;

    DatabaseHelper databaseHelper;

    public static TextView textViewTitle1;

    /**
     * Static counter that outlives the activity; it is reset when the picker opens and in
     * onBackPressed.
     */
    public static int AllPicCnt = 0;
    /**
     * Per-item check flags shared with AddMemoryAdapter; they are emptied only after an edit has
     * finished saving.
     */
    Map<String, Boolean> check_state = new HashMap<>();

    /**
     * Paths ticked so far, in tick order, and the only input read by both save tasks; it is filled
     * on the UI thread and read from a worker thread once Done is tapped.
     */
    ArrayList<String> aryListSelectedData = new ArrayList<>();
    /**
     * Both come from the launching intent in onCreate. Done does something only when action is
     * "create" or "edit", and MemoryName is used only on the edit path.
     */
    String action = "", MemoryName = "";
    SelectedPhotosClick photosClick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_memories);

        RecyclerView rvAllImages = findViewById(R.id.rv_add_memory);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Clear Full Screen


        Toolbar toolbar1 = findViewById(R.id.toolbar1);

        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        View av = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        textViewTitle1 = av.findViewById(R.id.txt_title_ac);
        textViewTitle1.setVisibility(View.VISIBLE);
        textViewTitle1.setText("Select Items");
        AllPicCnt = 0;


        LinearLayout mBackArrow = av.findViewById(R.id.layout);
        mBackArrow.setVisibility(View.GONE);
        LinearLayout mCheckAll = av.findViewById(R.id.layout_multiselect_img);
        mCheckAll.setVisibility(View.VISIBLE);
        TextView txtDone = av.findViewById(R.id.txtDone);
        txtDone.setVisibility(View.VISIBLE);

        getSupportActionBar().setCustomView(av);

        // Runs before the adapter below is built from MainActivity.AllImages.
        Util.GetAllImagesScanne(this);

        databaseHelper = new DatabaseHelper(this);

        action = getIntent().getStringExtra("action");
        MemoryName = getIntent().getStringExtra("memory_name");

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(AddPhotosInMemoriesActivity.this, 4, GridLayoutManager.VERTICAL, false);
        rvAllImages.setLayoutManager(gridLayoutManager);

        // A checked path is appended and an unchecked one is removed by value, so the list never
        // depends on adapter positions.
        photosClick = new SelectedPhotosClick() {
            @Override
            public void onClick(String path, boolean checkedItem) {
                if (checkedItem) {
                    aryListSelectedData.add(path);
                } else {
                    for (int i = 0; i < aryListSelectedData.size(); i++) {
                        if (aryListSelectedData.get(i).equals(path)) {
                            aryListSelectedData.remove(i);
                        }
                    }
                }

            }
        };

        // The adapter receives the shared check map, the title view and the click callback, so the
        // selection itself lives in this activity.
        addMemoryAdapter = new AddMemoryAdapter(AddPhotosInMemoriesActivity.this, MainActivity.AllImages, check_state, textViewTitle1, photosClick);

        rvAllImages.setAdapter(addMemoryAdapter);


        // An item takes one of the 4 columns and a header takes all 4, filling a row. Any other
        // type gets a span of 0.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                switch (addMemoryAdapter.getItemViewType(position)) {
                    case AddMemoryAdapter.TYPE_ITEM1:
                        return 1;
                    case AddMemoryAdapter.TYPE_HEADER1:
                        return gridLayoutManager.getSpanCount();
                    default:
                        return 0;
                }
            }
        });


        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "create" needs at least one pick before the name dialog opens. "edit" saves
                // whatever is selected, even nothing, and then closes.
                if (action.equals("create")) {
                    if (aryListSelectedData.size() != 0) {

                        createNewMemoriesDialog();
                    } else {
                        Toast.makeText(AddPhotosInMemoriesActivity.this, "Please select image(s).", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (action.equals("edit")) {
                        new AddRemoveFromMemories().execute();
                    }
                }

            }
        });

    }


    /**
     * Asks for the memory name. OK closes the dialog first and then starts CreateMemories with the
     * text as typed; the name is not checked. Cancel or a touch outside drops the request and
     * leaves the selection as it is.
     */
    public void createNewMemoriesDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_memories);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final EditText edtName = dialog.findViewById(R.id.edt_memory_title);
        final Button button_ok = dialog.findViewById(R.id.button_ok);
        final Button button_cancel = dialog.findViewById(R.id.button_cancel);

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String name = edtName.getText().toString();

                new CreateMemories(name).execute();

            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });


        //for set full window width
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        dialog.show();
    }


    /**
     * Inserts the selected paths under one memory name off the UI thread, with a spinner shown
     * while it runs.
     */
    class CreateMemories extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;
        String name;

        public CreateMemories(String name) {

            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(AddPhotosInMemoriesActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            // One insertMemoriesImage call per selected path, in the order the paths were ticked.
            for (int i = 0; i < aryListSelectedData.size(); i++) {

                String path = aryListSelectedData.get(i);
                databaseHelper.insertMemoriesImage(name, path);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The one-second delay keeps the spinner up briefly. After it, the name is confirmed
            // in a toast and success is returned to the caller before the activity finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(AddPhotosInMemoriesActivity.this, name + " Memory Created", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK,new Intent());
                    finish();
                }
            }, 1000);


        }
    }


    /**
     * Serves the edit action: it only adds the selected paths to MemoryName through
     * addPhotosFromMemories, and nothing here deletes rows.
     */
    class AddRemoveFromMemories extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(AddPhotosInMemoriesActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            addPhotosFromMemories();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // The check flags are cleared only here, after the edit has been saved.
                    check_state.clear();
                    setResult(RESULT_OK,new Intent());
                    finish();
                }
            }, 1000);
        }
    }


    /**
     * Runs on the AsyncTask worker thread. It builds a fresh DatabaseHelper for each path and
     * inserts that path under MemoryName.
     */
    public void addPhotosFromMemories() {

        for (int i = 0; i < aryListSelectedData.size(); i++) {

            String path = aryListSelectedData.get(i);
            databaseHelper = new DatabaseHelper(AddPhotosInMemoriesActivity.this);
            databaseHelper.insertMemoriesImage(MemoryName, path);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AllPicCnt = 0;
        finish();
    }
}
