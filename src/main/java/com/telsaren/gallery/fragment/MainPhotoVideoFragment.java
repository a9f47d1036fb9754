/*
 * Builds the gallery's home screen: a pager with four tabs (Photos, Album, Videos, Memories) under
 * an action bar whose custom view holds the title and the selection action icons. onCreateView
 * inflates the layout and binds the bar's icons into public static fields. It then attaches the
 * pager, requests a native ad when online, and reads a stored password into a static field. A
 * page-change listener sets the title and icons from selection counts that the tab classes keep in
 * static fields. The refresh icon starts a media scan of external storage through the inner
 * scanner client; when the scan completes, the image and video lists are rebuilt on the main
 * thread and this fragment is detached and re-attached so its tabs are recreated.
 */
package com.telsaren.gallery.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.telsaren.gallery.adapter.TabViewPagerAdapter;
import com.telsaren.gallery.adapter.ViewMemoriesAdapter;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.Util;

import java.io.File;

@SuppressWarnings("ALL")
public class MainPhotoVideoFragment extends Fragment {
    //Tab initiation(s)
    TabLayout tabLayout;
    /**
     * Both are looked up in onCreateView; the TabLayout takes its tab titles from the pager's
     * adapter through setupWithViewPager.
     */
    ViewPager tabPager;

    //ImageView initiation(s)
    public static ImageView mCloudFolder, mDeleteFolder, mPrivateFolder,
            mRefresh,mMemoriesDelete,mAllPhotosShare,mAllPhotosDelete,mOptionMenu,
            mDeleteFolderVideo,mPrivateFolderVideo;

    //TextView initiation(s)
    public static TextView textViewTitleMain;
    //Animation initiation(s)
    Animation animRotate;
    /**
     * Static so other code can read it without a reference to this fragment; it holds the pwd
     * column of the first tblpassword row, and keeps its earlier value (initially null) when that
     * table has no rows.
     */
    public static String securityPwd;

    //Cursor and DB
    Cursor cursor;
    /**
     * Opened readable in onCreateView and closed there as soon as the password row has been read.
     */
    SQLiteDatabase db;
    DatabaseHelper dbHelper;

    // set when the refresh icon is clicked
    boolean isRefresh = false;
    /**
     * Holds at most one native ad view: a loaded ad replaces its children, and the container is
     * made INVISIBLE when offline or when loading fails.
     */
    LinearLayout ads_container;

    /**
     * Only forwards to the superclass; all setup is in onCreateView, which runs again each time
     * the fragment is detached and re-attached after a scan.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Because this runs on every attach, each run installs a new custom action bar view and
     * rebinds the static icon fields to it, so the listeners below always act on the bar currently
     * shown.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.private_photo_fragment, container, false);

        //Toolbar visibility change
        MainActivity.toolbar.setVisibility(View.VISIBLE);


       ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);

        // Set custom view on action bar.
        View actionBar = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        // Static so the page listener below can rewrite it with a selection count, for example "3
        // Selected".
        textViewTitleMain = actionBar.findViewById(R.id.txt_title_ac);
        //Setting up title name
        textViewTitleMain.setText("Gallery");

        // Clears full-screen mode so the status bar shows again together with the action bar.
        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(actionBar);

        // Shows the container of the action icons; the visibility of each icon inside it is then
        // set by the page listener.
        actionBar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        // These assignments must come after setCustomView's view is inflated above; otherwise the
        // static fields would still point at icons of a bar that is no longer shown.
        mRefresh = actionBar.findViewById(R.id.img_refresh);
        mDeleteFolder = actionBar.findViewById(R.id.folder_delete);
        mPrivateFolder = actionBar.findViewById(R.id.folder_private);
        mCloudFolder = actionBar.findViewById(R.id.folder_cloud);
        mDeleteFolderVideo = actionBar.findViewById(R.id.folder_delete_video);
        mPrivateFolderVideo = actionBar.findViewById(R.id.folder_private_video);
        mMemoriesDelete = actionBar.findViewById(R.id.memories_delete);
        mAllPhotosShare = actionBar.findViewById(R.id.allphotos_share);
        mAllPhotosDelete = actionBar.findViewById(R.id.allphotos_delete);
        mOptionMenu = actionBar.findViewById(R.id.img_option_menu);

        //TabLayout and viewpager initiation with ID(s)
        tabLayout = view.findViewById(R.id.tabs_private);
        tabPager = view.findViewById(R.id.private_viewpager);

        //Calling Tab viewpager function
        setupViewPager(tabPager);
        // Must follow setupViewPager: setupWithViewPager builds one tab per adapter page from the
        // page titles, so with no adapter set yet the TabLayout would have no tabs.
        tabLayout.setupWithViewPager(tabPager);

        Log.e("MainPhotoVideoFragment","MainPhotoVideoFragment");

        ads_container=view.findViewById(R.id.native_ad_container);

        // An ad is requested only when Util.isOnline reports a connection; otherwise the container
        // is hidden but keeps its space in the layout.
        if(Util.isOnline(getContext())) {
            refreshAd(); // native  ad
        } else
            ads_container.setVisibility(View.INVISIBLE);


        // A new helper is made on each view creation, and the database is read once here for the
        // password row.
        dbHelper=new DatabaseHelper(getContext());
        db=dbHelper.getReadableDatabase();
        String query="SELECT * FROM tblpassword";
        cursor=db.rawQuery(query,null);
        if(cursor!=null)
        {
            // Only the first row is read; an empty table leaves securityPwd unchanged.
            if(cursor.moveToFirst())
            {
                securityPwd=cursor.getString(cursor.getColumnIndex("pwd"));
            }
            db.close();
            cursor.close();
        }

        // Page positions match the order in setupViewPager: 0 Photos, 1 Album, 2 Videos, 3
        // Memories. Each branch picks the two floating buttons, the title and the action icons
        // from the static selection counts of the tab fragments and the memories adapter.
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Photos page: the main fab shows and the memories fab hides, and cntAllPic
                // decides between the plain "Gallery" title and a count title.
                if (position == 0) {
                    MainActivity.fab.setVisibility(View.VISIBLE);
                    MainActivity.fabCreateMemories.setVisibility(View.GONE);

                    if(ViewAllPhotosFragment.cntAllPic==0){
                        textViewTitleMain.setText("Gallery");
                        mDeleteFolderVideo.setVisibility((View.GONE));
                        mPrivateFolderVideo.setVisibility(View.GONE);
                        mMemoriesDelete.setVisibility(View.GONE);
                        mPrivateFolder.setVisibility((View.GONE));
                        mCloudFolder.setVisibility(View.GONE);
                        mDeleteFolder.setVisibility(View.GONE);

                    }
                    else if(PhotoFragment.count != 0 && VideoFragment.countSelectedVid != 0 && ViewMemoriesAdapter.countMemory!=0 && ViewAllPhotosFragment.cntAllPic!=0) {
                        // The title is built from the count, for example cntAllPic 5 gives "5
                        // Selected". Share, delete and the option menu show, and the folder, video
                        // and memories icons hide.
                        textViewTitleMain.setText(ViewAllPhotosFragment.cntAllPic + " Selected");
                        mAllPhotosDelete.setVisibility((View.VISIBLE));
                        mAllPhotosShare.setVisibility(View.VISIBLE);
                        mOptionMenu.setVisibility((View.VISIBLE));
                        mDeleteFolderVideo.setVisibility((View.GONE));
                        mPrivateFolderVideo.setVisibility(View.GONE);
                        mMemoriesDelete.setVisibility(View.GONE);
                        mPrivateFolder.setVisibility((View.GONE));
                        mCloudFolder.setVisibility(View.GONE);
                        mDeleteFolder.setVisibility(View.GONE);

                    }
                    else {
                        textViewTitleMain.setText(ViewAllPhotosFragment.cntAllPic + " Selected");
                        mAllPhotosDelete.setVisibility((View.VISIBLE));
                        mAllPhotosShare.setVisibility(View.VISIBLE);
                        mOptionMenu.setVisibility((View.VISIBLE));
                        mDeleteFolderVideo.setVisibility((View.GONE));
                        mPrivateFolderVideo.setVisibility(View.GONE);
                        mMemoriesDelete.setVisibility(View.GONE);
                        mPrivateFolder.setVisibility((View.GONE));
                        mCloudFolder.setVisibility(View.GONE);
                        mDeleteFolder.setVisibility(View.GONE);


                    }


                } else if (position == 1) {
                    // Album page: in all three branches below the video, Photos-page and memories
                    // icons are hidden, and PhotoFragment.count decides whether the folder actions
                    // show.
                    MainActivity.fab.setVisibility(View.VISIBLE);
                    MainActivity.fabCreateMemories.setVisibility(View.GONE);

                        if(PhotoFragment.count==0){
                            textViewTitleMain.setText("Gallery");
                            mDeleteFolderVideo.setVisibility((View.GONE));
                            mPrivateFolderVideo.setVisibility(View.GONE);
                            mAllPhotosShare.setVisibility(View.GONE);
                            mAllPhotosDelete.setVisibility(View.GONE);
                            mOptionMenu.setVisibility((View.GONE));
                            mMemoriesDelete.setVisibility(View.GONE);

                        }
                        else if(PhotoFragment.count != 0 && VideoFragment.countSelectedVid != 0&& ViewMemoriesAdapter.countMemory!=0 && ViewAllPhotosFragment.cntAllPic!=0) {

                            // For example count 2 shows "2 Selected" together with the private,
                            // cloud and delete folder icons.
                            textViewTitleMain.setText(PhotoFragment.count + " Selected");
                            mPrivateFolder.setVisibility((View.VISIBLE));
                            mCloudFolder.setVisibility((View.VISIBLE));
                            mDeleteFolder.setVisibility((View.VISIBLE));
                            mDeleteFolderVideo.setVisibility((View.GONE));
                            mPrivateFolderVideo.setVisibility(View.GONE);
                            mAllPhotosShare.setVisibility(View.GONE);
                            mAllPhotosDelete.setVisibility(View.GONE);
                            mOptionMenu.setVisibility((View.GONE));
                            mMemoriesDelete.setVisibility(View.GONE);

                        }
                        else {
                            textViewTitleMain.setText(PhotoFragment.count + " Selected");
                            mPrivateFolder.setVisibility((View.VISIBLE));
                            mCloudFolder.setVisibility((View.VISIBLE));
                            mDeleteFolder.setVisibility((View.VISIBLE));
                            mDeleteFolderVideo.setVisibility((View.GONE));
                            mPrivateFolderVideo.setVisibility(View.GONE);
                            mAllPhotosShare.setVisibility(View.GONE);
                            mAllPhotosDelete.setVisibility(View.GONE);
                            mOptionMenu.setVisibility((View.GONE));
                            mMemoriesDelete.setVisibility(View.GONE);

                        }



                } else if (position == 2) {
                    // Videos page: countSelectedVid picks the title, and a non-zero count shows
                    // only the video delete and video private icons, with the photo folder icons
                    // hidden.
                    MainActivity.fab.setVisibility(View.VISIBLE);
                    MainActivity.fabCreateMemories.setVisibility(View.GONE);

                        if(VideoFragment.countSelectedVid==0){
                            textViewTitleMain.setText("Gallery");
                            mPrivateFolder.setVisibility((View.GONE));
                            mCloudFolder.setVisibility((View.GONE));
                            mDeleteFolder.setVisibility((View.GONE));
                            mAllPhotosShare.setVisibility(View.GONE);
                            mAllPhotosDelete.setVisibility(View.GONE);
                            mOptionMenu.setVisibility((View.GONE));
                            mMemoriesDelete.setVisibility(View.GONE);


                        }
                        else if(PhotoFragment.count != 0 && VideoFragment.countSelectedVid != 0) {
                            textViewTitleMain.setText(VideoFragment.countSelectedVid + " Selected");
                            mDeleteFolderVideo.setVisibility((View.VISIBLE));
                            mPrivateFolderVideo.setVisibility((View.VISIBLE));
                            mPrivateFolder.setVisibility((View.GONE));
                            mCloudFolder.setVisibility((View.GONE));
                            mDeleteFolder.setVisibility((View.GONE));
                            mAllPhotosShare.setVisibility(View.GONE);
                            mAllPhotosDelete.setVisibility(View.GONE);
                            mOptionMenu.setVisibility((View.GONE));
                            mMemoriesDelete.setVisibility(View.GONE);

                        }
                        else {
                            textViewTitleMain.setText(VideoFragment.countSelectedVid + " Selected");
                            mDeleteFolderVideo.setVisibility((View.VISIBLE));
                            mPrivateFolderVideo.setVisibility((View.VISIBLE));
                            mPrivateFolder.setVisibility((View.GONE));
                            mCloudFolder.setVisibility((View.GONE));
                            mDeleteFolder.setVisibility((View.GONE));
                            mAllPhotosShare.setVisibility(View.GONE);
                            mAllPhotosDelete.setVisibility(View.GONE);
                            mOptionMenu.setVisibility((View.GONE));
                            mMemoriesDelete.setVisibility(View.GONE);

                        }


                }else if(position==3){
                    // Memories is the only page where fabCreateMemories is made visible; on the
                    // other three pages it is hidden and the main fab shows.
                    MainActivity.fab.setVisibility(View.GONE);
                    MainActivity.fabCreateMemories.setVisibility(View.VISIBLE);

                    // With countMemory 0 the title returns to "Gallery" and the icons of the other
                    // pages are hidden.
                    if(ViewMemoriesAdapter.countMemory==0){
                        textViewTitleMain.setText("Gallery");
                        mDeleteFolderVideo.setVisibility((View.GONE));
                        mPrivateFolderVideo.setVisibility(View.GONE);
                        mPrivateFolder.setVisibility((View.GONE));
                        mCloudFolder.setVisibility(View.GONE);
                        mDeleteFolder.setVisibility(View.GONE);
                        mAllPhotosShare.setVisibility(View.GONE);
                        mAllPhotosDelete.setVisibility(View.GONE);
                        mOptionMenu.setVisibility((View.GONE));


                    }
                    else if(PhotoFragment.count != 0 && VideoFragment.countSelectedVid != 0 && ViewMemoriesAdapter.countMemory!=0 && ViewAllPhotosFragment.cntAllPic!=0) {
                        // Only the memories delete icon stays visible, for example countMemory 4
                        // shows "4 Selected".
                        textViewTitleMain.setText(ViewMemoriesAdapter.countMemory + " Selected");
                        mMemoriesDelete.setVisibility((View.VISIBLE));
                        mAllPhotosDelete.setVisibility((View.GONE));
                        mAllPhotosShare.setVisibility(View.GONE);
                        mOptionMenu.setVisibility((View.GONE));
                        mDeleteFolderVideo.setVisibility((View.GONE));
                        mPrivateFolderVideo.setVisibility(View.GONE);
                        mPrivateFolder.setVisibility((View.GONE));
                        mCloudFolder.setVisibility(View.GONE);
                        mDeleteFolder.setVisibility(View.GONE);


                    }
                    else {
                        textViewTitleMain.setText(ViewMemoriesAdapter.countMemory + " Selected");
                        mMemoriesDelete.setVisibility((View.VISIBLE));
                        mAllPhotosDelete.setVisibility((View.GONE));
                        mAllPhotosShare.setVisibility(View.GONE);
                        mOptionMenu.setVisibility((View.GONE));
                        mDeleteFolderVideo.setVisibility((View.GONE));
                        mPrivateFolderVideo.setVisibility(View.GONE);
                        mPrivateFolder.setVisibility((View.GONE));
                        mCloudFolder.setVisibility(View.GONE);
                        mDeleteFolder.setVisibility(View.GONE);

                    }

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //ANIMATION FUNCTION FOR REFRESH BUTTON
        animRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // The infinite repeat keeps the refresh icon spinning until the task posted from
        // onScanCompleted clears its animation.
        animRotate.setRepeatCount(Animation.INFINITE);

        //SETTING UP TO FUNCTION FOR NOTIFYING PHONE TO SCAN THE FILES
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag makes the scanner client show a single "scanning" toast for this click;
                // the client clears it once it has connected.
                isRefresh = true;
                mRefresh.startAnimation(animRotate);
                // Scans the whole external storage root. The client connects in its own
                // constructor, so the new instance needs no local reference here.
                File mFileToScan = new File(Environment.getExternalStorageDirectory().toString());
                new MyMediaScannerConnectionClient(getContext(), mFileToScan, null);
            }
        });

        return view;
    }

    //Viewcreated
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //Calling Viewpager adapter
    private void setupViewPager(ViewPager viewPager) {
        //Setting up tab
        TabViewPagerAdapter adapter = new TabViewPagerAdapter(getChildFragmentManager());
        // This insertion order sets the positions the page listener tests, and each string becomes
        // a tab title. Using the child fragment manager ties the tab fragments to this fragment,
        // so they are recreated when it is re-attached.
        adapter.addFragment(new ViewAllPhotosFragment(), "Photos");
        adapter.addFragment(new PhotoFragment(), "Album");
        adapter.addFragment(new VideoFragment(), "Videos");
        adapter.addFragment(new ViewMemoriesFragment(), "Memories");
        viewPager.setAdapter(adapter);
    }

    //Class for media scanning
    class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * mMimetype is passed to scanFile; with a null type the scanner infers the type from the
         * file's extension.
         */
        private String mFilename, mMimetype;
        /**
         * One connection per client: connected in the constructor, used in
         * onMediaScannerConnected, and disconnected at the end of onScanCompleted.
         */
        private MediaScannerConnection mConn;
        // Kept for the scanner's callbacks, which may come after this fragment has left its activity.
        private Context context;

        /**
         * Calling connect here starts the whole sequence: onMediaScannerConnected asks for the
         * scan, then onScanCompleted reloads the gallery and disconnects.
         */
        public MyMediaScannerConnectionClient(Context inContext, File file, String mimeType) {
            mFilename = file.getAbsolutePath();
            context = inContext;
            mConn = new MediaScannerConnection(inContext, this);
            mConn.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mConn.scanFile(mFilename, mMimetype);
            // Reading and clearing the fragment's flag here limits the toast to one per refresh
            // click.
            if (isRefresh == true) {
                isRefresh = false;
                Toast.makeText(context, "scanning", Toast.LENGTH_SHORT).show();
            }
        }

        //After complete of scanning this method will be called
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // After the path scan finishes, this broadcast asks the system to scan the storage
            // root as well.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

            // The gallery reload is posted to the main looper because this callback is not on the
            // UI thread. It is skipped when the fragment has left its activity by then (the screen
            // was closed or rebuilt): a home screen built again scans on its own.
            android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    Log.e("onScanCompleted","onScanCompleted");
                    // These run before the re-attach below, so the tab fragments recreated by it
                    // read the freshly scanned image and video lists.
                    Util.GetAllImagesScanne(getContext());
                    Util.GetAllVideosScanne(getContext());
                    // The tabs share these lists: rebuild them, and the refresh is over.
                    mRefresh.clearAnimation();
                    // Detaching and then attaching in one transaction destroys and rebuilds this
                    // fragment's view, so onCreateView runs again with a new pager, new tab
                    // fragments and a new action bar.
                    getFragmentManager().beginTransaction().detach(MainPhotoVideoFragment.this)
                            .attach(MainPhotoVideoFragment.this).commit();
                }
            });


            // Disconnects right after posting the task; the task uses only the fragment and Util,
            // not the connection.
            mConn.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds an ad loader for the home-screen native ad unit id held in resources, with video ads
     * starting muted. A loaded ad fills ads_container, and a failure hides it.
     */
    private void refreshAd() {

        AdLoader.Builder builder = new AdLoader.Builder(getContext(),getString(R.string.google_native_ad_home_activity));


        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The try/catch only prints a failure to inflate or populate the view, so the
                // container stays as it was instead of the callback crashing.
                try {
                    // Show the ad.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.google_native_ads_layout, null);


                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    ads_container.setVisibility(View.VISIBLE);
                    // Clearing the old children first keeps only the newest ad in the container.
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


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // INVISIBLE rather than GONE keeps the ad's space in the layout, so the content
                // below it does not shift.
                ads_container.setVisibility(View.INVISIBLE);
            }
        }).build();

        // Requests a single ad; the two listeners registered on the builder decide what is shown.
        adLoader.loadAd(new AdRequest.Builder().build());

    }
    /**
     * Binds the ad's assets to the views of google_native_ads_layout. Each id must exist there and
     * match the widget it is cast to below: TextView, Button, ImageView or RatingBar.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the ad assets.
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
            // GONE frees the icon's space, while the price and stars below use INVISIBLE and keep
            // theirs.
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

        // getStarRating returns a Double, which floatValue converts for the RatingBar; for example
        // 4.5 becomes 4.5f.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }
}
