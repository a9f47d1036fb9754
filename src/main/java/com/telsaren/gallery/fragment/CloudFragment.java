/*
 * Shows images from a Drive folder in a three-column grid, always reading them from a local
 * download cache rather than from Drive directly. Sign-in state and the image list are static
 * fields on MainActivity, shared with other screens. onCreateView picks one of three states:
 * signed out shows the sign-in layout, signed in with ImageCloud set builds a Drive client and
 * connects, and signed in without it only lists what is already cached. The sign-in button asks
 * for an account if none is stored, then connects. onConnected finds or creates the folder,
 * downloads it into the cache, and refreshes the grid one second after the download reports
 * success.
 */
package com.telsaren.gallery.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.GoogleDriveImageAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.ModelDriveImage;
import com.telsaren.gallery.utility.DownloadFileFromDrive;
import com.telsaren.gallery.utility.FindorCreateFolder;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;

import java.io.File;

public class CloudFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Request codes let onActivityResult tell the account picker's result from the
     * connection-resolution result; they only need to differ from each other.
     */
    private static final int REQ_ACCPICK = 0x79;
    private static final int REQ_CONNECT = 0xD4;
    TextView textViewTitle;
    Button btnGoogleSignIn;
    RecyclerView recyclerView;
    RecyclerClick mClick;
    GoogleDriveImageAdapter adapter;
    LinearLayout layoutCloud;
    /**
     * Set only by the FindorCreateFolder callback in onConnected, and handed by
     * getAllDownloadDriveImage to the downloader, so a download never starts before the folder is
     * known.
     */
    private DriveId Folderid = null;
    /**
     * Becomes true when onConnected finds the cache empty and skips creating the adapter; the
     * download callback then builds the adapter instead of calling notifyDataSetChanged on a null
     * one.
     */
    boolean isNotNull = false;
    ProgressDialog pdDriveUpload;
    /**
     * Null until initConnectionDrive succeeds; every successful call replaces it with a new,
     * unconnected client.
     */
    private GoogleApiClient mGAC;
    OnFragmentChange fragmentChange;

    public CloudFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu drops items added by the activity or earlier fragments, so this screen
        // shows no option items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        LayoutInflater inflator = LayoutInflater.from(getActivity());
        View view1 = inflator.inflate(R.layout.custom_actionbar, null);

        textViewTitle = view1.findViewById(R.id.txt_title_ac);
        textViewTitle.setText("Cloud");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view1);
        // Only the title of the shared custom action bar is wanted here, so its other two sections
        // are hidden.
        view1.findViewById(R.id.layout).setVisibility(View.GONE);
        view1.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recyclerView = view.findViewById(R.id.rv_cloud_photos);
        btnGoogleSignIn = view.findViewById(R.id.btn_google_signin);
        layoutCloud = view.findViewById(R.id.layout_cloud);
        //add grid layout
        GridLayoutManager gm = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gm);
        // The clicked position is passed under "position" to the host, indexing into
        // MainActivity.DriveImgsArrayList, the list the adapter is built from.
        mClick = new RecyclerClick() {
            @Override
            public void onClick(int pos) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", pos);
                fragmentChange.onFragmentChange(FragmentPosition.FULL_VIEW_CLOUD, bundle);
            }
        };
        if (MainActivity.IsSignIn) {
            if (MainActivity.ImageCloud) {
                layoutCloud.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // True only when a username is stored and the client builds; GoogleDriveSignIn
                // then builds another client and connects, so results arrive in onConnected or the
                // failure listener.
                if (initConnectionDrive()) {
                    GoogleDriveSignIn();
                }
            } else {
                layoutCloud.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // No Drive connection on this path: the grid shows only files already downloaded
                // into the cache.
                RetrieveGoogleDrivePhotos();
                adapter = new GoogleDriveImageAdapter(getContext(), MainActivity.DriveImgsArrayList,mClick);
                recyclerView.setAdapter(adapter);
            }
        } else {
            layoutCloud.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        btnGoogleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleDriveSignIn();
            }
        });
        return view;
    }

    /**
     * Offline shows a toast and stops. With a stored account the client is rebuilt and connected.
     * With none, the account picker opens, limited to "com.google" accounts, and its result comes
     * back as REQ_ACCPICK.
     */
    public void GoogleDriveSignIn() {
        if (Util.isOnline(getContext())) {
            if (initConnectionDrive()) {
                if (mGAC != null) {
                    if (initConnectionDrive()) {  //connect with drive for show list
                        mGAC.connect();
                    } else {
                        Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else { //no stored account yet, let the user choose one
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                startActivityForResult(intent, REQ_ACCPICK);
            }
        } else {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        switch (request) {
            case REQ_ACCPICK:
                // A cancelled picker returns no account name, so nothing is stored and the sign-in
                // UI is unchanged.
                if ((data != null) && (data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null)) {
                    PrefFavourite.storeUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                    Toast.makeText(getContext(), "Sign In successfully", Toast.LENGTH_SHORT).show();
                    MainActivity.IsSignIn = true;
                    MainActivity.nav_login.setTitle("Sign Out");
                    MainActivity.textViewUname.setText(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                }
                // Runs after the picker whether or not a name came back, so a previously stored
                // account still connects after a cancel.
                if (initConnectionDrive()) { //only connect when an account is stored
                    if (mGAC != null) {
                        mGAC.connect();//connect with drive for show list
                    }
                }
                break;
            case REQ_CONNECT:
                // The user has resolved the earlier failure, so the existing client retries; any
                // other result is only logged.
                if (result == Activity.RESULT_OK) {
                    if (mGAC != null) {
                        mGAC.connect();//connect with drive
                    }
                } else {
                    Log.e("GoogleDriveActivity", "not connect");
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The client is dropped when the screen pauses; the next connection comes from
        // onCreateView or the sign-in button.
        if ((mGAC != null) && mGAC.isConnected()) {
            mGAC.disconnect();
        }
    }

    /**
     * Builds, but does not connect, a client with file and app-folder scopes for the stored
     * account. Returns false when no username is stored or the builder throws, so callers use it
     * as a guard before connect.
     */
    private boolean initConnectionDrive() {
        if (PrefFavourite.getmUsername(getContext()) != null) {
            try {
                mGAC = new GoogleApiClient.Builder(getContext())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult result) {
                                // Only failures with a resolution start the resolution screen;
                                // others end here with nothing shown to the user.
                                if ((result != null) && result.hasResolution()) {
                                    try {
                                        result.startResolutionForResult(getActivity(), REQ_CONNECT);
                                    } catch (Exception e) {
                                        Log.e("GoogleDriveActivity", e.getMessage());
                                    }
                                }
                            }
                        })
                        .setAccountName(PrefFavourite.getmUsername(getContext()))
                        .build();
                return true;
            } catch (Exception e) {
                Log.e("GoogleDrvieerror", e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        layoutCloud.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The folder lookup runs asynchronously; the download starts only from its callback, and
        // only when it returns a folder.
        FindorCreateFolder findFolder = new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {
            @Override
            public void onSuccess(DriveId driveId) {
                if (driveId != null) {
                    Folderid = driveId;
                    getAllDownloadDriveImage(); //save all images in our local device
                }
            }
        });
        findFolder.execute();
        // Runs at once on the current cache, so previously downloaded images show while the new
        // download is still in progress.
        RetrieveGoogleDrivePhotos();  //get all images
        if ((MainActivity.DriveImgsArrayList == null) || (MainActivity.DriveImgsArrayList.size() == 0)) {
            isNotNull = true;
        } else {
            //set images info our adapter and set recyclerview
            adapter = new GoogleDriveImageAdapter(getContext(), MainActivity.DriveImgsArrayList, mClick);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public void getAllDownloadDriveImage() {
        // onStart shows a spinner the user cannot cancel; onSuccess waits one second, then reloads
        // the cache and updates the grid.
        DownloadFileFromDrive downloadFile = new DownloadFileFromDrive(getContext(), mGAC, Folderid, new DownloadFileFromDrive.Callback() {

            @Override
            public void onStart() {
                pdDriveUpload = new ProgressDialog(getContext());
                pdDriveUpload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdDriveUpload.setCancelable(false);
                pdDriveUpload.setCanceledOnTouchOutside(false);
                pdDriveUpload.setMessage("please wait.");
                pdDriveUpload.show();
            }

            @Override
            public void onSuccess(boolean isComplete) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // close the progress dialog after the delay
                        pdDriveUpload.dismiss();
                        RetrieveGoogleDrivePhotos();  //get all images from storage
                        if ((MainActivity.DriveImgsArrayList != null) && (MainActivity.DriveImgsArrayList.size() != 0)) {
                            // Picks whether the adapter still has to be built (the cache was empty
                            // at connection time) or already exists and only needs a refresh.
                            if (isNotNull) {  // adapter not created yet
                                //set images info our adapter and set recyclerview
                                adapter = new GoogleDriveImageAdapter(getContext(), MainActivity.DriveImgsArrayList, mClick);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                }, 1000);     // this will wait 1 second

            }
        });
        downloadFile.execute();
    }

    /**
     * Clears the shared list in place, then adds one model per entry of <cache>/Download/, in the
     * order listFiles gives. If the directory is absent, the list stays empty. Entries are not
     * filtered by type.
     */
    public void RetrieveGoogleDrivePhotos() {
        //get all images from cache directory and save mainactivity list
        String targetPath = DownloadFileFromDrive.getCacheDir(getContext()).getAbsolutePath() + "/Download/";
        File targetDirectory = new File(targetPath);
        MainActivity.DriveImgsArrayList.clear();
        if (targetDirectory.isDirectory()) {
            File[] allImageFiles = targetDirectory.listFiles();
            for (int i = 0; i < allImageFiles.length; i++) {
                ModelDriveImage model = new ModelDriveImage();
                model.setBitmapImagePath(allImageFiles[i].getAbsolutePath());
                MainActivity.DriveImgsArrayList.add(model);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {

            // The host activity must implement OnFragmentChange; any other activity makes this
            // cast throw ClassCastException.
            fragmentChange = (OnFragmentChange) context;
        }
    }
}
