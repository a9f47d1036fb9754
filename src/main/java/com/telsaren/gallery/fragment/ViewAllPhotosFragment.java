/*
 * Shows every image in MainActivity.AllImages as a date-grouped grid and lets the user select
 * photos, then share, delete, copy, move, hide them in an encrypted folder, or upload them to
 * Google Drive. onCreateView wires the selection callbacks, a pinch gesture that switches the grid
 * between 2, 4, 6 and 8 columns, and click handlers on toolbar views that are static fields of
 * MainPhotoVideoFragment. Selected paths collect in aryListSelectedData, and every bulk action
 * reads that list; clearSelectionPhotos resets it, check_state and the static counters. Drive
 * upload needs a stored account name: initConnectionDrive builds the client, signIn opens the
 * account picker when none is stored, onActivityResult saves the pick and connects, and
 * onConnected starts the upload. Delete, hide and upload each end by detaching and reattaching the
 * fragment tagged "MainPhotoVideoFragment" so the home screen is rebuilt.
 */
package com.telsaren.gallery.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.AllPhotoDateWiseAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SelectedPhotosClick;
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
 * Registers itself as the GoogleApiClient connection callback in initConnectionDrive, so the Drive
 * client calls onConnected and onConnectionSuspended here.
 */
public class ViewAllPhotosFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {

    OnFragmentChange fragmentChange;
    RecyclerClick rclick;
    SelectedPhotosClick photosClick;
    PrefFavourite favourite;
    AllPhotoDateWiseAdapter dateWiseAdapter;
    RecyclerView recyclerView;
    DatabaseHelper databaseHelper;
    GridLayoutManager gridLayoutManager;
    ScaleGestureDetector gestureDetector;
    /**
     * Rewritten on every onScale step, so only the direction of the last step before the fingers
     * lift decides whether the grid gains or loses columns.
     */
    boolean isZoom = false;
    /**
     * Static, so it is shared with other classes; clearSelectionPhotos resets it to 0 together
     * with sPhotosFlag.
     */
    public static int cntAllPic = 0;
    public static boolean sPhotosFlag=false;
    /**
     * Static column count with a default of 4; onCreateView replaces it with the stored value when
     * that is non-zero, and the pinch gesture keeps it between 2 and 8 in steps of 2.
     */
    public static int SpanCountAll=4;
    /**
     * valueInPixel holds the cell height for the current column count; the other four hold the
     * dimension values for 2, 4, 6 and 8 columns.
     */
    int valueInPixel,valueInPixel2,valueInPixel4,valueInPixel6,valueInPixel8;
    /**
     * Favourite paths read once in onCreateView; the delete and hide loops compare selected paths
     * against this snapshot, not against fresh preferences.
     */
    List<String> mList;
    /**
     * Paths of the selected photos in the order they were checked; photosClick adds and removes
     * entries, and share, delete, hide, copy, move and upload all read it.
     */
    ArrayList<String> aryListSelectedData=new ArrayList<>();
    ProgressDialog pdDriveUpload;
    private GoogleApiClient mGAC;
    /**
     * Handed to the adapter together with the image list, and emptied alongside the selection list
     * in clearSelectionPhotos.
     */
    Map<String, Boolean> check_state = new HashMap<String, Boolean>();
    /**
     * Request codes that onActivityResult dispatches on: one for the account picker and one for a
     * Drive connection resolution.
     */
    private static final int REQ_ACCPICK = 121, REQ_CONNECT = 212;
    /**
     * Overwritten by each successful FindorCreateFolder task just before that task's file is
     * uploaded; uploadGoogleDriveImage reads it at call time.
     */
    private DriveId Folderid = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Inflates the grid and wires all of its handlers; the image list, layout manager and adapter
     * are built here, so the grid reflects the scan made at view creation.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        recyclerView = view.findViewById(R.id.rv_photos);
        databaseHelper = new DatabaseHelper(getContext());
        // Fed by the touch listener set on the grid further down.
        gestureDetector = new ScaleGestureDetector(getContext(), new ViewAllPhotosFragment.MyOnScaleGestureListener());
        // With an account name stored, this builds the Drive client and signIn builds it again
        // without opening a picker; with no name stored nothing happens, and the picker opens only
        // later, from the upload menu.
        if (initConnectionDrive()) {
            signIn();
        }

        // Checking a photo appends its path, and unchecking removes entries equal to that path by
        // index.
        photosClick = new SelectedPhotosClick() {
            @Override
            public void onClick(String path, boolean isChecked) {
                if (isChecked) {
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
        // Opens the CREATE_MEMORIES screen with the clicked index and that image's date; the index
        // has to address MainActivity.AllImages directly, because the date is read from that list
        // at the same index.
        rclick = new RecyclerClick() {
            @Override
            public void onClick(int i) {
                Bundle bundle = new Bundle();
                bundle.putInt("pos", i);
                bundle.putString("dateTaken", MainActivity.AllImages.get(i).getDateTakenImage());
                fragmentChange.onFragmentChange(FragmentPosition.CREATE_MEMORIES, bundle);
            }
        };
        // Starts at the four-column height, which matches the default SpanCountAll of 4.
        valueInPixel = (int) getResources().getDimension(R.dimen.imageview_size4);
        valueInPixel4 = (int) getResources().getDimension(R.dimen.imageview_size4);
        valueInPixel2 = (int) getResources().getDimension(R.dimen.imageview_size2);
        valueInPixel6 = (int) getResources().getDimension(R.dimen.imageview_size6);
        valueInPixel8 = (int) getResources().getDimension(R.dimen.imageview_size8);

        favourite = new PrefFavourite();
        mList = favourite.getPath(getContext());
        // A stored count of 0 means nothing has been saved yet, so the defaults are stored;
        // otherwise the saved column count is used, while valueInPixel stays at the four-column
        // height.
        if (PrefFavourite.getSpanCountAll(getContext()) == 0) {
            favourite.storeSpanCountAll(SpanCountAll, getContext());
            favourite.storeImageHeightAll(valueInPixel, getContext());
        } else {
            SpanCountAll = PrefFavourite.getSpanCountAll(getContext());
        }
        // onCreateView already runs on the main thread, so this runnable runs at once.
        // setGridLayoutManager can run before the adapter exists because its span lookup reads
        // dateWiseAdapter only when the grid lays out.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.GetAllImagesScanne(getActivity());
                setGridLayoutManager();
                dateWiseAdapter = new AllPhotoDateWiseAdapter(getContext(), MainActivity.AllImages, check_state, MainPhotoVideoFragment.textViewTitleMain, rclick, photosClick);
                recyclerView.setAdapter(dateWiseAdapter);
            }
        });
        // Returning false lets the RecyclerView still scroll and handle taps; the detector only
        // watches the events.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
        /*Action Bar Option Menu*/
        MainPhotoVideoFragment.mAllPhotosShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShareMultipleImage();
            }
        });
        // The confirmation appears even with nothing selected; the task then deletes nothing but
        // still rescans storage and rebuilds the home screen.
        MainPhotoVideoFragment.mAllPhotosDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete selected photos?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        new DeleteMultiplePhotos().execute();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        // These toolbar views are static fields of another fragment, so each new view created here
        // replaces their click listeners.
        MainPhotoVideoFragment.mOptionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.PopupMenuOverlapAnchor);
                PopupMenu popupMenu = new PopupMenu(ctw, view);
                popupMenu.inflate(R.menu.menu_main_home);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_copy:
                                CopyMultipleImage();
                                return true;
                            case R.id.action_move:
                                moveMultipleImage();
                                return true;

                            // Hiding needs a security password in
                            // MainPhotoVideoFragment.securityPwd; without one, the selection is
                            // cleared and the PRIVATE screen opens so the user can set it.
                            case R.id.action_private:
                                if (MainPhotoVideoFragment.securityPwd != null) {
                                    if (aryListSelectedData.size() == 0) {
                                        Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
                                    } else {
                                        new MultipleSavePrivateImage().execute();
                                    }
                                } else {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                            clearSelectionPhotos();
                                            fragmentChange.onFragmentChange(FragmentPosition.PRIVATE, null);
                                        }
                                    });
                                    alertDialog.show();
                                }
                                return true;
                            // With an existing client, initConnectionDrive replaces mGAC with a
                            // fresh client, which is then connected so that onConnected can
                            // upload; with no client, signIn goes through the account picker
                            // first.
                            case R.id.action_upload:
                                if (Util.isOnline(getContext())) {
                                    if (mGAC != null) {
                                        if (initConnectionDrive()) {
                                            mGAC.connect();
                                        } else {
                                            Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        signIn();
                                    }
                                } else {
                                    Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        return view;
    }
    
    /**
     * Runs after a connect succeeds, whether it was started from the menu or from
     * onActivityResult. With an empty selection it only shows a toast, and the client stays
     * connected.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        pdDriveUpload = new ProgressDialog(getContext());
        pdDriveUpload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdDriveUpload.setCanceledOnTouchOutside(false);
        pdDriveUpload.setMessage("upload start");
        if (aryListSelectedData.size() == 0) {
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
        } else {
            pdDriveUpload.show();
            uploadMultipleImage();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Starts one FindorCreateFolder task per selected path, and each success uploads its own path.
     * The dialog is dismissed and the home screen rebuilt after a fixed 1000 ms that is not tied
     * to the uploads finishing; each upload reports its result with its own toast.
     */
    public void uploadMultipleImage() {
        for (int i = 0; i < aryListSelectedData.size(); i++) {
            final String uploadImagePath = aryListSelectedData.get(i);
            new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {

                @Override
                public void onSuccess(DriveId id) {
                    if (id != null) {
                        Folderid = id;
                        uploadGoogleDriveImage(uploadImagePath);
                    }
                }
            }).execute();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pdDriveUpload.dismiss();
                clearSelectionPhotos();
                // Detaching and then attaching in one transaction destroys and recreates
                // MainPhotoVideoFragment's view.
                Fragment mfind = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                FragmentTransaction ftr = getActivity().getSupportFragmentManager().beginTransaction();
                ftr.detach(mfind);
                ftr.attach(mfind);
                ftr.commit();
            }
        }, 1000);
    }

    /*Upload File in Drive*/
    public void uploadGoogleDriveImage(final String uploadImage) {
        // Uploads into whatever Folderid holds at the moment of the call.
        File uploadFile = new File(uploadImage);
        new UploadFileDrive(mGAC, getContext(), Folderid, uploadFile, new UploadFileDrive.Callback() {
            @Override
            public void onUploadStart() {
                Log.e("uploadstart", "uploadstart" + uploadImage);
            }

            @Override
            public void onUploadComplete(boolean result) {
                if (result) {
                    Toast.makeText(getContext(), "Successfully Save in Google Drive", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Please try again... ", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * After the picker, a chosen account name is saved and a client is built and connected; if the
     * picker is cancelled and no name was stored earlier, initConnectionDrive returns false and
     * nothing connects. After a connection resolution, only RESULT_OK retries the connect on the
     * current client.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ACCPICK:
                if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    PrefFavourite.storeUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                }
                if (initConnectionDrive() && (mGAC != null)) {
                    mGAC.connect();
                }
                break;
            case REQ_CONNECT:
                if (resultCode == Activity.RESULT_OK) {
                    if ((mGAC != null)) {
                        mGAC.connect();
                    }
                } else {
                    Log.e("GoogleDriveActivity", "not connect");
                }
                break;
        }
    }

    /*Deselect Selected Photos*/
    private void clearSelectionPhotos() {
        // Hides the share and delete buttons and resets all selection state. It runs after every
        // bulk action and before leaving for the private screen or the file explorer, which is why
        // copy and move take their copy of the list first.
        MainPhotoVideoFragment.mAllPhotosShare.setVisibility(View.GONE);
        MainPhotoVideoFragment.mAllPhotosDelete.setVisibility(View.GONE);
        check_state.clear();
        aryListSelectedData.clear();
        sPhotosFlag = false;
        cntAllPic = 0;
    }

    /**
     * Pinching out lowers the column count by 2 (larger photos) and pinching in raises it by 2,
     * within 2 to 8. For example, pinching out at 4 gives 2, a second pinch out stays at 2, and
     * pinching in at 8 stays at 8.
     */
    public class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Returning true makes the detector go on reporting this gesture.
         */
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * The scale factor is relative to the previous event, so a factor of exactly 1 counts as
         * pinching in.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            if (detector.getScaleFactor() > 1) {
                isZoom = true;
            } else {
                isZoom = false;
            }
            return true;
        }

        /**
         * Each change first stores the new count and height, then builds a new layout manager, so
         * the next launch opens with the same column count.
         */
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (isZoom) {
                if (SpanCountAll > 2) {
                    SpanCountAll = SpanCountAll - 2;
                    imageviewSize();
                    setGridLayoutManager();
                }
            } else {
                if (SpanCountAll < 8) {
                    SpanCountAll = SpanCountAll + 2;
                    imageviewSize();
                    setGridLayoutManager();
                }
            }
        }
    }

    /**
     * Called from DeleteMultiplePhotos.onPreExecute on the main thread. Each selected file that
     * exists is deleted, then dropped from the MediaStore, from MainActivity.AllImages and from
     * favourites when it is in the mList snapshot. Paths whose file does not exist are skipped
     * entirely.
     */
    public void DeleteMultipleSelectedPhotos() {
        for (int i = 0; i < aryListSelectedData.size(); i++) {
            String deleteImagePath = aryListSelectedData.get(i);
            File file = new File(deleteImagePath);
            if (file.exists()) {
                if (file.delete()) {
                    Util.deleteFileFromMediaStore(getContext().getContentResolver(), file);
                    for (int j = 0; j < MainActivity.AllImages.size(); j++) {
                        if (MainActivity.AllImages.get(j).getListImage().equals(deleteImagePath)) {
                            MainActivity.AllImages.remove(j);
                        }
                    }
                    if (mList != null && mList.size() != 0) {
                        for (String fav : mList) {
                            if (fav.equals(deleteImagePath)) {
                                new PrefFavourite().removeImagePath(getContext(), deleteImagePath);
                            }
                        }
                    }
                }
                // The media scan runs for every existing file, even one whose delete failed.
                new MyMediaScannerConnectionClient(getContext(), file, "");
            }
        }

    }

    /*Multiple Share Photos*/
    public void getShareMultipleImage() {
        // Builds content URIs through FileProvider, whose authority must match a provider declared
        // for this package; getUriForFile throws IllegalArgumentException for an unknown authority
        // or a path outside the provider's configured roots.
        ArrayList<Uri> files = new ArrayList<>();
        for (int i = 0; i < aryListSelectedData.size(); i++) {
            String selectedImagePath = aryListSelectedData.get(i);
            File file = new File(selectedImagePath);
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", file);
            files.add(uri);
        }
        // An empty selection only shows a toast, and sharing leaves the selection as it is.
        if (files.size() != 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The host activity has to implement OnFragmentChange or the cast throws ClassCastException; a
     * context that is not an Activity leaves fragmentChange null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }


    /**
     * File deletion happens in onPreExecute on the main thread; the background step only rescans
     * external storage, and the result string is always null.
     */
    class DeleteMultiplePhotos extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(getContext());
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setTitle("please wait.");
            this.progressDialog.show();
            // The shared lists that the grid reads change on the main thread only: the photos
            // leave them here, and they are rebuilt just before the home screen is.
            DeleteMultipleSelectedPhotos();
        }

        /**
         * Only constructs a Util.ScanFilesAll over the external storage root; the object is not
         * used afterwards.
         */
        protected String doInBackground(String... params) {
            File parent = new File(Environment.getExternalStorageDirectory().toString());
            Util.ScanFilesAll scanFiles = new Util.ScanFilesAll(getContext(), parent, null);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fixed 1000 ms delay comes before the dialog closes and the home screen is
            // rebuilt; the selection is cleared even when the fragment is no longer added.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    clearSelectionPhotos();
                    // The home screen is rebuilt only while this tab is still in its activity.
                    if (!isAdded()) return;
                    Util.GetAllImagesScanne(getContext());
                    Fragment mfind = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    FragmentTransaction ftr = getActivity().getSupportFragmentManager().beginTransaction();
                    ftr.detach(mfind);
                    ftr.attach(mfind);
                    ftr.commit();
                }
            }, 1000);
        }
    }

    /*Multiple Save image in Private*/
    class MultipleSavePrivateImage extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(getContext());
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setTitle("please wait.");
            this.progressDialog.show();
        }

        protected String doInBackground(String... params) {
            privateImage();
            File parent = new File(Environment.getExternalStorageDirectory().toString());
            Util.ScanFilesAll scanFiles = new Util.ScanFilesAll(getContext(), parent, null);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    clearSelectionPhotos();
                    // As after a delete, the home screen is rebuilt only while this tab is still in
                    // its activity; the lists the grid shows are rebuilt here, on the main thread,
                    // without the hidden photos.
                    if (!isAdded()) return;
                    Util.GetAllImagesScanne(getContext());
                    Fragment mfind = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    FragmentTransaction ftr = getActivity().getSupportFragmentManager().beginTransaction();
                    ftr.detach(mfind);
                    ftr.attach(mfind);
                    ftr.commit();
                }
            }, 1000);
        }
    }

    /**
     * For each selected path, the photo is encrypted to the vault, checked by decrypting a copy
     * into app storage, recorded in the database, and only then is the original deleted along with
     * its MediaStore and favourite entries. Any failed step skips that photo and leaves the
     * original in place.
     */
    public void privateImage() {
        for (int i = 0; i < aryListSelectedData.size(); i++) {
            String selectedImagePath = aryListSelectedData.get(i);
            File file = new File(selectedImagePath);

            // Only the last extension, if any, becomes .enc.
            String encFilePath = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + file.getName().substring(0, file.getName().lastIndexOf(".") < 0 ? file.getName().length() : file.getName().lastIndexOf(".")) + ".enc";
            // For example, /sdcard/DCIM/cat.v1.jpg becomes ENCRP/cat.v1.enc and a file named notes
            // becomes ENCRP/notes.enc, so cat.jpg and cat.png map to the same vault file.
            File encFile = new File(encFilePath);
            // Creates ENCRP on first use; the result is not checked.
            encFile.getParentFile().mkdirs();
            // A photo of the same name hidden before (from another folder) keeps its vault file; this one stays.
            if (encFile.exists() || !Encryptor.encryptFile(Util.sha256(), file, encFile)) {
                continue;
            }
            // The decrypted copy keeps the full original name, extension included, under
            // app-private storage.
            String deFilePath = getContext().getFilesDir() + "/.ENCFOLDER/" + file.getName();
            File decFile = new File(deFilePath);
            decFile.getParentFile().mkdirs();
            // On success the decrypted copy stays in app storage. On failure the vault file is
            // removed so that an unusable .enc does not block a later attempt with the same name.
            if (!Encryptor.decryptFile(Util.sha256(), encFile, decFile)) {
                encFile.delete();
                continue;
            }
            // The row linking the original path to the vault path is written only after both steps
            // succeed, and before the original is removed.
            databaseHelper.insertHideImg(selectedImagePath, encFilePath);

            File deleteFile = new File(selectedImagePath);
            if (deleteFile.exists()) {
                // If this delete fails, the photo stays visible in the gallery while its encrypted
                // copy and database row remain.
                if (deleteFile.delete()) {
                    Util.deleteFileFromMediaStore(getContext().getContentResolver(), deleteFile);
                    if (mList != null && mList.size() != 0) {
                        for (String fav : mList) {
                            if (fav.equals(selectedImagePath)) {
                                new PrefFavourite().removeImagePath(getContext(), selectedImagePath);
                            }
                        }
                    }
                } else {
                    Log.e("-->", "file not Deleted :");
                }
                new MyMediaScannerConnectionClient(getContext(), deleteFile, "");
            }
        }
    }

    /**
     * Copies the paths out before clearSelectionPhotos empties the list, then hands them to the
     * file explorer with isFrom "copy"; with nothing selected, only a toast appears.
     */
    public void CopyMultipleImage() {
        ArrayList<String> copyImages = new ArrayList<>();
        for (int i = 0; i < aryListSelectedData.size(); i++) {
            copyImages.add(aryListSelectedData.get(i));
        }
        clearSelectionPhotos();
        if (copyImages.size() != 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("copyimg", copyImages);
            bundle.putString("isFrom", "copy");
            bundle.putString("isCat", "photo");
            fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);
        } else {
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same hand-off as CopyMultipleImage but with isFrom "move", and each path gets a media scan
     * before leaving.
     */
    public void moveMultipleImage() {
        ArrayList<String> moveImages = new ArrayList<>();
        for (int i = 0; i < aryListSelectedData.size(); i++) {
            String moveImagePath = aryListSelectedData.get(i);
            moveImages.add(moveImagePath);
            new MyMediaScannerConnectionClient(getContext(), new File(moveImagePath), "");
        }
        clearSelectionPhotos();
        if (moveImages.size() != 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("copyimg", moveImages);
            bundle.putString("isFrom", "move");
            bundle.putString("isCat", "photo");
            fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);
        } else {
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
        }
    }

    /*Upload Google Connect*/
    private boolean initConnectionDrive() {
        // Returns true only when an account name is stored and a client was built for it. Each
        // successful call replaces mGAC with a new, unconnected client that uses this fragment for
        // callbacks, and any exception while building is logged and gives false.
        boolean request = false;
        if (PrefFavourite.getmUsername(getContext()) == null || PrefFavourite.getmUsername(getContext()).length() == 0) {
            request = false;
        } else {
            try {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext()).addApi(Drive.API).
                        addScope(Drive.SCOPE_FILE).
                        addScope(Drive.SCOPE_APPFOLDER).
                        addConnectionCallbacks(this).
                        addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                // Only failures with a resolution start Google's resolution flow
                                // under REQ_CONNECT; other failures are dropped without a message.
                                if (connectionResult != null && connectionResult.hasResolution()) {
                                    try {
                                        connectionResult.startResolutionForResult(getActivity(), REQ_CONNECT);
                                    } catch (Exception e) {
                                        Log.e("GoogleDriveActivity", e.getMessage());
                                    }
                                }
                            }
                        });
                builder.setAccountName(PrefFavourite.getmUsername(getContext()));
                mGAC = builder.build();
                request = true;
            } catch (Exception e) {
                Log.e("GoogleDrvieerror", e.getMessage());
            }
        }
        return request;
    }

    /**
     * Needs a network. The Google account chooser, always shown and limited to "com.google"
     * accounts, opens only when no client could be built, and its result comes back under
     * REQ_ACCPICK.
     */
    public void signIn() {
        if (Util.isOnline(getContext())) {
            if (!initConnectionDrive()) {
                Intent accPicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                startActivityForResult(accPicker, REQ_ACCPICK);
            }
        } else {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /*Span grid layout*/
    public void imageviewSize() {
        // Picks the cell height for the current column count and stores both count and height.
        // Only 2, 4, 6 and 8 are handled: for example, a pinch out from 4 gives 2 columns and the
        // imageview_size2 height, while any other count leaves valueInPixel and the preferences
        // unchanged.
        valueInPixel2 = (int) getResources().getDimension(R.dimen.imageview_size2);
        valueInPixel4 = (int) getResources().getDimension(R.dimen.imageview_size4);
        valueInPixel6 = (int) getResources().getDimension(R.dimen.imageview_size6);
        valueInPixel8 = (int) getResources().getDimension(R.dimen.imageview_size8);

        if (SpanCountAll == 4) {
            valueInPixel = valueInPixel4;
            favourite.storeSpanCountAll(SpanCountAll, getContext());
            favourite.storeImageHeightAll(valueInPixel, getContext());
        } else if (SpanCountAll == 2) {
            valueInPixel = valueInPixel2;
            favourite.storeSpanCountAll(SpanCountAll, getContext());
            favourite.storeImageHeightAll(valueInPixel, getContext());
        } else if (SpanCountAll == 6) {
            valueInPixel = valueInPixel6;
            favourite.storeSpanCountAll(SpanCountAll, getContext());
            favourite.storeImageHeightAll(valueInPixel, getContext());
        } else if (SpanCountAll == 8) {
            valueInPixel = valueInPixel8;
            favourite.storeSpanCountAll(SpanCountAll, getContext());
            favourite.storeImageHeightAll(valueInPixel, getContext());
        }
    }

    /**
     * Each call makes a new manager, so a change of column count takes effect at once.
     */
    public void setGridLayoutManager() {
        gridLayoutManager = new GridLayoutManager(getContext(), SpanCountAll, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Items of view type 0 fill one cell, type 1 items span the whole row (all 6 cells when
        // SpanCountAll is 6), and any other type gets a span of 0.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (dateWiseAdapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return gridLayoutManager.getSpanCount();
                    default:
                        return 0;
                }
            }
        });
    }
}
