/*
 * Shows one album from the shared MainActivity.AryAll list as a photo grid, and runs actions on
 * the checked photos: delete, copy, move, share, hide into an encrypted vault, and upload to
 * Google Drive. The selection lives in check_state, keyed by each photo's index in the album's
 * list, and the adapter is given the same map, so both read one selection. The PhotoSelection
 * receiver shows or hides the toolbar icons when the selection starts or ends. Delete and hide
 * change files, then start a media scan through ScanFilesAll; when the scan ends, the album list
 * is rebuilt and findAlbum finds this album again by its name. Drive upload needs a stored account
 * name: initConnectionDrive builds the client, connect() leads to onConnected, and the account
 * picker fills in a missing name. A pinch on the grid changes the column count between 2 and 5 and
 * stores it with the matching thumbnail size.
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.FolderAllPhotosAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.GetAllImg;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.Encryptor;
import com.telsaren.gallery.utility.FindorCreateFolder;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.UploadFileDrive;
import com.telsaren.gallery.utility.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ConnectionCallbacks so that the Drive client built in initConnectionDrive reports
 * back to onConnected here.
 */
public class AllPhotosFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Static thumbnail sizes in pixels, shared by every instance: valueInPixel is the size for the
     * current column count, and the numbered ones hold the size for 2, 3, 4 and 5 columns.
     */
    public static int valueInPixel;
    public static int valueInPixel2;
    public static int valueInPixel3;
    public static int valueInPixel4;
    public static int valueInPixel5;
    /**
     * Request codes that onActivityResult uses to tell the account picker's result from the result
     * of a Drive connection resolution.
     */
    private final static int REQ_ACCPICK = 121;
    private final static int REQ_CONNECT = 212;
    OnFragmentChange fragmentChange;
    FolderAllPhotosAdapter adapter;
    /**
     * Maps a photo's index in the album's list to whether it is checked; a missing key counts as
     * unchecked. The adapter gets this same map, so clearing it here also clears the grid's
     * checks.
     */
    Map<Integer, Boolean> check_state = new HashMap<>();
    // The photos privateImage hid, taken off the grid's list on the main thread.
    ArrayList<GetAllImg> hiddenImages = new ArrayList<>();
    /**
     * Whether the select-all toggle is on; getCheckAllImage flips it, and a "deleteIntent"
     * broadcast turns it off.
     */
    final boolean[] IsAllChecked = {false};
    TextView textViewTitlePhoto;
    ImageView mDeleteImg, mCopyImg, mCheckImg;
    /**
     * The count shown in the title after select-all, which is the album's full photo count.
     */
    int countt = 0;
    ProgressDialog pdDriveUpload;
    private GoogleApiClient mGAC;
    /**
     * Drive folder id, written by each FindorCreateFolder callback and read by
     * uploadGoogleDriveImage at the moment it is called, so all uploads share the last value set.
     */
    private DriveId Folderid = null;
    PhotoSelection photoSelection;
    RecyclerClick rClick;
    /**
     * int_position is the album's index in MainActivity.AryAll and can be changed by findAlbum
     * after a rescan; imagePosition is the photo the grid first scrolls to.
     */
    int int_position, imagePosition;
    /**
     * The album's name, used to find the album again after a rescan reorders the list; it is set
     * only while still null, so a recreated view keeps the first name.
     */
    String folderName;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    DatabaseHelper databaseHelper;
    /**
     * The number of grid columns: 3 by default, replaced by the stored value, and kept between 2
     * and 5 by the pinch listener.
     */
    int SpanCount = 3;
    PrefFavourite favourite;
    /**
     * The stored favourite paths, read once when the view is created; delete and hide use it to
     * drop a removed photo from the favourites.
     */
    List<String> mList;
    ScaleGestureDetector gestureDetector;
    /**
     * Set on every scale step and read when the gesture ends, so only the direction of the last
     * step counts.
     */
    boolean isZoom = false;
    LinearLayout ads_container;

    /**
     * Options-menu callbacks run only for a fragment that asks for a menu; onCreate asks again.
     */
    public AllPhotosFragment() {
        // Required empty public constructor
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /*---------------------- options menu -----------------------*/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by the activity or an earlier screen, so only this screen's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.photo_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Besides inflating the grid, this sets up the custom action bar, the ad, the stored
        // column count, the Drive client, the receivers and the adapter, in that order.
        View v = inflater.inflate(R.layout.all_photo_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        // The custom bar holds the title and the delete, copy and check icons; its multi-select
        // strip is shown in place of the default layout.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        textViewTitlePhoto = view.findViewById(R.id.txt_title_ac);
        textViewTitlePhoto.setTextSize(15);
        mDeleteImg = view.findViewById(R.id.img_delete);
        mCopyImg = view.findViewById(R.id.img_copy);
        mCheckImg = view.findViewById(R.id.img_check);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view);
        view.findViewById(R.id.layout).setVisibility(View.GONE);
        view.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);
        // Leaves fullscreen mode so the action bar set up above is visible.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ads_container = v.findViewById(R.id.native_ad_container);
        // The ad is requested only when online; otherwise the container is made invisible and
        // still keeps its space.
        if (Util.isOnline(getContext()))
            refreshAd();
        else
            ads_container.setVisibility(View.INVISIBLE);
        // Fed from the RecyclerView's touch listener below; MyOnScaleGestureListener turns a pinch
        // into a change in column count.
        gestureDetector = new ScaleGestureDetector(getContext(), new MyOnScaleGestureListener());
        // size3 goes with the default of 3 columns, so it is also the height stored on the first
        // run.
        valueInPixel = (int) getResources().getDimension(R.dimen.imageview_size3);
        valueInPixel4 = (int) getResources().getDimension(R.dimen.imageview_size4);
        valueInPixel3 = (int) getResources().getDimension(R.dimen.imageview_size3);
        valueInPixel5 = (int) getResources().getDimension(R.dimen.imageview_size5);
        valueInPixel2 = (int) getResources().getDimension(R.dimen.imageview_size2);
        favourite = new PrefFavourite();
        mList = favourite.getPath(getContext());
        // A stored count of 0 means nothing was stored yet: the default 3 and its thumbnail height
        // are saved. Otherwise the stored count, say 4, replaces the default before the layout
        // manager is built.
        if (favourite.getSpanCount(getContext()) == 0) {
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(valueInPixel, getContext());
        } else SpanCount = favourite.getSpanCount(getContext());

        // With a stored account, the client is built and signIn builds it again without opening
        // the picker, because initConnectionDrive returns true there. The client is not connected
        // until the Drive menu item is used.
        if (initConnectionDrive()) {
            signIn();
        }
        databaseHelper = new DatabaseHelper(getContext());
        photoSelection = new PhotoSelection();
        // One receiver serves all three actions: two come through LocalBroadcastManager,
        // "countAllIntent" through the context. onDestroy removes it from both.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(photoSelection, new IntentFilter("deleteIntent"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(photoSelection, new IntentFilter("onClickIntent"));
        getContext().registerReceiver(photoSelection, new IntentFilter("countAllIntent"));


        recyclerView = v.findViewById(R.id.rv_photos);
        Bundle bundle = getArguments();
        // Both values come from the arguments, which must be set, or getInt is called on null; a
        // missing key reads as 0.
        int_position = bundle.getInt("position");
        imagePosition = bundle.getInt("position_image");
        if (folderName == null) {
            folderName = MainActivity.AryAll.get(int_position).getStr_folder();
        }

        // Returning false lets the RecyclerView still scroll and handle taps; the detector only
        // watches the events.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Any exception from the lookup is printed and the title is left as it is.
        try {

            textViewTitlePhoto.setText(MainActivity.AryAll.get(int_position).getStr_folder());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tap on a photo opens the full view, passing the album index and the photo's index in
        // that album.
        rClick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                android.os.Bundle arguments = new android.os.Bundle();
                arguments.putInt("position", int_position);
                arguments.putInt("pos", position);
                fragmentChange.onFragmentChange(FragmentPosition.FULL_VIEW_PHOTOS, arguments);
            }
        };
        gridLayoutManager = new GridLayoutManager(getContext(), SpanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter gets the whole album list with the index, the shared selection map and the
        // title view.
        adapter = new FolderAllPhotosAdapter(getActivity(), MainActivity.AryAll, int_position, rClick, check_state, textViewTitlePhoto);
        recyclerView.setAdapter(adapter);
        // Scrolls to the photo index given by the caller, for instance one coming back from the
        // full view.
        recyclerView.scrollToPosition(imagePosition);
        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms before the delete; OK starts MultipleDeleteImage, which deletes the
                // files in its onPreExecute on the main thread.
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete the selected image?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        new MultipleDeleteImage().execute();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });
        mCheckImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCheckAllImage();
            }
        });
        mCopyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyMultipleImage();

            }
        });
        return v;
    }

    /**
     * Builds a Drive client for the stored account name and returns true, without connecting; a
     * null or empty name returns false and leaves mGAC as it was. Each call replaces mGAC with a
     * new client. A failed connection that has a resolution is sent on with REQ_CONNECT, and
     * onActivityResult connects again after it.
     */
    private boolean initConnectionDrive() {
        if (favourite.getmUsername(getContext()) != null) {
            if (favourite.getmUsername(getContext()).length() != 0) {
                try {
                    mGAC = new GoogleApiClient.Builder(getContext())
                            .addApi(Drive.API)
                            .addScope(Drive.SCOPE_FILE)
                            .addScope(Drive.SCOPE_APPFOLDER)
                            .addConnectionCallbacks(AllPhotosFragment.this)
                            .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                    if (connectionResult != null) {
                                        if (connectionResult.hasResolution()) {
                                            try {
                                                connectionResult.startResolutionForResult(getActivity(), REQ_CONNECT);
                                            } catch (Exception e) {
                                                Log.e("GoogleDriveActivity", e.getMessage());
                                            }
                                        }
                                    }
                                }
                            })
                            .setAccountName(favourite.getmUsername(getContext()))
                            .build();
                    return true;
                } catch (Exception ex) {
                    Log.e("GoogleDrvieerror", ex.getMessage());
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Opens the account picker only when online and no client could be built from a stored name;
     * the picked name arrives in onActivityResult under REQ_ACCPICK. The picker lists only
     * "com.google" accounts and always asks.
     */
    public void signIn() {
        if (Util.isOnline(getContext())) {
            if (!initConnectionDrive()) {
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                startActivityForResult(intent, REQ_ACCPICK);
            }
        } else {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Gathers the checked paths in index order, clears the selection and opens the file explorer
     * in "copy" mode. Unlike moveMultipleImage, this opens the explorer even when nothing is
     * checked, with an empty list.
     */
    public void CopyMultipleImage() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < MainActivity.AryAll.get(int_position).getTest_all_imgpath().size(); i++) {
            // containsKey comes first because get on a missing key returns null, and unboxing that
            // null into boolean would throw.
            if (check_state.containsKey(i)) {
                boolean isTrue = check_state.get(i);
                if (isTrue) {
                    String str_path = MainActivity.AryAll.get(int_position)
                            .getTest_all_imgpath().get(i).getStr_path();
                    arrayList.add(str_path);
                }
            }
        }
        // The paths are already in arrayList, so the selection can be cleared before the screen
        // changes.
        clearSelectedImage();
        Bundle args = new Bundle();
        args.putStringArrayList("copyimg", arrayList);
        args.putString("isFrom", "copy");
        args.putString("isCat", "photo");
        fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, args);

    }

    /**
     * Runs once connect() succeeds. With nothing checked it offers to upload the whole album;
     * otherwise it uploads the checked photos. A new spinner is made on each connection.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("GoogleDriveActivity", "....connection..........");
        pdDriveUpload = new ProgressDialog(getContext());
        pdDriveUpload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdDriveUpload.setCanceledOnTouchOutside(false);
        pdDriveUpload.setMessage("upload start");
        // Zero exactly when no index is checked, which is all this test relies on.
        if (totalSelectedImage() == 0) {
            final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setMessage("You want to save to drive all image of folder?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    pdDriveUpload.show();
                    uploadFolder();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            pdDriveUpload.show();
            uploadMultipleImage();
        }
    }

    /**
     * Starts one FindorCreateFolder task for each photo in the album; each success stores the
     * folder id and uploads that photo. The spinner is closed after one second, whether or not the
     * uploads have ended; each upload reports its result by a toast.
     */
    public void uploadFolder() {
        for (int i = 0; i < MainActivity.AryAll.get(int_position).getTest_all_imgpath().size(); i++) {
            final String uploadImage = MainActivity.AryAll.get(int_position).getTest_all_imgpath().get(i).getStr_path();

            new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {
                @Override
                public void onSuccess(final DriveId driveId) {
                    if (driveId != null) {
                        Folderid = driveId;
                        uploadGoogleDriveImage(uploadImage);
                    }
                }
            }).execute();
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                pdDriveUpload.dismiss();
            }
        }, 1000);

    }

    /**
     * Same as uploadFolder, but only for checked indexes; the selection is cleared along with the
     * spinner after one second, so the paths must be read before then, which the loop does.
     */
    public void uploadMultipleImage() {

        for (int i = 0; i < MainActivity.AryAll.get(int_position).getTest_all_imgpath().size(); i++) {
            if (check_state.containsKey(i)) {
                boolean isTrue = check_state.get(i);
                if (isTrue) {
                    final String uploadImage = MainActivity.AryAll.get(int_position).getTest_all_imgpath().get(i).getStr_path();
                    new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {
                        @Override
                        public void onSuccess(final DriveId driveId) {
                            if (driveId != null) {
                                Folderid = driveId;
                                uploadGoogleDriveImage(uploadImage);
                            }
                        }
                    }).execute();
                }
            }
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                pdDriveUpload.dismiss();
                clearSelectedImage();
            }
        }, 1000);
    }

    /**
     * Uploads one file into the Folderid held at the time of the call; the callback shows a toast
     * for each file, success or failure.
     */
    public void uploadGoogleDriveImage(final String uploadImage) {
        File uploadImgFile = new File(uploadImage);
        new UploadFileDrive(mGAC, getContext(), Folderid, uploadImgFile, new UploadFileDrive.Callback() {
            @Override
            public void onUploadStart() {
                Log.e("uploadstart", "uploadstart" + uploadImage);
            }

            @Override
            public void onUploadComplete(boolean isComplete) {
                if (isComplete) {
                    Toast.makeText(getContext(), "Successfully Save in Google Drive", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getContext(), "Please try again... ", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Ends selection mode: empties the shared map, sends "longPress" "false" as a context
     * broadcast, redraws the grid, hides the three icons and puts the album name back in the
     * title.
     */
    public void clearSelectedImage() {
        check_state.clear();
        getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));
        adapter.notifyDataSetChanged();
        mDeleteImg.setVisibility(View.GONE);
        mCheckImg.setVisibility(View.GONE);
        mCopyImg.setVisibility(View.GONE);
        textViewTitlePhoto.setText(MainActivity.AryAll.get(int_position).getStr_folder());
    }

    /**
     * Walks from the last index to the first, so removing index i does not move the indexes still
     * to be checked. Example: with 5 photos and indexes 1 and 3 checked, 3 is removed first, and
     * index 1 still names the same photo. A file that fails to delete stays in the list.
     */
    public void DeleteMultipleImage() {
        for (int i = MainActivity.AryAll.get(int_position).getTest_all_imgpath().size() - 1; i >= 0; i--) {
            if (check_state.containsKey(i)) {
                boolean isTrue = check_state.get(i);
                if (isTrue) {
                    String str_path = MainActivity.AryAll.get(int_position).getTest_all_imgpath().get(i).getStr_path();
                    final File file = new File(str_path);
                    if (file.exists()) {
                        boolean isDeleted = file.delete();
                        if (isDeleted == true) {
                            Util.deleteFileFromMediaStore(getContext().getContentResolver(), file);
                            // Takes the photo off the album's list only after the file is gone;
                            // the returned path is not used.
                            MainActivity.AryAll.get(int_position).getTest_all_imgpath().remove(i).getStr_path();
                            // Compares against the paths read when the view was created; a match
                            // is removed from the stored favourites, and mList itself is left as
                            // it is.
                            if (mList != null && mList.size() != 0) {
                                for (String strPath : mList) {
                                    if (strPath.equals(str_path)) {
                                        PrefFavourite prefFavourite = new PrefFavourite();
                                        prefFavourite.removeImagePath(getContext(), str_path);
                                    }
                                }
                            }
                        } else {
                            Log.e("-->", "file not Deleted :");
                        }
                        // Runs for every checked file that existed, whether or not the delete
                        // worked.
                        new MyMediaScannerConnectionClient(getContext(), file, "");
                    }
                }
            }
        }
    }

    /**
     * Toggles select-all. When it is on, each checked entry is set to false, and the icons are
     * hidden and "longPress" "false" is sent once for each such entry. When it is off, every index
     * is marked true, so a 7-photo album shows "7 Selected".
     */
    public void getCheckAllImage() {
        if (IsAllChecked[0] == true) {
            for (int i = 0; i < MainActivity.AryAll.get(int_position).getTest_all_imgpath().size(); i++) {
                if (check_state.containsKey(i)) {
                    boolean isTrue = check_state.get(i);
                    if (isTrue) {
                        check_state.put(i, false);
                        mDeleteImg.setVisibility(View.GONE);
                        mCheckImg.setVisibility(View.GONE);
                        mCopyImg.setVisibility(View.GONE);
                        getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));
                    }
                }
            }
            textViewTitlePhoto.setText(MainActivity.AryAll.get(int_position).getStr_folder());
            mCheckImg.setImageResource(R.drawable.ic_unchecked);
            IsAllChecked[0] = false;
        } else {
            for (int i = 0; i < MainActivity.AryAll.get(int_position).getTest_all_imgpath().size(); i++) {
                check_state.put(i, true);
            }
            countt = MainActivity.AryAll.get(int_position).getTest_all_imgpath().size();
            textViewTitlePhoto.setText(countt + " Selected");
            mCheckImg.setImageResource(R.drawable.ic_check);
            IsAllChecked[0] = true;
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Drive: with a client already built, a new one is built for the stored account and connected,
     * which leads to onConnected; with none, signIn runs. Hide needs a security password set
     * first, else a dialog offers to go to the private screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_drive:
                if (Util.isOnline(getContext())) {
                    if (mGAC != null) {
                        // initConnectionDrive replaces mGAC, so connect() is called on the newly
                        // built client.
                        boolean isDriveReady = initConnectionDrive();
                        if (isDriveReady == true)
                            mGAC.connect();
                        else {
                            Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                        }
                    } else
                        signIn();
                } else {
                    Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_move:
                moveMultipleImage();
                return true;
            case R.id.action_private:
                // Hiding is allowed only once MainPhotoVideoFragment.securityPwd is set, and only
                // with at least one photo checked.
                if (MainPhotoVideoFragment.securityPwd != null) {
                    if (totalSelectedImage() == 0) {
                        Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
                    } else {
                        new MultipleSavePrivateImage().execute();
                    }

                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            clearSelectedImage();
                            fragmentChange.onFragmentChange(FragmentPosition.PRIVATE, null);
                        }
                    });
                    alertDialog.show();
                }
                return true;
            case R.id.action_share:
                getShareMultipleImage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * REQ_ACCPICK stores the picked account name, if the picker returned one, then builds and
     * connects; when the picker is cancelled, a name stored earlier is still used. REQ_CONNECT
     * connects again only when the resolution succeeded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ACCPICK:
                if (data != null) {
                    if (data.getStringExtra("authAccount") != null)
                        favourite.storeUsername(getContext(), data.getStringExtra("authAccount"));
                }

                boolean connect = initConnectionDrive();

                if (connect == true) {
                    if (mGAC != null) {
                        mGAC.connect();
                    }
                }

                break;
            case REQ_CONNECT:
                if (resultCode == Activity.RESULT_OK) {
                    if (mGAC != null)
                        mGAC.connect();
                } else {
                    Log.e("GoogleDriveActivity", "not connect");
                }
                break;
        }
    }

    /**
     * Returns one more than the highest checked index, not the count. Example: only index 4
     * checked gives 5, and indexes 0 and 1 checked give 2. With nothing checked it returns 0, and
     * callers here only compare it with 0.
     */
    public int totalSelectedImage() {
        int size = 0;
        for (int i = 0; i < MainActivity.AryAll.get(int_position).getTest_all_imgpath().size(); i++) {
            if (check_state.containsKey(i)) {
                boolean isTrue = check_state.get(i);
                if (isTrue) {
                    size = i + 1;
                }
            }
        }
        return size;
    }

    /**
     * Builds a FileProvider URI for each checked file and sends them in one ACTION_SEND_MULTIPLE
     * intent. The authority is the package name plus a fixed suffix, and it must match a
     * FileProvider declared for the app, or getUriForFile throws.
     */
    public void getShareMultipleImage() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < MainActivity.AryAll.get(int_position).getTest_all_imgpath().size(); i++) {
            if (check_state.containsKey(i)) {
                boolean isTrue = check_state.get(i);
                if (isTrue) {
                    String str_image_path = MainActivity.AryAll.get(int_position).getTest_all_imgpath().get(i).getStr_path();
                    File file = new File(str_image_path);
                    uris.add(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", file));

                }
            }
        }
        // With nothing checked, only a toast is shown and no chooser opens.
        if (uris.size() != 0) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(shareIntent);
        } else
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
    }

    /**
     * Walks backwards for the same reason as DeleteMultipleImage and takes each checked photo off
     * the album's list at once; the files are not touched here. The explorer gets the paths in
     * reverse index order, in "move" mode.
     */
    public void moveMultipleImage() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = MainActivity.AryAll.get(int_position).getTest_all_imgpath().size() - 1; i >= 0; i--) {
            if (check_state.containsKey(i)) {
                boolean isTrue = check_state.get(i);
                if (isTrue) {
                    String str_path = MainActivity.AryAll.get(int_position).getTest_all_imgpath().get(i).getStr_path();
                    arrayList.add(str_path);
                    File file = new File(str_path);
                    // The list entry goes now, before the file is moved; a later rescan rebuilds
                    // the list from the disk.
                    MainActivity.AryAll.get(int_position).getTest_all_imgpath().remove(i).getStr_path();
                    new MyMediaScannerConnectionClient(getContext(), file, "");
                }
            }
        }
        clearSelectedImage();

        // With nothing checked, only a toast is shown and the screen stays.
        if (arrayList.size() != 0) {
            Bundle args = new Bundle();
            args.putStringArrayList("copyimg", arrayList);
            args.putString("isFrom", "move");
            args.putString("isCat", "photo");
            fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, args);
        } else
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on MultipleSavePrivateImage's background thread. For each checked photo it writes an
     * encrypted vault copy, then a decrypted copy in app storage, records both paths in the
     * database, deletes the original and adds the photo to hiddenImages. It leaves the grid's list
     * alone. Any step that fails skips that photo.
     */
    public void privateImage() {

        for (int i = MainActivity.AryAll.get(int_position).getTest_all_imgpath().size() - 1; i >= 0; i--) {
            if (check_state.containsKey(i)) {
                boolean isTrue = check_state.get(i);
                if (isTrue) {

                    String str_path = MainActivity.AryAll.get(int_position).getTest_all_imgpath().get(i).getStr_path();
                    File file = new File(str_path);
//To encrypt original Image file (only the last extension, if any, becomes .enc)
                    String filePath = Environment.getExternalStorageDirectory().toString() + "/ENCRP/"
                            + file.getName().substring(0, file.getName().lastIndexOf(".") < 0 ? file.getName().length() : file.getName().lastIndexOf(".")) + ".enc";
                    // For example, "IMG_1.jpg" becomes "IMG_1.enc", "a.b.png" becomes "a.b.enc",
                    // and "scan" becomes "scan.enc".
                    File encryfile = new File(filePath);
                    // Creates the vault directory on first use.
                    encryfile.getParentFile().mkdirs();
//A photo of the same name hidden before (from another folder) keeps its vault file; this one stays
                    if (encryfile.exists() || !Encryptor.encryptFile(Util.sha256(), file, encryfile)) {
                        continue;
                    }

//To decrypt encrypted file
                    String desPath = getContext().getFilesDir() + "/.ENCFOLDER/" + file.getName();
                    File desFile = new File(desPath);
                    desFile.getParentFile().mkdirs();
                    // If decryption fails, the vault file is removed too, so that a later try does
                    // not stop at the exists test.
                    if (!Encryptor.decryptFile(Util.sha256(), encryfile, desFile)) {
                        encryfile.delete();
                        continue;
                    }
                    // Recorded before the original is deleted; if that delete fails, the record
                    // and both copies remain and the photo stays in the grid.
                    databaseHelper.insertHideImg(str_path, filePath);
                    File delFile = new File(str_path);
                    if (delFile.exists()) {
                        boolean isDeleted = delFile.delete();
                        if (isDeleted == true) {
                            Util.deleteFileFromMediaStore(getContext().getContentResolver(), delFile);
                            // The grid's list is changed on the main thread, by MultipleSavePrivateImage.
                            hiddenImages.add(MainActivity.AryAll.get(int_position).getTest_all_imgpath().get(i));
                            if (mList != null && mList.size() != 0) {
                                for (String strPath : mList) {
                                    if (strPath.equals(str_path)) {
                                        PrefFavourite prefFavourite = new PrefFavourite();
                                        prefFavourite.removeImagePath(getContext(), str_path);
                                    }
                                }
                            }
                        } else {
                            Log.e("-->", "file not Deleted :");
                        }
                        new MyMediaScannerConnectionClient(getContext(), delFile, "");
                    }
                }
            }
        }
    }

    /**
     * Coming back to this screen, for instance from the explorer, finds the album again; the
     * result is not used here.
     */
    @Override
    public void onResume() {
        super.onResume();
        findAlbum();
    }

    /**
     * A rescan (after delete and hide, or when the explorer returns) sorts the albums again by their newest photo, so
     * this album is looked up again by its name, and the grid shows it again where its place changed. False when none
     * of its photos is left: then the grid, if it is the screen on top, goes back to the tabs.
     */
    boolean findAlbum() {
        // Matches by name and stops at the first match.
        for (int i = 0; i < MainActivity.AryAll.size(); i++) {
            if (MainActivity.AryAll.get(i).getStr_folder().equals(folderName)) {
                // After the view is gone, only the true result is given; the adapter and the
                // arguments are changed only while the fragment is attached.
                if (i != int_position && isAdded()) {
                    int_position = i;
                    // Stores the new index in the arguments, so a recreated view reads this album
                    // and not the one now at the old index.
                    getArguments().putInt("position", i);
                    adapter.myOnDestroy();
                    adapter = new FolderAllPhotosAdapter(getActivity(), MainActivity.AryAll, int_position, rClick, check_state, textViewTitlePhoto);
                    recyclerView.setAdapter(adapter);
                }
                return true;
            }
        }
        // Goes back only when this fragment is resumed and is the one in the container. The back
        // press is posted so that it runs after the current callback returns.
        if (isResumed() && getFragmentManager().findFragmentById(R.id.layout_container) == this) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
        }
        return false;
    }

    /**
     * The receivers were registered and the adapter made in onCreateView; any exception, such as a
     * null adapter when no view was made, is printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getContext().unregisterReceiver(photoSelection);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(photoSelection);
            adapter.myOnDestroy();
        } catch (Exception c) {
            c.printStackTrace();

        }
    }

    /**
     * The host activity must implement OnFragmentChange, or the cast throws; a context that is not
     * an Activity leaves fragmentChange null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }

    /**
     * Nothing is done; a later tap on the Drive item builds and connects a new client.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * "deleteIntent" starts selection mode: it shows the three icons and turns select-all off.
     * "onClickIntent" hides them. "countAllIntent" sets the check icon from "selectAllImage". Each
     * action expects its extras, since they are read without a null check.
     */
    class PhotoSelection extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.os.Bundle extras = null;
            String action = intent.getAction();
            if (action.equals("deleteIntent")) {
                extras = intent.getExtras();
                String s = extras.getString("deleteImage");
                IsAllChecked[0] = false;
                mDeleteImg.setVisibility(View.VISIBLE);
                mCheckImg.setVisibility(View.VISIBLE);
                mCopyImg.setVisibility(View.VISIBLE);

            } else if (action.equals("onClickIntent")) {
                extras = intent.getExtras();
                final String s = extras.getString("deselectImage");
                mDeleteImg.setVisibility(View.GONE);
                mCheckImg.setVisibility(View.GONE);
                mCopyImg.setVisibility(View.GONE);

            } else if (action.equals("countAllIntent")) {
                extras = intent.getExtras();
                String s = extras.getString("selectAllImage");
                // Only "true" and "false" change the icon; any other value leaves it as it was.
                if (s.equals("true"))
                    mCheckImg.setImageResource(R.drawable.ic_check);
                else if (s.equals("false"))
                    mCheckImg.setImageResource(R.drawable.ic_unchecked);

            } else
                Log.e("delete image value", "..wwwwwww");
        }
    }

    /**
     * Shows a spinner, hides the photos and starts a scan in the background, then waits a second
     * on the main thread before updating the grid.
     */
    class MultipleSavePrivateImage extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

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
            // privateImage touches files, the database and hiddenImages here, but not the album
            // list the grid reads.
            privateImage();
            // Scans the whole external storage root; ScanFilesAll's own callback later rebuilds
            // the album list and calls findAlbum.
            File file = new File(Environment.getExternalStorageDirectory().toString());
            new ScanFilesAll(getContext(), file, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    // As after a delete, a grid left in the meantime has nothing to clear.
                    if (isAdded() && findAlbum()) {
                        // Runs after findAlbum, so int_position points to the album's current
                        // place; the objects removed are the ones privateImage collected.
                        MainActivity.AryAll.get(int_position).getTest_all_imgpath().removeAll(hiddenImages);
                        clearSelectedImage();
                    }
                    // Cleared every time, even when the grid was left, so the next hide starts
                    // empty.
                    hiddenImages.clear();

                }
            }, 1000);
        }
    }

    /**
     * Connects to the media scanner and scans one path. When the scan ends, it sends a scan
     * broadcast for the storage root, rebuilds the albums on the main thread and calls findAlbum,
     * then disconnects. The mimetype argument is not stored, so scanFile always gets null for it.
     */
    class ScanFilesAll implements MediaScannerConnection.MediaScannerConnectionClient {
        Context context;
        private String mFilename;
        private String mMimetype;
        private MediaScannerConnection mConn;

        public ScanFilesAll(Context context, File f, String mimetype) {
            mFilename = f.getAbsolutePath();
            // Set before connect(): the scan may end, and call back, before connect() returns.
            this.context = context;
            mConn = new MediaScannerConnection(context, this);
            mConn.connect();
        }

        public void onMediaScannerConnected() {
            // Called once the connection is up; the scan can only start from here.
            mConn.scanFile(mFilename, mMimetype);
        }

        public void onScanCompleted(String path, Uri uri) {
            //Update MediaScanner Now .. Scanning is finished now...
            // The context given, not getContext(): the grid may have been left by now.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://"
                            + Environment
                            .getExternalStorageDirectory())));

            // The scan callback need not come on the main thread, so the album list and the grid
            // are updated on the main looper.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Util.GetAllImagesScanne(context);
                    findAlbum();
                }
            });
            // The posted work does not use the connection, so it is closed right away.
            mConn.disconnect();

        }
    }

    /**
     * Each pinch changes the column count by at most one. Spreading the fingers (zooming in)
     * removes a column, down to 2, and pinching adds one, up to 5. Example: at 3 columns, a spread
     * gives 2; at 5, a pinch leaves 5.
     */
    public class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A factor above 1 means the fingers moved apart since the last step.
            if (detector.getScaleFactor() > 1.0f)
                isZoom = true;
            else
                isZoom = false;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on with the gesture; false would end it here.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // imageviewSize runs before the new layout manager is set, so the stored thumbnail
            // height matches the new count.
            if (isZoom) {
                if (SpanCount > 2) {
                    SpanCount = SpanCount - 1;
                    imageviewSize();
                    gridLayoutManager = new GridLayoutManager(getContext(), SpanCount, GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
            } else {
                if (SpanCount < 5) {
                    SpanCount = SpanCount + 1;
                    imageviewSize();
                    gridLayoutManager = new GridLayoutManager(getContext(), SpanCount, GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
            }
        }
    }  // ScaleGesture class end

    /**
     * Deletes on the main thread in onPreExecute, scans in the background, and after one second
     * closes the spinner and ends selection mode.
     */
    class MultipleDeleteImage extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
            // The album's list and the selection, which the grid reads, change here on the main
            // thread, before the scan starts.
            DeleteMultipleImage();
            // Deleting shifted the indexes, so old keys would mark other photos: after index 1
            // goes, the photo that was index 2 is now index 1.
            check_state.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The scan's callback rebuilds the albums and calls findAlbum; if the album is now
            // empty, that closes this screen.
            File file = new File(Environment.getExternalStorageDirectory().toString());
            new ScanFilesAll(getContext(), file, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    // The grid may have been left in the meantime: then there is nothing to clear.
                    if (isAdded() && findAlbum()) {
                        clearSelectedImage();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Reads the four sizes again, picks the one for the current column count and stores both the
     * count and the size; for 4 columns, size4 is stored. A count outside 2 to 5 stores nothing,
     * and the pinch listener keeps it inside that range.
     */
    public void imageviewSize() {
        valueInPixel4 = (int) getResources().getDimension(R.dimen.imageview_size4);
        valueInPixel3 = (int) getResources().getDimension(R.dimen.imageview_size3);
        valueInPixel5 = (int) getResources().getDimension(R.dimen.imageview_size5);
        valueInPixel2 = (int) getResources().getDimension(R.dimen.imageview_size2);
        if (SpanCount == 4) {
            valueInPixel = valueInPixel4;
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(valueInPixel, getContext());
        } else if (SpanCount == 5) {
            valueInPixel = valueInPixel5;
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(valueInPixel, getContext());
        } else if (SpanCount == 2) {
            valueInPixel = valueInPixel2;
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(valueInPixel, getContext());
        } else if (SpanCount == 3) {
            valueInPixel = valueInPixel3;
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(valueInPixel, getContext());
        }
    }

    /**
     * Requests one native ad with the unit id from the resources and with video starting muted. A
     * loaded ad replaces whatever the container held.
     */
    private void refreshAd() {
        // Loader ads using the ad unit ID.
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.google_native_ad_video_activity));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Show the ad.
                try {
                    // Any exception while building the ad view is printed, and the container stays
                    // as it was.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.google_native_ads_layout, null);
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    ads_container.setVisibility(View.VISIBLE);
                    ads_container.removeAllViews();
                    ads_container.addView(adView);
                    adView.bringToFront();
                    ads_container.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failed load makes the container invisible, so it keeps its space in the layout.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                ads_container.setVisibility(View.INVISIBLE);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd   the object containing the ad's assets
     * @param adView the view to be populated
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the ad asset views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            // A missing icon is set to GONE and frees its space, while a missing price or rating
            // below is only made INVISIBLE and keeps its space.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(
                    nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }
}
