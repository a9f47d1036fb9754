/*
 * Shows the videos of one folder from MainActivity.ArrayListVideo in a pinch-resizable grid, and
 * lets the user select videos to delete, copy, move, share or hide in a private folder. The folder
 * is found by its index in the "position" argument, and its name is kept so that findFolder can
 * locate it again after a rescan reorders the list. The check_state map holds the selection by
 * list index and is shared with FolderAllVideoAdapter, so every action reads it, changes the
 * folder's parallel path and duration lists, and then clears it. Broadcasts received by
 * VideoSelection show or hide the action-bar selection icons. Delete and hide run as AsyncTasks
 * that start a media rescan and, one second later, look the folder up again or leave the screen if
 * it is empty.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.activity.PlayVideoActivity;
import com.telsaren.gallery.adapter.FolderAllVideoAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnClickVideo;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AllVideosFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; the grid lives inside it as rv_photos.
     */
    View view;
    RecyclerView recyclerView;
    FolderAllVideoAdapter adapter;
    OnClickVideo clickVideo;
    /**
     * Grid position scrolled to on each resume, read from the "position_video" argument.
     */
    int videoPosition;
    GridLayoutManager gridLayoutManager;
    OnFragmentChange fragmentChange;

    ImageView mDeleteVideo;
    ImageView mCopyVideo;
    ImageView mCheckVideo;
    /**
     * Index of this folder in MainActivity.ArrayListVideo; findFolder resets it whenever the list
     * may have been reordered.
     */
    int int_position;
    /**
     * Folder name kept across view recreation; findFolder matches on it rather than on the index.
     */
    String folderName;

    RecyclerClick rclick;
    DatabaseHelper databaseHelper;

    ScaleGestureDetector gestureDetector;
    /**
     * Selection by index in the folder's path list (true means selected); the same map is handed
     * to the adapter, so any index-shifting removal must be followed by clearing it.
     */
    Map<Integer, Boolean> check_state = new HashMap<>();

    TextView textViewTitleVideo;
    /**
     * Number shown in the title after select-all, equal to the folder's video count at that
     * moment.
     */
    int countt;
    /**
     * True after getCheckAllVideo selected everything; the next tap on the check icon then
     * deselects.
     */
    final boolean[] IsAllChecked = {false};
    PrefFavourite favourite;

    /**
     * Grid column count, kept between 2 and 5 by the pinch listener and stored in PrefFavourite; 3
     * is used only when nothing has been stored yet.
     */
    int SpanCount = 3;
    /**
     * Direction of the current pinch, written by onScale and read by onScaleEnd.
     */
    boolean isZoom = false;

    LinearLayout ads_container;

    VideoSelection videoSelection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the
        // multiselection_video menu shows.
        menu.clear();
        inflater.inflate(R.menu.multiselection_video, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The photo grid layout is reused; the code reads rv_photos and native_ad_container from
        // it.
        view = inflater.inflate(R.layout.all_photo_fragment, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true); //enable it to display a custom view in the action bar.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false); //hide the title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // A custom action-bar view: its normal "layout" part is hidden and the multi-select part
        // with title, delete, copy and check icons is shown.
        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        textViewTitleVideo = view2.findViewById(R.id.txt_title_ac);
        textViewTitleVideo.setTextSize(15);
        mDeleteVideo = view2.findViewById(R.id.img_delete);
        mCopyVideo = view2.findViewById(R.id.img_copy);
        mCheckVideo = view2.findViewById(R.id.img_check);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view2);

        View cardView = view2.findViewById(R.id.layout);
        cardView.setVisibility(View.GONE);

        View linearLayout = view2.findViewById(R.id.layout_multiselect_img);
        linearLayout.setVisibility(View.VISIBLE);

        // Leaves full-screen mode, which may still be set from the previous screen, so the action
        // bar is visible.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        recyclerView = view.findViewById(R.id.rv_photos);

        databaseHelper = new DatabaseHelper(getContext());
        gestureDetector = new ScaleGestureDetector(getContext(), new MyOnScaleGestureListener());

        ads_container = view.findViewById(R.id.native_ad_container);

        // The native ad is requested only when online; offline the container is INVISIBLE, so it
        // keeps its space but shows nothing.
        if(Util.isOnline(getContext())){
            refreshAd();
        } else {
            ads_container.setVisibility(View.INVISIBLE);
        }

        videoSelection = new VideoSelection();
        // The same receiver is registered once per action; "onClickIntent" only for this app's
        // local broadcasts. The two unregisterReceiver calls (in onDestroyView) remove all three.
        getContext().registerReceiver(videoSelection, new IntentFilter("deleteIntentVideo"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(videoSelection, new IntentFilter("onClickIntent"));
        getContext().registerReceiver(videoSelection, new IntentFilter("countAllIntent"));

        Bundle bundle = getArguments();
        // The arguments bundle must be set; a missing key reads as 0 with getInt.
        int_position = bundle.getInt("position");
        videoPosition = bundle.getInt("position_video");

        // An out-of-range folder index is only logged here. onResume finds the folder again by the
        // name kept here.
        try {
            // Only the first view sets the name; a view rebuilt by detach and attach keeps
            // following the same folder even if its index has changed since.
            if (folderName == null) {
                folderName = MainActivity.ArrayListVideo.get(int_position).getStr_foldername();
            }
            textViewTitleVideo.setText(MainActivity.ArrayListVideo.get(int_position).getStr_foldername());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tapped video is opened in PlayVideoActivity, its path passed as the "videoPath" extra.
        clickVideo = new OnClickVideo() {
            @Override
            public void onClick(String str_video) {

                Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                intent.putExtra("videoPath",str_video);
                startActivity(intent);
            }
        };

        // These static sizes are shared with AllPhotosFragment; valueInPixel starts at the
        // 3-column size, matching the default SpanCount.
        AllPhotosFragment.valueInPixel = (int) getResources().getDimension(R.dimen.imageview_size3);
        AllPhotosFragment.valueInPixel2 = (int) getResources().getDimension(R.dimen.imageview_size2);
        AllPhotosFragment.valueInPixel3 = (int) getResources().getDimension(R.dimen.imageview_size3);
        AllPhotosFragment.valueInPixel4 = (int) getResources().getDimension(R.dimen.imageview_size4);
        AllPhotosFragment.valueInPixel5 = (int) getResources().getDimension(R.dimen.imageview_size5);

        favourite = new PrefFavourite();

        // A stored span count of 0 means none was saved yet: the default 3 and its thumbnail
        // height are stored; otherwise the saved count wins, e.g. 5 after an earlier pinch.
        if (PrefFavourite.getSpanCount(getContext()) == 0) {

            PrefFavourite.storeSpanCount(SpanCount, getContext());
            PrefFavourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());
        } else {
            SpanCount = PrefFavourite.getSpanCount(getContext());
        }

        // Every touch is fed to the scale detector, and returning false lets the RecyclerView
        // still scroll and deliver item clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        gridLayoutManager = new GridLayoutManager(getContext(), SpanCount, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);


        // Deletion runs only after confirmation, through MultipleDeleteVideo; Cancel just closes
        // the dialog.
        mDeleteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete the selected image?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new MultipleDeleteVideo().execute();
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


        // Copy and select-all both act on the current check_state.
        mCopyVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyMultipleVideo();
            }
        });

        mCheckVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheckAllVideo();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // findFolder also refreshes int_position, which the adapter below and every action rely
        // on.
        if (!findFolder()) {
            // Every video of the folder was moved away: back to the tabs once this resume is over.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
            return;
        }
        // Each adapter registers a receiver: the one made at the last resume goes first.
        if (adapter != null) {
            adapter.myOnDestroy();
        }
        // The adapter gets the folder's path list, the selection map, the title view, the folder
        // name and the duration list, so selection changes made there show up in check_state here.
        adapter = new FolderAllVideoAdapter(getActivity(), MainActivity.ArrayListVideo.get(int_position).getAll_videopath(), clickVideo, check_state,textViewTitleVideo,MainActivity.ArrayListVideo.get(int_position).getStr_foldername(),MainActivity.ArrayListVideo.get(int_position).getVidDuration());
        recyclerView.setAdapter(adapter);

        // Restores the position passed in the arguments, not the last scroll position.
        recyclerView.scrollToPosition(videoPosition);

    }

    /**
     * A rescan sorts the folders again by their newest video, so this folder is looked up again by its name, and the
     * "position" argument is kept in step for the next onCreateView. False when the folder has no videos left.
     */
    boolean findFolder() {
        for (int i = 0; i < MainActivity.ArrayListVideo.size(); i++) {
            // If folderName could not be set in onCreateView it is null, nothing matches, and the
            // screen is left.
            if (MainActivity.ArrayListVideo.get(i).getStr_foldername().equals(folderName)) {
                int_position = i;
                getArguments().putInt("position", i);
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes each selected file and drops its entry from the folder's lists; it reads check_state
     * and must run before the selection is cleared.
     */
    public void DeleteMultipleVideo() {
        boolean isSuccess;
        // Walking from the last index down keeps the indices still to visit valid after remove(i):
        // with 1 and 3 selected out of 5, index 3 goes first, then 1; going upward, removing 1
        // would shift the old index 4 into slot 3.
        for (int i = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size() - 1; i >= 0; i--) {

            if (check_state.containsKey(i) && check_state.get(i)) {
                String file_path = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(i);
                File imageFile = new File(file_path);
                if (imageFile.exists()) {
                    isSuccess = imageFile.delete();
                    if (isSuccess) {
                        Util.deleteFileFromMediaStore(getContext().getContentResolver(), imageFile);
                        // Paths and durations are removed at the same index so the two lists stay
                        // parallel; a failed delete leaves both entries.
                        MainActivity.ArrayListVideo.get(int_position).getAll_videopath().remove(i);
                        MainActivity.ArrayListVideo.get(int_position).getVidDuration().remove(i);
                    } else {
                        Log.e("-->", "file not Deleted :");
                    }
                    // The scanner is told about the file whether or not the delete succeeded; a
                    // path whose file no longer exists is skipped and stays in the lists.
                    new MyMediaScannerConnectionClient(getContext(),imageFile,"");
                }
            }
        }
    }

    /**
     * Copy leaves the lists unchanged: selected paths are gathered in grid order and handed to the
     * file explorer, which does the copying.
     */
    public void copyMultipleVideo() {

        ArrayList<String> copyimg = new ArrayList<>();
        for (int i = 0; i < MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size(); i++) {

            if (check_state.containsKey(i) && check_state.get(i)) {

                copyimg.add(MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(i));

            }
        }

        // The selection is cleared before the screen changes; the paths are already collected.
        clearSelectedVideo();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("copyimg", copyimg);
        bundle.putString("isFrom", "copy");
        bundle.putString("isCat", "video");

        // Unlike move and share, an empty selection still opens the explorer, with an empty
        // "copyimg" list.
        fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);
    }


    public void getCheckAllVideo() {

        // When everything is selected, each selected entry is set to false rather than removed,
        // and the icons are hidden again.
        if (IsAllChecked[0]) {
            for (int i = 0; i < MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size(); i++) {
                if (check_state.containsKey(i) && check_state.get(i)) {

                    check_state.put(i, false);
                    mDeleteVideo.setVisibility(View.GONE);
                    mCheckVideo.setVisibility(View.GONE);
                    mCopyVideo.setVisibility(View.GONE);
                    // This broadcast is sent once for each entry that was selected.
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntentVideo").putExtra("longPress", "false"));
                }
            }
            textViewTitleVideo.setText(MainActivity.ArrayListVideo.get(int_position).getStr_foldername());
            mCheckVideo.setImageResource(R.drawable.ic_unchecked);

            IsAllChecked[0] = false;
        } else {
            // Select-all marks every index 0..size-1; with 7 videos the title becomes "7
            // Selected".
            for (int i = 0; i < MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size(); i++) {
                check_state.put(i, true);

            }
            countt = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size();
            textViewTitleVideo.setText(countt + " Selected");
            mCheckVideo.setImageResource(R.drawable.ic_check);
            IsAllChecked[0] = true;
        }
        // The adapter reads check_state when binding, so the whole grid is redrawn to show the new
        // marks.
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the selection and the action bar to the plain folder view, and broadcasts that
     * long-press mode is off.
     */
    public void clearSelectedVideo() {
        check_state.clear();
        adapter.notifyDataSetChanged();
        mDeleteVideo.setVisibility(View.GONE);
        mCheckVideo.setVisibility(View.GONE);
        mCopyVideo.setVisibility(View.GONE);
        textViewTitleVideo.setText(MainActivity.ArrayListVideo.get(int_position).getStr_foldername());
        getContext().sendBroadcast(new Intent().setAction("LongPressIntentVideo").putExtra("longPress", "false"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.opt_video_multimove: {

                MoveMultipleVideo();
                return true;
            }
            case R.id.opt_video_multishare: {

                ShareMultipleVideo();
                return true;
            }

            case R.id.opt_video_private: {

                // Hiding needs a security password; without one the user is sent to the private
                // screen to set it, and the selection is dropped.
                if (MainPhotoVideoFragment.securityPwd != null) {
                    // totalSelectedImage is used only as a zero or non-zero test here.
                    if (totalSelectedImage() == 0) {
                        Toast.makeText(getContext(), "Please select video(s).", Toast.LENGTH_SHORT).show();
                    } else {

                        new MultipleSavePrivateVideo().execute();
                    }
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to save video in private, First set Security password.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            clearSelectedVideo();
                            fragmentChange.onFragmentChange(FragmentPosition.PRIVATE, null);
                        }
                    });
                    alertDialog.show();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Hides the selected videos: the copy and delete work runs off the main thread, and the screen
     * is refreshed a fixed second after.
     */
    class MultipleSavePrivateVideo extends AsyncTask<String, Integer, String> {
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
            // PrivateVideo reads check_state, so the map is cleared only after it returns.
            PrivateVideo();
            check_state.clear();

            File SdPath = new File(Environment.getExternalStorageDirectory().toString());
            // Starts a media scan of the whole external storage root; the scan finishes later,
            // through ScanFilesAll callbacks.
            new ScanFilesAll(getContext(), SdPath, null);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog closes after a fixed 1000 ms, not when the scan completes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // The grid may have been left in the meantime: then there is nothing to clear.
                    if (!isAdded()) return;
                    // Hiding may have emptied the folder, in which case the screen is left instead
                    // of cleared.
                    if (!findFolder()) {
                        getActivity().onBackPressed();
                        return;
                    }
                    clearSelectedVideo();
                }
            }, 1000);
        }
    }

    /**
     * Connects to the media scanner, scans one path, then broadcasts a rescan and reloads the
     * video list.
     */
    class ScanFilesAll implements MediaScannerConnection.MediaScannerConnectionClient {
        Context context;
        private MediaScannerConnection mConn;
        private String mFilename;
        private String mMimetype;

        public ScanFilesAll(Context context, File f, String mimetype) {
            mFilename = f.getAbsolutePath();
            mConn = new MediaScannerConnection(context, this);
            // connect is asynchronous: the scan starts only in onMediaScannerConnected.
            mConn.connect();
            this.context = context;
        }

        @Override
        public void onMediaScannerConnected() {
            mConn.scanFile(mFilename, mMimetype);
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {

            // After the scan a scan broadcast is also sent for the storage root, using the
            // fragment's context.
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            // The reload is posted to the main looper, since this callback is not guaranteed to
            // run on it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Util.GetAllVideosScanne(context);
                }
            });

            // Disconnects once the one scan is done; each ScanFilesAll handles a single scan.
            mConn.disconnect();
        }
    }

    /**
     * Move removes the selected entries from the folder's lists at once, then leaves the actual
     * move to the file explorer under "isFrom" "move".
     */
    public void MoveMultipleVideo() {

        ArrayList<String> copyvideo = new ArrayList<>();
        // Downward order keeps indices valid during remove(i), so the paths in copyvideo come
        // newest index first.
        for (int i = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size() - 1; i >= 0; i--) {

            if (check_state.containsKey(i) && check_state.get(i)) {
                String videopath = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(i);
                copyvideo.add(videopath);
                MainActivity.ArrayListVideo.get(int_position).getAll_videopath().remove(i);
                MainActivity.ArrayListVideo.get(int_position).getVidDuration().remove(i);
                new MyMediaScannerConnectionClient(getContext(), new File(videopath), "");
            }
        }

        clearSelectedVideo();
        // An empty selection shows a toast and stays on the grid.
        if (copyvideo.size() != 0) {

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("copyimg", copyvideo);
            bundle.putString("isFrom", "move");
            bundle.putString("isCat", "video");

            fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);

        } else {
            Toast.makeText(getContext(), "Please select video(s).", Toast.LENGTH_SHORT).show();
        }
    }

    public void ShareMultipleVideo() {

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size(); i++) {

            if (check_state.containsKey(i) && check_state.get(i)) {

                String str_video = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(i);
                File file = new File(str_video);
                // The authority is the package name plus ".my.package.name.provider" and must
                // match a FileProvider declared for the app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", file);
                uris.add(uri);
            }
        }

        if (uris.size() != 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            intent.setType("video/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "Please select video(s).", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves each selected video into private storage: copy, record the original path, delete the
     * source, then drop its list entries.
     */
    public void PrivateVideo() {

        boolean isSuccess;
        // Same downward walk as in DeleteMultipleVideo, so remove(i) does not shift indices still
        // to visit.
        for (int i = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size() - 1; i >= 0; i--) {

            if (check_state.containsKey(i) && check_state.get(i)) {

                String file_path = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(i);
                // The private copy keeps only the file name, so two selected videos with the same
                // name from different paths map to one target.
                String absolutePath = getContext().getFilesDir() + "/.VideoFolder/" + new File(file_path).getName();
                File savefile = new File(absolutePath);
                if (!savefile.getParentFile().exists())
                    savefile.getParentFile().mkdirs();
                // The copy goes into .VideoFolder in the app's own files, out of shared storage. A
                // hidden video of the same name is kept (the vault finds a copy by its name), and a
                // copy that fails leaves the video where it is, without a row.
                if (savefile.exists() || !PrivateMultipleVideoSave(new File(file_path), savefile)) {
                    continue;
                }
                // The original path is recorded in the database before the source is deleted.
                databaseHelper.insertHideVideo(file_path);
                File videofile = new File(file_path);
                // Once copied and recorded, the source is deleted with the same steps as in
                // DeleteMultipleVideo; a failed delete keeps the video listed.
                if (videofile.exists()) {
                    isSuccess = videofile.delete();
                    if (isSuccess) {
                        Util.deleteFileFromMediaStore(getContext().getContentResolver(), videofile);
                        MainActivity.ArrayListVideo.get(int_position).getAll_videopath().remove(i);
                        MainActivity.ArrayListVideo.get(int_position).getVidDuration().remove(i);
                    } else {
                        Log.e("-->", "file not Deleted :");
                    }
                    new MyMediaScannerConnectionClient(getContext(),videofile,"");
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of file. Both streams are closed in
     * finally. Returns false when the copy failed; the failure is printed and the part written
     * is removed.
     */
    public boolean PrivateMultipleVideoSave(File sourceFile, File destFile) {
        try {
            InputStream in = new FileInputStream(sourceFile);
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buf = new byte[1024];
                int len;
                // Each pass writes only the len bytes just read, so the last partial chunk is not
                // padded.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception; if the target was never opened, delete finds nothing to
        // remove.
        destFile.delete();
        return false;
    }

    /**
     * Returns one more than the highest selected index, or 0 when nothing is selected; with
     * indices 2 and 5 selected it returns 6.
     */
    public int totalSelectedImage() {
        int check = 0;
        for (int i = 0; i < MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size(); i++) {

            if (check_state.containsKey(i) && check_state.get(i)) {
                check = i + 1;
            }
        }
        return check;
    }

    /**
     * Deletes the selected videos, rescans storage, and a second later rebuilds this fragment's
     * view.
     */
    class MultipleDeleteVideo extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
            // The folder's lists and the selection, which the grid reads, change here on the main
            // thread, before the scan starts.
            DeleteMultipleVideo();
            check_state.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            File SdPath = new File(Environment.getExternalStorageDirectory().toString());
            // Only the rescan runs in the background; the deletion has already happened in
            // onPreExecute.
            new ScanFilesAll(getContext(), SdPath, null);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // The grid may have been left in the meantime: then there is nothing to clear.
                    if (!isAdded()) return;
                    if (!findFolder()) {
                        getActivity().onBackPressed();
                        return;
                    }
                    // clearSelectedVideo uses int_position, which findFolder has just refreshed.
                    clearSelectedVideo();


                    // Detach then attach rebuilds the view, so onCreateView and onResume run again
                    // and make a fresh adapter from the updated lists; the fragment must have been
                    // added under the tag "AllVideosFragment".
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("AllVideosFragment");
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.detach(fragment);
                    fragmentTransaction.attach(fragment);
                    fragmentTransaction.commit();
                }
            }, 1000);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The selection receiver is registered with each view, in onCreateView.
        getActivity().unregisterReceiver(videoSelection);
        // Removes the local "onClickIntent" registration, which the context-level call above does
        // not cover.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(videoSelection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the grid ends its selection, so the next folder's count starts again at 0.
        FolderAllVideoAdapter.counttVideo = 0;

        // Exceptions are swallowed so onDestroy completes even if the adapter was never created.
        try {
            // myOnDestroy releases the adapter's own receiver.
            adapter.myOnDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity must implement OnFragmentChange or the cast throws; without it
        // fragmentChange stays null and copy, move and the private redirect cannot change screens.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }

    /**
     * Picks the thumbnail height for the current column count and stores both; e.g. 4 columns use
     * imageview_size4.
     */
    public void imageviewSize() {

        AllPhotosFragment.valueInPixel4 = (int) getResources().getDimension(R.dimen.imageview_size4);
        AllPhotosFragment.valueInPixel3 = (int) getResources().getDimension(R.dimen.imageview_size3);
        AllPhotosFragment.valueInPixel5 = (int) getResources().getDimension(R.dimen.imageview_size5);
        AllPhotosFragment.valueInPixel2 = (int) getResources().getDimension(R.dimen.imageview_size2);

        // A SpanCount outside 2..5 stores nothing, but the pinch listener keeps it in that range.
        if (SpanCount == 4) {

            AllPhotosFragment.valueInPixel = AllPhotosFragment.valueInPixel4;
            PrefFavourite.storeSpanCount(SpanCount, getContext());
            PrefFavourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());

        } else if (SpanCount == 5) {

            AllPhotosFragment.valueInPixel = AllPhotosFragment.valueInPixel5;
            PrefFavourite.storeSpanCount(SpanCount, getContext());
            PrefFavourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());

        } else if (SpanCount == 2) {

            AllPhotosFragment.valueInPixel = AllPhotosFragment.valueInPixel2;
            PrefFavourite.storeSpanCount(SpanCount, getContext());
            PrefFavourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());

        } else if (SpanCount == 3) {

            AllPhotosFragment.valueInPixel = AllPhotosFragment.valueInPixel3;
            PrefFavourite.storeSpanCount(SpanCount, getContext());
            PrefFavourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());

        }
    }

    /**
     * Turns a pinch into a column count change when the gesture ends, so one gesture changes the
     * grid by at most one column.
     */
    public class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Only the last scale step decides the direction: above 1 means fingers spreading
            // apart.
            if (detector.getScaleFactor() > 1) {
                isZoom = true;
            } else {
                isZoom = false;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector follow the gesture through to onScaleEnd.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Spreading shows fewer, larger thumbnails down to 2 columns; pinching shows more up
            // to 5; from 2 columns another spread changes nothing.
            if (isZoom) {
                if (SpanCount > 2) {

                    SpanCount--;
                    imageviewSize();

                    // A new layout manager with the new span count is set so the grid lays out
                    // again at once.
                    gridLayoutManager = new GridLayoutManager(getContext(), SpanCount, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
            } else {
                if (SpanCount < 5) {

                    SpanCount++;
                    imageviewSize();

                    gridLayoutManager = new GridLayoutManager(getContext(), SpanCount, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
            }
        }
    }

    /**
     * Requests one native ad with the ad unit id from resources; on success it replaces whatever
     * the container held.
     */
    private void refreshAd() {

        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.google_native_ad_video_activity));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                try {
                    UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.google_native_ads_layout, null);

                    populateUnifiedNativeAdView(unifiedNativeAd, unifiedNativeAdView);

                    ads_container.setVisibility(View.VISIBLE);
                    ads_container.removeAllViews();
                    ads_container.addView(unifiedNativeAdView);

                    unifiedNativeAdView.bringToFront();
                    ads_container.invalidate();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Video content in the ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        ads_container.setVisibility(View.INVISIBLE);
                    }
                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view before filling it; setNativeAd comes last, after every asset view
     * is set.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon is GONE and frees its space, while a missing price or rating is INVISIBLE
        // and keeps the layout in place.
        if (nativeAd.getIcon() == null) {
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
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Toggles the selection icons from broadcasts; each handled action is expected to carry
     * extras.
     */
    class VideoSelection extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // "deleteIntentVideo" shows the three selection icons.
            if (action.equals("deleteIntentVideo")) {
                intent.getExtras().getString("deleteVideo");

                mDeleteVideo.setVisibility(View.VISIBLE);
                mCheckVideo.setVisibility(View.VISIBLE);
                mCopyVideo.setVisibility(View.VISIBLE);

            } else if (action.equals("onClickIntent")) {
                intent.getExtras().getString("deselectImage");

                mDeleteVideo.setVisibility(View.GONE);
                mCheckVideo.setVisibility(View.GONE);
                mCopyVideo.setVisibility(View.GONE);

            } else if (action.equals("countAllIntent")) {
                // The "selectAllImage" value picks the check icon; a value other than "true" or
                // "false" leaves it as it is.
                String countImage = intent.getExtras().getString("selectAllImage");

                if (countImage.equals("true")) {
                    mCheckVideo.setImageResource(R.drawable.ic_check);
                } else if (countImage.equals("false")) {
                    mCheckVideo.setImageResource(R.drawable.ic_unchecked);
                }
            } else {
                Log.e("delete image value", "..wwwwwww");
            }

        }
    }
}
