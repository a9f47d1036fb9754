/*
 * Shows the device's image folders from MainActivity.AryAll as a one-column list and acts on the
 * folders the user ticks: it can delete their images, move them into an encrypted private store,
 * or upload them to Google Drive. Ticks arrive through SelectClick and collect as list positions
 * in aryListPosData, which the three toolbar buttons owned by MainPhotoVideoFragment then read.
 * Each bulk action runs in an AsyncTask whose doInBackground calls the matching outer method and
 * clears the selection, and whose onPostExecute resets the toolbar and refreshes the list a second
 * later. Drive uploads first build a GoogleApiClient for the stored account name and connect it,
 * and only in onConnected choose, by isFromClick, between one tapped folder and all ticked ones.
 */
package com.telsaren.gallery.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.PhotosAdapter;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SelectClick;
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

public class PhotoFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {

    View view;
    PhotosAdapter adapter;
    /**
     * Per-row Drive upload handler passed to the adapter; it records the tapped folder position
     * before connecting.
     */
    RecyclerClick clickDrive;
    RecyclerView recyclerView;
    RelativeLayout noImgLayout;
    /**
     * Shared by all instances; clearSelectedFolder resets it to 0 together with the toolbar.
     */
    public static int count;
    SelectClick selectClick;
    /**
     * Handed to PhotosAdapter at construction, and cleared after each bulk action and after the
     * private-password prompt.
     */
    Map<Integer, Boolean> check_state = new HashMap<>();
    /**
     * Positions in MainActivity.AryAll of the ticked folders, in tick order; delete, private and
     * multi-upload all iterate it, and each task clears it once its work has run.
     */
    ArrayList<Integer> aryListPosData = new ArrayList<>();
    /**
     * Request codes told apart in onActivityResult: REQ_ACCPICK for the account chooser launched
     * by signIn, and REQ_CONNECT for the resolution started when the Drive connection fails.
     */
    private static final int REQ_CONNECT = 212;
    private static final int REQ_ACCPICK = 121;
    /**
     * Replaced by a new client on every successful initConnectionDrive call; null until an account
     * name has been stored.
     */
    private GoogleApiClient mGAC;
    /**
     * Last Drive folder id reported by FindorCreateFolder; uploadGoogleDriveImage reads it at call
     * time rather than taking it as a parameter.
     */
    private DriveId Folderid = null;
    /**
     * Favourite paths read once when the view is created; delete and private use it to decide
     * whether a removed image must also be dropped from favourites.
     */
    List<String> mList;
    PrefFavourite favourite;
    DatabaseHelper dbHelper;
    /**
     * Set by the click handlers before connecting and read in onConnected: "SingleFolder" uploads
     * the folder at Position, "MultipleFolder" uploads all ticked folders, and the initial empty
     * string uploads nothing.
     */
    int Position = 0;
    String isFromClick = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo, container, false);


        // Emptied each time the view is rebuilt, because stored positions refer to the AryAll list
        // as it was when they were ticked.
        aryListPosData.clear();

        favourite = new PrefFavourite();

        mList = favourite.getPath(getContext());

        dbHelper = new DatabaseHelper(getContext());

        recyclerView = view.findViewById(R.id.rv_photos);
        noImgLayout = view.findViewById(R.id.no_image_layout);

        MainActivity.fab.setVisibility(View.VISIBLE);

        // With a stored account name the client is built here; signIn then finds the name again
        // and does not open the account chooser. Without a name nothing happens until an upload is
        // requested.
        if (initConnectionDrive()) {
            signIn();
        }

        // A span count of 1 makes the grid a single-column vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        selectClick = new SelectClick() {
            @Override
            public void onClick(int pos, boolean isChecked) {
                // Ticking appends the position; unticking scans the list and removes the entry
                // holding that position.
                if (isChecked) {
                    aryListPosData.add(pos);
                } else {
                    for (int i = 0; i < aryListPosData.size(); i++) {
                        if (aryListPosData.get(i) == pos) {
                            aryListPosData.remove(i);
                        }
                    }
                }
            }
        };

        clickDrive = new RecyclerClick() {
            @Override
            public void onClick(int pos) {
                // The flag and position are stored before connecting because the upload itself
                // starts later, from onConnected.
                isFromClick = "SingleFolder";
                Position = pos;
                if (Util.isOnline(getContext())) {
                    // A non-null client means an account was known earlier, so a fresh client is
                    // built for the current stored name and connected; with no client yet, signIn
                    // asks for an account first and the upload runs after the chooser returns.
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
            }
        };

        // Adapter construction is guarded, so a failure leaves the list without an adapter instead
        // of ending onCreateView.
        try {
            adapter = new PhotosAdapter(getContext(), MainActivity.AryAll, check_state, selectClick, clickDrive);
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The three action buttons are static views of MainPhotoVideoFragment; setOnClickListener
        // replaces any listener they had, so the latest PhotoFragment view owns them.
        MainPhotoVideoFragment.mDeleteFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete folder?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                        // new DeleteFolder() names the inner AsyncTask, not the outer method of
                        // the same name, so the work runs off the main thread behind a progress
                        // dialog.
                        new DeleteFolder().execute();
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

        MainPhotoVideoFragment.mPrivateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving images to private storage needs a security password set in
                // MainPhotoVideoFragment; otherwise the prompt only resets the selection state and
                // toolbar.
                if (MainPhotoVideoFragment.securityPwd != null) {
                    new PhotosFolderPrivate().execute();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            alertDialog.dismiss();
                            check_state.clear();
                            clearSelectedFolder();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        MainPhotoVideoFragment.mCloudFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same connection path as the row handler, but onConnected will upload every
                // ticked folder inside UploadImageDrive.
                isFromClick = "MultipleFolder";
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
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Returns the shared toolbar to its idle state; it is called after each bulk task and after
     * the password prompt, but it does not touch aryListPosData.
     */
    public void clearSelectedFolder() {
        count = 0;
        MainPhotoVideoFragment.textViewTitleMain.setText("Gallery");
        MainPhotoVideoFragment.mPrivateFolder.setVisibility(View.GONE);
        MainPhotoVideoFragment.mCloudFolder.setVisibility(View.GONE);
        MainPhotoVideoFragment.mDeleteFolder.setVisibility(View.GONE);
    }

    /**
     * Runs each time the client connects, so every connect after a click repeats the upload chosen
     * by isFromClick, which is never reset in this class.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (isFromClick.equals("SingleFolder")) {
            multipleFolderUpload(Position);
        } else if (isFromClick.equals("MultipleFolder")) {
            new UploadImageDrive().execute();
        }
    }

    /**
     * Uploads every image of the folder at position: for each path FindorCreateFolder reports a
     * Drive folder id, and when that id is non-null it is stored in Folderid and the image is
     * uploaded to it. A folder of 3 images starts 3 lookups and up to 3 uploads, each showing its
     * own result toast.
     */
    public void multipleFolderUpload(int position) {
        for (int x = 0; x < MainActivity.AryAll.get(position).getTest_all_imgpath().size(); x++) {
            final String imagePath = MainActivity.AryAll.get(position).getTest_all_imgpath().get(x).getStr_path();
            new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {
                @Override
                public void onSuccess(DriveId dr) {
                    if (dr != null) {
                        Folderid = dr;
                        uploadGoogleDriveImage(imagePath);
                    }
                }
            }).execute();

        }
    }

    /**
     * Starts an UploadFileDrive task for one file into the folder currently held in Folderid,
     * using mGAC; the callback logs the start and shows one toast per file for success or failure.
     */
    public void uploadGoogleDriveImage(final String uploadImage) {
        File f_sync = new File(uploadImage);
        new UploadFileDrive(mGAC, getContext(), Folderid, f_sync, new UploadFileDrive.Callback() {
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
     * Same per-image lookup and upload as multipleFolderUpload, repeated for each ticked position.
     * Each path is copied into a final local before the callback, so clearing aryListPosData right
     * after this returns does not change which files are uploaded.
     */
    public void UploadMultipleFolder() {
        for (int y = 0; y < aryListPosData.size(); y++) {
            for (int x = 0; x < MainActivity.AryAll.get(aryListPosData.get(y)).getTest_all_imgpath().size(); x++) {

                final String imagePath = MainActivity.AryAll.get(aryListPosData.get(y)).getTest_all_imgpath().get(x).getStr_path();

                new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {
                    @Override
                    public void onSuccess(DriveId dr) {
                        if (dr != null) {
                            Folderid = dr;
                            uploadGoogleDriveImage(imagePath);

                        }
                    }
                }).execute();
            }
        }

    }

    /**
     * Runs on the background thread from the DeleteFolder task. For each image of each ticked
     * folder that exists on disk, it deletes the file; only when the delete succeeds does it
     * remove the MediaStore entry and, if the path is among the favourites, the favourite entry.
     * The media scanner client is created for every image that existed, whether or not the delete
     * worked.
     */
    public void DeleteFolder() {
        for (int y = 0; y < aryListPosData.size(); y++) {
            for (int x = 0; x < MainActivity.AryAll.get(aryListPosData.get(y)).getTest_all_imgpath().size(); x++) {

                String pathimage = MainActivity.AryAll.get(aryListPosData.get(y)).getTest_all_imgpath().get(x).getStr_path();
                File mImg = new File(pathimage);
                MainActivity.AryAll.remove(aryListPosData.get(y));
                if (mImg.exists()) {
                    if (mImg.delete()) {
                        Util.deleteFileFromMediaStore(getContext().getContentResolver(), mImg);
                        // mList is the snapshot from onCreateView, so favourites added since then
                        // are not checked.
                        if (this.mList != null && this.mList.size() != 0) {
                            for (String mItem : this.mList) {
                                if (mItem.equals(pathimage)) {
                                    new PrefFavourite().removeImagePath(getContext(), pathimage);
                                }
                            }
                        }
                    }
                    MyMediaScannerConnectionClient mediaScannerConnectionClient = new MyMediaScannerConnectionClient(getContext(), mImg, "");
                }
            }
        }
    }

    /**
     * Runs on the background thread. For each image of each selected folder, it writes an
     * encrypted copy and a decrypted copy, records the original and encrypted paths, and then
     * deletes the original. An image whose copies could not be written is left as it is.
     */
    public void PhotosFolderPrivate() {
        for (int y = 0; y < aryListPosData.size(); y++) {
            for (int x = 0; x < MainActivity.AryAll.get(aryListPosData.get(y)).getTest_all_imgpath().size(); x++) {
                String pathimage = MainActivity.AryAll.get(aryListPosData.get(y)).getTest_all_imgpath().get(x).getStr_path();

                final File mImg = new File(pathimage);

                // The extension is taken from the last dot, so "IMG_1.jpg" gives ".jpg"; a file
                // name with no dot has none.
                String toReplace = mImg.getName().lastIndexOf(".") < 0 ? "" : mImg.getName().substring(mImg.getName().lastIndexOf("."));

                // Only the last extension is replaced: "IMG_1.jpg" becomes <external root>/ENCRP/IMG_1.enc,
                // and "IMG_1" becomes IMG_1.enc.
                String encryptedFilePathStr = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + mImg.getName().substring(0, mImg.getName().length() - toReplace.length()) + ".enc";
                File encryptedFilePath = new File(encryptedFilePathStr);
                // mkdirs creates the ENCRP directory on first use and simply returns false once it
                // exists.
                encryptedFilePath.getParentFile().mkdirs();
                // A photo of the same name hidden before (from another folder) keeps its vault
                // file; this one stays where it is.
                if (encryptedFilePath.exists() || !Encryptor.encryptFile(Util.sha256(), mImg, encryptedFilePath)) {
                    continue;
                }

                // The decrypted copy keeps the original file name in .ENCFOLDER in the app's own files.
                String decryptedFilePathStr = getContext().getFilesDir() + "/.ENCFOLDER/" + mImg.getName();

                File decryptedFilePath = new File(decryptedFilePathStr);
                decryptedFilePath.getParentFile().mkdirs();
                // Removing the vault file when the decrypted copy fails keeps the exists() check
                // above from skipping this image on a later attempt.
                if (!Encryptor.decryptFile(Util.sha256(), encryptedFilePath, decryptedFilePath)) {
                    encryptedFilePath.delete();
                    continue;
                }

                // The record is written only after both copies exist and before the original is
                // deleted, so a failed delete leaves the original on disk with its row still
                // written.
                dbHelper.insertHideImg(pathimage, encryptedFilePathStr);

                // Deleting the original also clears its MediaStore entry and, when listed, its
                // favourite entry, as in DeleteFolder.
                if (mImg.exists()) {
                    if (mImg.delete()) {
                        Util.deleteFileFromMediaStore(getContext().getContentResolver(), mImg);
                        if (this.mList != null && this.mList.size() != 0) {
                            for (String mItem : this.mList) {
                                if (mItem.equals(pathimage)) {
                                    new PrefFavourite().removeImagePath(getContext(), pathimage);
                                }
                            }
                        }
                    }

                    MyMediaScannerConnectionClient mediaScannerConnectionClient = new MyMediaScannerConnectionClient(getContext(), mImg, "");
                }
            }
            MainActivity.AryAll.remove(aryListPosData.get(y));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A chosen account name is stored; then a client is built and connected whenever any
            // name is stored, old or new. After a cancelled chooser with no earlier name,
            // initConnectionDrive returns false and nothing connects.
            case REQ_ACCPICK:
                if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    PrefFavourite.storeUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                }
                if (initConnectionDrive()) {
                    if (mGAC != null)
                        mGAC.connect();
                }

                break;
            // After the user resolves a connection error, RESULT_OK retries the connection, which
            // then reaches onConnected.
            case REQ_CONNECT:
                if (resultCode == Activity.RESULT_OK) {
                    if (mGAC != null) mGAC.connect();
                } else
                    Log.e("GoogleDriveActivity", "not connect");
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    /**
     * Opens the Google account chooser only when online and no account name is stored; with a
     * stored name it just rebuilds the client through initConnectionDrive and starts no
     * connection.
     */
    public void signIn() {
        if (Util.isOnline(getContext())) {
            if (!(initConnectionDrive()))
                startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true,
                        null, null, null, null), REQ_ACCPICK);
        } else {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Disconnecting on pause means the next upload click has to connect again, which calls
     * onConnected and starts the upload.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGAC != null && mGAC.isConnected()) {
            mGAC.disconnect();
        }
    }

    /**
     * Returns false, leaving mGAC as it was, when no non-empty account name is stored. Otherwise
     * it builds a new, unconnected Drive client with file and app-folder scopes, this fragment as
     * connection callback and the stored account name, keeps it in mGAC and returns true; a
     * builder exception is printed and gives false. Callers still have to call connect().
     */
    private synchronized boolean initConnectionDrive() {
        if (!(PrefFavourite.getmUsername(getContext()) != null && PrefFavourite.getmUsername(getContext()).length() != 0)) {
            return false;
        } else {
            try {
                mGAC = new GoogleApiClient.Builder(getContext())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                // Without a resolution the Play services error dialog is shown and
                                // nothing retries; with one, the resolution activity reports back
                                // under REQ_CONNECT.
                                if (!connectionResult.hasResolution()) {
                                    GoogleApiAvailability.getInstance().getErrorDialog(
                                            getActivity(), connectionResult.getErrorCode(),
                                            0).show();

                                    return;
                                }
                                if (connectionResult != null && connectionResult.hasResolution()) {
                                    try {
                                        connectionResult.startResolutionForResult(getActivity(), REQ_CONNECT);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                        .setAccountName(PrefFavourite.getmUsername(getContext()))
                        .build();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }
    }

    /**
     * Calls the adapter's myOnDestroy when an adapter was built; an exception there is printed and
     * does not stop onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adapter != null) {
                adapter.myOnDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a spinner while UploadMultipleFolder runs in the background, then clears the selection
     * and passes the external storage root to Util.ScanFilesAll.
     */
    class UploadImageDrive extends AsyncTask<String, Integer, String> {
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


            UploadMultipleFolder();

            check_state.clear();
            aryListPosData.clear();
            File fileRoot = new File(Environment.getExternalStorageDirectory().toString());
            Util.ScanFilesAll scanFiles = new Util.ScanFilesAll(getContext(), fileRoot, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread, so this Handler posts there; after one second
            // the dialog is dismissed, the toolbar reset and the list redrawn from AryAll.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    clearSelectedFolder();
                    adapter.notifyDataSetChanged();

                }
            }, 1000);
        }
    }

    /**
     * Runs the outer DeleteFolder method behind a spinner, then clears the selection and passes
     * the storage root to Util.ScanFilesAll.
     */
    class DeleteFolder extends AsyncTask<String, Integer, String> {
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


            // This unqualified call resolves to the outer method; the inner class name only takes
            // effect after new.
            DeleteFolder();
            check_state.clear();
            aryListPosData.clear();
            File fileRoot = new File(Environment.getExternalStorageDirectory().toString());
            Util.ScanFilesAll scanFiles = new Util.ScanFilesAll(getContext(), fileRoot, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    clearSelectedFolder();
                    adapter.notifyDataSetChanged();

                    // Detaching and reattaching MainPhotoVideoFragment, found by its tag, destroys
                    // and recreates its view, so that screen is rebuilt after images have been
                    // removed.
                    Fragment frg = null;
                    frg = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.detach(frg);
                    ft.attach(frg);
                    ft.commit();

                }
            }, 1000);
        }
    }

    /**
     * Runs the outer PhotosFolderPrivate method behind a spinner, then clears the selection, scans
     * storage and rebuilds MainPhotoVideoFragment as the delete task does.
     */
    class PhotosFolderPrivate extends AsyncTask<String, Integer, String> {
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

            PhotosFolderPrivate();
            check_state.clear();
            aryListPosData.clear();
            File fileRoot = new File(Environment.getExternalStorageDirectory().toString());
            Util.ScanFilesAll scanFiles = new Util.ScanFilesAll(getContext(), fileRoot, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    clearSelectedFolder();
                    adapter.notifyDataSetChanged();

                    Fragment frg = null;
                    frg = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.detach(frg);
                    ft.attach(frg);
                    ft.commit();


                }
            }, 1000);

        }
    }
}
