package com.telsaren.gallery.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.VideosAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.SelectClick;
import com.telsaren.gallery.model.Model_Videos;
import com.telsaren.gallery.utility.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The "Videos" tab: one card per video folder of MainActivity.ArrayListVideo. Selected folders can be deleted or
 * moved to the private folder with MainPhotoVideoFragment's video icons.
 */
public class VideoFragment extends Fragment {

    View view;
    VideosAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Static, so the value is shared by every instance. clearSelectedFolder resets it to 0.
     */
    public static int countSelectedVid;
    SelectClick selectClick;
    /**
     * Shared with the adapter as the checked-state map (folder index in MainActivity.ArrayListVideo -> selected).
     */
    Map<Integer, Boolean> check_state = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo, container, false);

        recyclerView = view.findViewById(R.id.rv_photos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The selection lives in check_state, which the adapter also clears on "BackManageExit".
        selectClick = new SelectClick() {
            @Override
            public void onClick(int pos, boolean b) {
            }
        };

        adapter = new VideosAdapter(getContext(), MainActivity.ArrayListVideo, selectClick, check_state);
        recyclerView.setAdapter(adapter);

        MainPhotoVideoFragment.mDeleteFolderVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete folder?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                        new FolderVideos(false).execute();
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

        MainPhotoVideoFragment.mPrivateFolderVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainPhotoVideoFragment.securityPwd != null) {
                    new FolderVideos(true).execute();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to save video in private, First set Security password.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            alertDialog.dismiss();
                            check_state.clear();
                            adapter.notifyDataSetChanged();
                            clearSelectedFolder();
                            ((OnFragmentChange) getActivity()).onFragmentChange(FragmentPosition.PRIVATE, null);
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        return view;
    }

    /**
     * Resets the selection header and hides the video folder icons.
     */
    public void clearSelectedFolder() {
        countSelectedVid = 0;
        MainPhotoVideoFragment.textViewTitleMain.setText("Gallery");
        MainPhotoVideoFragment.mPrivateFolderVideo.setVisibility(View.GONE);
        MainPhotoVideoFragment.mDeleteFolderVideo.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.myOnDestroy();
        }
    }

    /**
     * Deletes (or moves to the private folder) the videos of every selected folder, then rebuilds the home screen.
     */
    class FolderVideos extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        boolean toPrivate;
        ArrayList<Integer> selected = new ArrayList<>();

        FolderVideos(boolean toPrivate) {
            this.toPrivate = toPrivate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            for (Map.Entry<Integer, Boolean> entry : check_state.entrySet()) {
                if (entry.getValue()) {
                    selected.add(entry.getKey());
                    // The card's pager keeps the list it shows until the rebuild; the work below empties a copy.
                    Model_Videos folder = MainActivity.ArrayListVideo.get(entry.getKey());
                    folder.setAll_videopath(new ArrayList<>(folder.getAll_videopath()));
                }
            }
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            for (int pos : selected) {
                if (toPrivate) {
                    adapter.PrivateVideo(pos);
                } else {
                    adapter.DeleteMultipleVideo(pos);
                }
            }
            File fileRoot = new File(Environment.getExternalStorageDirectory().toString());
            new Util.ScanFilesAllVideo(getContext(), fileRoot, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    check_state.clear();
                    clearSelectedFolder();
                    adapter.notifyDataSetChanged();

                    Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.detach(frg);
                    ft.attach(frg);
                    ft.commit();
                }
            }, 1000);
        }
    }
}
