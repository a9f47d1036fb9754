/*
 * Shows one album's photos full screen in a paging viewer, kept in step with a strip of
 * thumbnails, and runs actions on the shown photo from the action bar and the menu: favourite,
 * share, delete, edit, copy, move, wallpaper, details, slideshow, hiding in the private vault and
 * upload to Google Drive. Each per-photo action finds its photo in MainActivity.AryAll at
 * albumPosition and the main pager's current item, so that list, the two adapters built over it
 * and the pager index must agree, and both adapters are notified after an entry is removed. The
 * two pagers move each other through their page listeners. The views behind the maps handed to the
 * two adapters are looked up by position to restyle borders and backgrounds. Drive upload runs as
 * a chain: account pick, client build, connect, folder lookup, then upload.
 */
package com.telsaren.gallery.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.PreviewImagePageAdapter;
import com.telsaren.gallery.adapter.ViewPhotoPagerAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SetOnImageClick;
import com.telsaren.gallery.model.GetAllImg;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.Encryptor;
import com.telsaren.gallery.utility.FindorCreateFolder;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.UploadFileDrive;
import com.telsaren.gallery.utility.Util;
import com.telsaren.gallery.widget.CustomViewPager;

import it.repix.android.GrowsActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPhotosFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Request code for the image editor; onActivityResult rebuilds the view only when this request
     * comes back with RESULT_OK.
     */
    public static final int REQ_EDT = 11;
    /**
     * Request code for resolving a failed Drive connection; a RESULT_OK return calls connect()
     * again.
     */
    private static final int REQ_CONNECT = 212;
    /**
     * Request code for the account chooser; its result stores the picked account name and builds a
     * new Drive client.
     */
    private static final int REQ_ACCPICK = 121;
    /**
     * Slideshow index, static and so shared by every instance of this fragment; the Update
     * runnable reads and advances it.
     */
    private static int currentPage;
    /**
     * Page the viewer opens on, read from the "pos" argument; the thumbnail strip's onPageScrolled
     * also compares against it.
     */
    int selectedPage;
    /**
     * Slideshow step, made anew by each slideShow() call and removed from handler in onPause and
     * before a new slideshow starts.
     */
    Runnable Update;
    ViewPhotoPagerAdapter adapter;
    PreviewImagePageAdapter pAdapter;
    OnFragmentChange fragmentChange;
    /**
     * Thumbnail and full-size page views looked up in pageMap and pageMapTap by position, so that
     * their borders and backgrounds can be changed.
     */
    View previousPreviewView, currentPreviewView, currentTapView;
    SetOnImageClick imageClick;
    CustomViewPager pager;
    ViewPager previewPager;
    ImageView btnFavourite;
    RecyclerClick previewClick;
    /**
     * Favourite paths as loaded from PrefFavourite; reloaded after each toggle so that deleting or
     * hiding can drop a path that is a favourite.
     */
    List<String> mList;
    View rootView;
    ProgressDialog pdDriveUpload;
    DatabaseHelper databaseHelper;
    /**
     * Set by PrivateImage: the path of the photo being hidden and the place of its encrypted copy.
     */
    String imagePath, fileStorageLocation;
    /**
     * The hidden photo's original file, set in the background step and deleted one second after
     * that step ends.
     */
    File filePath;
    TextView textViewTitle;
    RelativeLayout layoutPreviewImg;
    /**
     * Created by slideShow(); it stays null until the first slideshow, which is why onPause and
     * slideShow check it before removing Update.
     */
    Handler handler;
    /**
     * Drive client, replaced by a new one on every successful initConnectionDrive() call and
     * disconnected in onPause.
     */
    private GoogleApiClient mGAC;
    /**
     * Drive folder found or created after connecting; uploads go into it, and none start while it
     * is null.
     */
    private DriveId Folderid = null;
    /**
     * Thumbnail views by page position, handed to the preview adapter and read by the strip's
     * listeners.
     */
    private Map<Integer, View> pageMap = new HashMap<>();
    /**
     * Full-size page views by position, handed to the main adapter; their background colour
     * follows isTapImage.
     */
    private Map<Integer, View> pageMapTap = new HashMap<>();
    /**
     * Strip page selected last; on the next selection the old value becomes previousPosition so
     * that its border can be reset.
     */
    int currentPosition = 0;
    /**
     * Index of the shown album in MainActivity.AryAll; onResume moves it when the lists were
     * rebuilt in another order.
     */
    int albumPosition;
    /**
     * Name used to find the album again after AryAll is rebuilt; set once and kept when the view
     * is recreated by detach and attach, because the fragment instance itself survives.
     */
    String albumName;
    /**
     * The page the main pager settled on, and the page the current drag was last coloured for;
     * onPageSelected resets both to the selected page.
     */
    int mCurrentSelectedScreen = 0, mNextSelectedScreen = 0;
    /**
     * Last scroll state reported by the main pager; drag predictions pause while it is SETTLING.
     */
    int mCurrentPagerState = ViewPager.SCROLL_STATE_IDLE;
    int previousPosition = 0;
    boolean isPreviewFirst = false;
    /**
     * True while the toolbar, thumbnails and favourite button are shown and pages sit on white;
     * false in full-screen mode with black pages. setPageBackground applies the mode to each page
     * the pager reaches.
     */
    boolean isTapImage = true;

    /**
     * The options menu is requested at construction and again in onCreate; asking twice has the
     * same effect as asking once.
     */
    public ViewPhotosFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so items left by the activity or other fragments do not mix
        // with the viewer's own.
        menu.clear();
        inflater.inflate(R.menu.view_photo_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
        // The shared toolbar is shown again because a photo tap hides it, and a new view always
        // starts in the shown mode.
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // A custom action bar view supplies the delete, edit and share buttons; of its three
        // sections only the viewer's one stays visible, and its title is blank.
        View customView = mInflater.inflate(R.layout.custom_actionbar, null);
        textViewTitle = customView.findViewById(R.id.txt_title_ac);
        textViewTitle.setText("");

        ImageView btnDelete = customView.findViewById(R.id.img_delete_vp);
        ImageView btnEdit = customView.findViewById(R.id.img_edit_vp);
        ImageView btnShare = customView.findViewById(R.id.img_share_vp);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customView);
        customView.findViewById(R.id.layout).setVisibility(View.GONE);
        customView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        customView.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);

        pager = rootView.findViewById(R.id.vp_photos);
        previewPager = rootView.findViewById(R.id.preview_viewpager);
        btnFavourite = rootView.findViewById(R.id.btn_favourite);
        layoutPreviewImg = rootView.findViewById(R.id.layout_preview_viewpager);
        // The activity window is switched to full screen together with this view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // When a Drive account name is already stored, a client is built and signIn() runs; with
        // the name stored, signIn() builds the client again instead of opening the chooser, or
        // shows a toast when offline. Nothing connects here: connect() is called only from the
        // menu and from activity results.
        if (initConnectionDrive()) {
            signIn();
        }

        // The arguments are required: "position" is the album index in AryAll and "pos" the page
        // to open, and onResume rewrites both before a rebuild.
        Bundle args = getArguments();
        albumPosition = args.getInt("position");
        selectedPage = args.getInt("pos");
        // Only the first build sets albumName; a detach-and-attach rebuild keeps the name, while
        // albumPosition may already point at the album's new place.
        if (albumName == null) {
            albumName = MainActivity.AryAll.get(albumPosition).getStr_folder();
        }
        databaseHelper = new DatabaseHelper(getContext());
        // Saved favourite paths are read once per view build and refreshed by setFavouriteImage.
        mList = new PrefFavourite().getPath(getContext());

        // Called by the main adapter when a photo is tapped: true hides the toolbar, the thumbnail
        // strip and the favourite button and turns the current page black; false brings them back
        // on white. isTapImage records the mode for pages reached later.
        imageClick = new SetOnImageClick() {
            @Override
            public void onImgClick(boolean flag) {
                currentTapView = pageMapTap.get(pager.getCurrentItem());
                if (flag) {
                    MainActivity.toolbar.setVisibility(View.GONE);
                    layoutPreviewImg.setVisibility(View.GONE);
                    btnFavourite.setVisibility(View.GONE);
                    currentTapView.setBackgroundColor(Color.BLACK);
                    isTapImage = false;

                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    layoutPreviewImg.setVisibility(View.VISIBLE);
                    btnFavourite.setVisibility(View.VISIBLE);
                    currentTapView.setBackgroundColor(Color.WHITE);
                    isTapImage = true;

                }
            }
        };

        // An exception while building or setting the main adapter is printed, and the view is
        // still returned.
        try {
            adapter = new ViewPhotoPagerAdapter(getContext(), MainActivity.AryAll, albumPosition, imageClick, pageMapTap);
            pager.setAdapter(adapter);
            pager.setCurrentItem(selectedPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A thumbnail tap moves the main pager, and the main pager's listener then moves the strip
        // to the same page.
        previewClick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                pager.setCurrentItem(position);
            }
        };

        // The strip shows the same album. Clipping turned off, a page margin, three offscreen
        // pages on each side and the carousel transformer let neighbouring thumbnails show beside
        // the current one.
        pAdapter = new PreviewImagePageAdapter(getContext(), MainActivity.AryAll, albumPosition, previewClick, pageMap);
        previewPager.setAdapter(pAdapter);
        previewPager.setCurrentItem(selectedPage);
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new Util.CarouselEffectTransformer(getContext())); // Set transformer

        // Main pager listener: it keeps the favourite tint, page backgrounds and the strip in step
        // with the shown photo.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page, so during a drag the favourite
                // button takes that page's tint: red for a favourite, the fixed unselected tint
                // otherwise.
                boolean isFav = MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(position).isFav();
                if (isFav) {
                    btnFavourite.setColorFilter(Color.RED);
                } else {
                    btnFavourite.setColorFilter(Color.parseColor("#8F9CA8"));
                }
                // Predictions of the drag target are skipped while the pager is settling;
                // onPageSelected colours the final page.
                if (mCurrentPagerState != ViewPager.SCROLL_STATE_SETTLING) {
                    if (position == mCurrentSelectedScreen) {
                        // An offset under 0.5 targets the page to the right, otherwise the
                        // reported page: position 3 at offset 0.2 targets 4, and at 0.7 targets 3.
                        if (positionOffset < 0.5) {
                            int nextPosition = position + 1;
                            // setPageBackground runs only when the target changes, not on every
                            // scroll frame.
                            if (nextPosition != mNextSelectedScreen) {
                                mNextSelectedScreen = nextPosition;
                                setPageBackground(mNextSelectedScreen);
                            }
                        } else {
                            if (position != mNextSelectedScreen) {
                                mNextSelectedScreen = position;
                                setPageBackground(mNextSelectedScreen);
                            }
                        }
                    } else {
                        if (positionOffset < 0.5) {
                            int nextPosition = position + 1;
                            if (nextPosition != mNextSelectedScreen) {
                                mNextSelectedScreen = nextPosition;
                                setPageBackground(mNextSelectedScreen);
                            }
                        } else {
                            if (position != mNextSelectedScreen) {
                                mNextSelectedScreen = position;
                                setPageBackground(mNextSelectedScreen);
                            }
                        }
                    }
                }
            }

            // A settled page is coloured for the current mode, both trackers reset to it, and the
            // strip follows. Setting the page a pager already shows fires no further selection, so
            // the two listeners do not call each other without end.
            @Override
            public void onPageSelected(int position) {
                try {
                    setPageBackground(position);
                    mCurrentSelectedScreen = position;
                    mNextSelectedScreen = position;
                    previewPager.setCurrentItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The state is kept so that onPageScrolled can tell settling apart from dragging
                // or idle.
                mCurrentPagerState = state;
            }
        });
        // Strip listener: it moves the main pager and swaps the selected border between
        // thumbnails.
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    // While the strip scrolls, the opening page's thumbnail gets the selected
                    // border when the reported page equals selectedPage, and the normal border
                    // otherwise; a thumbnail not yet in pageMap throws inside the try and is only
                    // printed.
                    currentPreviewView = pageMap.get(selectedPage);
                    previousPreviewView = pageMap.get(selectedPage);
                    if (selectedPage == position) {
                        currentPreviewView.setBackgroundResource(R.drawable.border_image);
                    } else {
                        previousPreviewView.setBackgroundResource(R.drawable.border_image_normal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A strip selection moves the main pager. The old thumbnail then loses its selected
            // border and the new one gains it, with previousPosition keeping the old index for
            // that step.
            @Override
            public void onPageSelected(int position) {
                pager.setCurrentItem(position);
                isPreviewFirst = true;
                previousPosition = currentPosition;
                previousPreviewView = pageMap.get(previousPosition);
                currentPosition = position;
                currentPreviewView = pageMap.get(currentPosition);
                try {
                    // Reselecting the same page skips the reset, so its selected border stays.
                    clearSelectionBackground(previousPosition);
                    setSelectionBackground(currentPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        btnFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFavouriteImage();
            }
        });
        // Shares the shown photo through a FileProvider content URI. The authority is the package
        // name plus a fixed suffix and has to match a provider the app declares, or getUriForFile
        // throws.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                Uri path = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", new File(MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path()));
                shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        // One spinner per view build, shown once a delete is confirmed and dismissed by
        // deleteImage: at once on failure, a second later on success.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("please wait.");

        // Deleting asks first; only OK shows the spinner and runs deleteImage on the main thread.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        progressDialog.show();
                        deleteImage(progressDialog);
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
        // Opens the shown photo's path in GrowsActivity under REQ_EDT; onActivityResult handles
        // its result.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String getPath = MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path();
                Intent imgEdit = new Intent(getActivity(), GrowsActivity.class);
                imgEdit.putExtra("FilePath", getPath);
                startActivityForResult(imgEdit, REQ_EDT);

            }
        });
        return rootView;
    }

    /**
     * Works on currentPreviewView, which the caller sets from pageMap before the call.
     */
    private void setSelectionBackground(int currentPage) throws Exception {
        currentPreviewView.setBackgroundResource(R.drawable.border_image);
    }

    /**
     * Resets previousPreviewView to the normal border unless the previous page is also the current
     * one, so a reselected page keeps its selected border.
     */
    private void clearSelectionBackground(int previousPage) {
        if (previousPage != currentPosition) {
            previousPreviewView.setBackgroundResource(R.drawable.border_image_normal);
        }
    }

    /**
     * Looks up the full-size view for the page and colours it white in the shown mode or black in
     * full-screen mode. A page with no view in pageMapTap yet throws inside the try, and the
     * exception is only printed.
     */
    private void setPageBackground(int selectedPage) {
        try {
            currentTapView = pageMapTap.get(selectedPage);
            if (isTapImage) {
                currentTapView.setBackgroundColor(Color.WHITE);
            } else {
                currentTapView.setBackgroundColor(Color.BLACK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The album lists may have been rebuilt while another activity was on top (the file
        // explorer rescans on its return, newest album first), so the album is looked up again by
        // its name: the pagers count their pages again, or the viewer is built again at the album's
        // new place, on the same page. When none of its photos is left, back to the tabs (closing
        // the album's grid below too).
        for (int i = 0; i < MainActivity.AryAll.size(); i++) {
            // The first album whose folder name matches is taken, and the loop stops there.
            if (MainActivity.AryAll.get(i).getStr_folder().equals(albumName)) {
                if (i == albumPosition) {
                    // The album is still in its place: the adapters count its pages again without
                    // a rebuild.
                    adapter.notifyDataSetChanged();
                    pAdapter.notifyDataSetChanged();
                } else {
                    albumPosition = i;
                    // The arguments are updated before the rebuild, because onCreateView reads
                    // both of them again.
                    getArguments().putInt("position", i);
                    getArguments().putInt("pos", pager.getCurrentItem());
                    // A detach followed by an attach in one transaction destroys and recreates
                    // this fragment's view, so onCreateView runs again with the new arguments.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                }
                return;
            }
        }
        fragmentChange.onFragmentChange(FragmentPosition.MAIN_PHOTO_VIDEO, null);
    }

    /**
     * Opens the Google account chooser under REQ_ACCPICK when online and no account name is
     * stored; it is limited to Google accounts and always prompts. With a name stored,
     * initConnectionDrive() has already built the client, and nothing else happens. Offline, only
     * a toast is shown.
     */
    public void signIn() {
        if (Util.isOnline(getContext())) {
            if (!initConnectionDrive()) {
                startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null), REQ_ACCPICK);
            }
        } else {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The Drive connection is dropped when the viewer leaves the foreground; the menu or an
        // activity result connects again later.
        if (mGAC != null && mGAC.isConnected()) {
            mGAC.disconnect();
        }
        // A running slideshow stops when the viewer is left.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
    }

    /**
     * Builds a new Drive client for the stored account, with file and app-folder scopes and this
     * fragment as connection callback, and returns true. It returns false when no name is stored
     * or building throws. It never connects by itself. synchronized keeps two builds on this
     * instance from running at once.
     */
    private synchronized boolean initConnectionDrive() {
        if (PrefFavourite.getmUsername(getContext()) != null && PrefFavourite.getmUsername(getContext()).length() != 0) {
            try {
                mGAC = new GoogleApiClient.Builder(getContext()).addApi(Drive.API).addScope(Drive.SCOPE_FILE).addScope(Drive.SCOPE_APPFOLDER).addConnectionCallbacks(this).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // A failure with no user resolution shows the Play services error dialog;
                        // one with a resolution starts it under REQ_CONNECT, whose RESULT_OK
                        // connects again.
                        if (!connectionResult.hasResolution()) {
                            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0).show();
                            return;
                        }
                        if (connectionResult != null) {
                            if (connectionResult.hasResolution()) {
                                try {
                                    connectionResult.startResolutionForResult(getActivity(), REQ_CONNECT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).setAccountName(PrefFavourite.getmUsername(getContext())).build();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_EDT:
                // A cancelled edit leaves the view untouched.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The fragment registered under the tag "ViewPhotosFragment" is detached
                        // and attached to rebuild its view around the edited file, and both
                        // adapters are notified as well.
                        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("ViewPhotosFragment");
                        FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
                        tr.detach(currentFragment);
                        tr.attach(currentFragment);
                        tr.commit();
                        adapter.notifyDataSetChanged();
                        pAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQ_ACCPICK:
                // "authAccount" is the account-name extra the chooser returns; it is stored for
                // later client builds. Without a picked account the stored name stays as it was.
                if (data != null && data.getStringExtra("authAccount") != null) {
                    PrefFavourite.storeUsername(getContext(), data.getStringExtra("authAccount"));
                }
                // A client is built and connected only when an account name is stored; onConnected
                // then finds the folder and uploads.
                if (initConnectionDrive()) {
                    if (mGAC != null)
                        mGAC.connect();
                }
                break;
            case REQ_CONNECT:
                // Only a successful resolution connects again; any other result is just logged.
                if (resultCode == Activity.RESULT_OK) {
                    if (mGAC != null)
                        mGAC.connect();
                } else {
                    Log.e("GoogleDriveActivity", "not connect");
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Deletes the current image file. Nothing changes in memory when the file is missing or delete
     * fails; the spinner is then taken down at once.
     */
    public void deleteImage(final ProgressDialog progressDialog) {
        // The path and the pager index are read before anything changes, and the in-memory entry
        // is removed only after the file itself is gone.
        String data = MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path();
        File file_delete = new File(data);
        if (file_delete.exists()) {
            if (file_delete.delete()) {
                Util.deleteFileFromMediaStore(getContext().getContentResolver(), file_delete);
                // With more than one photo, the entry is removed and every matching path is
                // dropped from saved favourites; with the last photo, only the entry is removed.
                if (MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().size() > 1) {
                    MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().remove(pager.getCurrentItem());
                    if (mList != null && mList.size() != 0)
                        for (String path : mList) {
                            if (path.equals(data)) {
                                new PrefFavourite().removeImagePath(getContext(), data);
                            }
                        }
                    // The spinner is dismissed one second later through a Handler on the calling
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                    // A media scan client is started for the deleted path with an empty MIME type,
                    // and the adapters are told the list shrank.
                    new MyMediaScannerConnectionClient(getContext(), file_delete, "");
                    adapter.notifyDataSetChanged();
                    pAdapter.notifyDataSetChanged();
                } else {
                    MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().remove(pager.getCurrentItem());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                    new MyMediaScannerConnectionClient(getContext(), file_delete, "");
                    adapter.notifyDataSetChanged();
                    pAdapter.notifyDataSetChanged();
                }
            } else {
                Log.e("-->", "file not Deleted :");
                progressDialog.dismiss();
            }
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Writes the encrypted copy of the shown image and its decrypted copy, and sets imagePath and
     * fileStorageLocation. False when a copy could not be written, or when an image of the same
     * name (from another folder) is already hidden: that one keeps its vault file.
     */
    public boolean PrivateImage() {
        // The photo to hide is the one the main pager shows when this runs.
        imagePath = MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path();
        File sourcefile = new File(imagePath);

        String s = sourcefile.getName();
        // The extension is everything from the last dot (none for a name with no dot); it is
        // replaced, so "IMG_1.jpg" becomes "IMG_1.enc" under ENCRP, and "IMG_1" "IMG_1.enc".
        String ext = s.lastIndexOf(".") < 0 ? "" : s.substring(s.lastIndexOf("."));
        s = s.substring(0, s.length() - ext.length()) + ".enc";
        fileStorageLocation = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + s;

        // Names that differ only in extension share one vault file: IMG_1.jpg and IMG_1.png both
        // become IMG_1.enc, so whichever is hidden second is refused by the exists check.
        File destinationfile = new File(fileStorageLocation);
        File destinationDecryptfile = new File(getContext().getFilesDir() + "/.ENCFOLDER/" + sourcefile.getName());


        // Both parent folders are created when absent, the public ENCRP folder and the private
        // .ENCFOLDER.
        if (!destinationfile.getParentFile().exists())
            destinationfile.getParentFile().mkdirs();

        if (!destinationDecryptfile.getParentFile().exists())
            destinationDecryptfile.getParentFile().mkdirs();

        // The encrypted file is written first and then decrypted into the app's .ENCFOLDER under the
        // original name. Both steps use the same Util.sha256() key, so the second step depends on
        // the first having succeeded.
        if (destinationfile.exists() || !Encryptor.encryptFile(Util.sha256(), sourcefile, new File(fileStorageLocation))) {
            return false;
        }
        // When decryption fails, the encrypted copy is removed again, so a later try is not
        // stopped by the exists check.
        if (!Encryptor.decryptFile(Util.sha256(), new File(fileStorageLocation), new File(destinationDecryptfile.getAbsolutePath()))) {
            destinationfile.delete();
            return false;
        }
        return true;

    }

    /**
     * Media scanner client that connects as soon as it is built and scans the one path it was
     * given. When the scan completes, it broadcasts a scan request for the external storage root,
     * posts Util.GetAllImagesScanne to the main thread and disconnects. mMimetype is never
     * assigned here, so scanFile gets null and the type is inferred from the file name.
     */
    class ScanFilesAll implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mConn;
        private String mFilename;
        private String mMimetype;
        Context context;

        public ScanFilesAll(Context context, File file, String mimeType) {
            this.mFilename = file.getAbsolutePath();
            this.mConn = new MediaScannerConnection(context, this);
            mConn.connect();
            this.context = context;
        }

        @Override
        public void onMediaScannerConnected() {
            // Called once the scanner service is bound; only then can scanFile be used.
            this.mConn.scanFile(this.mFilename, this.mMimetype);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // A scan broadcast for the whole external storage root follows the single-file scan.
            getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            // The rescan of all images is posted to the main looper, because this callback may
            // arrive on another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Util.GetAllImagesScanne(context);
                }
            });
            // The connection is released after the single scan it was opened for.
            this.mConn.disconnect();
        }
    }

    /**
     * Starts a media scan of the external storage root from a worker thread and, one second after
     * that step returns, refreshes both adapters when AryAll is not empty. The refresh is timed
     * and not tied to the end of the scan, which finishes on its own in ScanFilesAll.
     */
    class ScanStorage extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The storage root itself is the path handed to the scanner.
            File storageRoot = new File(Environment.getExternalStorageDirectory().toString());
            new ScanFilesAll(getContext(), storageRoot, null);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The Handler is created in onPostExecute, on the main thread, so the refresh runs
            // there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.AryAll.size() != 0) {
                        adapter.notifyDataSetChanged();
                        pAdapter.notifyDataSetChanged();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Uploads the shown photo's file into Folderid with the current client, through
     * UploadFileDrive run as a task. The spinner cannot be cancelled; it is dismissed one second
     * after the callback reports, followed by a success or a try-again toast.
     */
    public void uploadGoogleDriveImage() {
        String data = MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path();
        File file = new File(data);
        new UploadFileDrive(mGAC, getContext(), Folderid, file, new UploadFileDrive.Callback() {
            @Override
            public void onUploadStart() {
                // A new spinner is made for each upload and kept in pdDriveUpload for the
                // completion callback.
                pdDriveUpload = new ProgressDialog(getContext());
                pdDriveUpload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdDriveUpload.setCancelable(false);
                pdDriveUpload.setCanceledOnTouchOutside(false);
                pdDriveUpload.setMessage("upload start");
                pdDriveUpload.show();
            }

            @Override
            public void onUploadComplete(final boolean isSuccess) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDriveUpload.dismiss();

                        if (isSuccess) {
                            Toast.makeText(getContext(), "Successfully Save in Google Drive", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "Please try again... ", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 1000);

            }
        }).execute();

    }

    /**
     * Toggles the shown photo's favourite flag in saved preferences and in AryAll, sets the button
     * tint at once and reloads mList. The list entry is replaced by a new GetAllImg that carries
     * only the path and the new flag.
     */
    public void setFavouriteImage() {
        String path = MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path();
        boolean isFav = MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).isFav();
        if (isFav) {
            btnFavourite.setColorFilter(Color.parseColor("#8F9CA8"));
            new PrefFavourite().removeImagePath(getContext(), path);
            GetAllImg pojo = new GetAllImg();
            pojo.setStr_path(path);
            pojo.setFav(false);
            MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().set(pager.getCurrentItem(), pojo);

        } else {
            btnFavourite.setColorFilter(Color.RED);
            new PrefFavourite().addImagePath(getContext(), path);
            GetAllImg pojo = new GetAllImg();
            pojo.setStr_path(path);
            pojo.setFav(true);
            MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().set(pager.getCurrentItem(), pojo);
        }
        // mList is reloaded so that later deletes and hides check the current favourites.
        mList = new PrefFavourite().getPath(getContext());
    }

    /**
     * Hands the shown photo's path to the file explorer as a one-item "copyimg" list, with
     * "isFrom" set to copy and "isCat" to photo; the album list is not changed here.
     */
    public void copyImage() {
        ArrayList<String> arrCheckImg = new ArrayList<>();
        arrCheckImg.add(MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("copyimg", arrCheckImg);
        bundle.putString("isFrom", "copy");
        bundle.putString("isCat", "photo");
        fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Hides the toolbar, the thumbnail strip and the favourite button, then pages every
            // 2.5 seconds.
            case R.id.action_slideshow:
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);
                btnFavourite.setVisibility(View.GONE);
                slideShow();
                return true;
            case R.id.action_viewph_drive:
                // With a client already built, a new one is built and connected, and onConnected
                // then finds the folder and uploads; if the build fails, a toast reports it.
                // Without a client, signIn() runs, which opens the chooser when no account is
                // stored.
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
            case R.id.action_viewph_wallpaper:
                // The whole file is decoded at full size before being handed to WallpaperManager.
                Bitmap bitmap = BitmapFactory.decodeFile(MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path());
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
                // A file that cannot be decoded gives no bitmap, and no wallpaper is set.
                if (bitmap == null) return true;
                try {
                    wallpaperManager.setBitmap(bitmap);
                    Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_viewph_info:
                showInfoImage();
                return true;
            case R.id.action_viewph_private:
                // securityPwd is a static field of MainPhotoVideoFragment; while it is null no
                // vault password exists, and the user is offered the private screen to set one
                // instead of hiding.
                if (MainPhotoVideoFragment.securityPwd != null) {
                    new SavePrivateImage().execute();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            alertDialog.dismiss();
                            fragmentChange.onFragmentChange(FragmentPosition.PRIVATE, null);

                        }
                    });
                    alertDialog.show();
                }
                return true;
            case R.id.action_viewph_move:
                // The path is copied out, then the entry leaves the album at once and both
                // adapters are notified before the explorer opens with "isFrom" set to move.
                ArrayList<String> arrCheckImg = new ArrayList<>();
                arrCheckImg.add(MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path());
                MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().remove(pager.getCurrentItem()).getStr_path();
                adapter.notifyDataSetChanged();
                pAdapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("copyimg", arrCheckImg);
                bundle.putString("isFrom", "move");
                bundle.putString("isCat", "photo");
                fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);
                return true;
            case R.id.action_viewph_copy:
                copyImage();
                return true;
            case R.id.action_setimgas:
                // Offers the photo to apps that accept ACTION_ATTACH_DATA, through a FileProvider
                // URI with a read grant so the chosen app can open it.
                File f = new File(MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path());
                Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", f);
                final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Schedules Update on a new Handler of the calling thread; each run moves one page and
     * reschedules itself 2500 ms later until it is removed.
     */
    private void slideShow() {
        // A slideshow already running stops first, so that only one goes on.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
        handler = new Handler();
        Update = new Runnable() {
            @Override
            public void run() {

                // With 5 photos on page 3, the next index is 4. On page 4 it becomes 5, which
                // ViewPager clamps to the last page, so the last photo stays for one more step and
                // the step after wraps to 0.
                if (currentPage == MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().size()) {
                    currentPage = 0;
                } else {
                    currentPage = pager.getCurrentItem();
                    currentPage++;
                }
                pager.setCurrentItem(currentPage, true);
                // The runnable reschedules itself, so the slideshow goes on until
                // handler.removeCallbacks(Update).
                handler.postDelayed(Update, 2500);
            }
        };
        handler.postDelayed(Update, 2500);
    }

    /**
     * Shows name, path, modification time, EXIF width, height and orientation, and file size in a
     * dismissable dialog. A failed EXIF read is printed and leaves those fields null.
     */
    public void showInfoImage() {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_info_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        String data = MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().get(pager.getCurrentItem()).getStr_path();
        File file = new File(data);
        String ImageLength = null, ImageWidth = null, Orientation = null, FileSource = null;
        try {
            // ExifInterface is given the file's path string.
            ExifInterface exif = new ExifInterface(String.valueOf(file));
            Orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            ImageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            ImageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            FileSource = exif.getAttribute(ExifInterface.TAG_FILE_SOURCE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        TextView txtPath = dialog.findViewById(R.id.txtpath);
        TextView txtDate = dialog.findViewById(R.id.txtdatetime);
        TextView txtMag = dialog.findViewById(R.id.txtmp);
        TextView btnOk = dialog.findViewById(R.id.btnok_info);
        txtPath.setText("\nName: " + file.getName() + "\n\nPath: " + data + "\n\nDateTime: " + Util.convertDate(String.valueOf(file.lastModified())) + "\n");
        DecimalFormat newFormat = new DecimalFormat("0.00");
        // Both sizes are whole numbers from integer division: 2,500,000 bytes give 2441 KB, which
        // is 1024 or more, so 2 MB is shown as 2.00 MB; 512,000 bytes give 500 KB, shown as 500.00
        // KB.
        long sizeinkb = file.length() / 1024;
        long sizeinmb = file.length() / (1024 * 1024);
        txtMag.setText("Resolution: " + ImageWidth + "*" + ImageLength + "\n\nSize: " + (sizeinkb < 1024 ? newFormat.format(sizeinkb).concat(" KB") : newFormat.format(sizeinmb).concat(" MB")) + "\n\nOrientation: " + Orientation);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The dialog spans the full width and wraps its height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * The host activity must implement OnFragmentChange, or the cast throws ClassCastException.
     * fragmentChange drives navigation to the explorer, to the private screen and back to the main
     * tabs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            fragmentChange = (OnFragmentChange) context;
    }

    /**
     * Each successful connect looks up or creates the Drive folder and, when an id comes back,
     * uploads the photo shown at that moment; a null id means no upload.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {
            @Override
            public void onSuccess(DriveId driveId) {
                if (driveId != null) {
                    Folderid = driveId;
                    uploadGoogleDriveImage();
                }
            }
        }).execute();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Hides the shown photo: a spinner while PrivateImage writes the copies in the background, a
     * database row pairing the original path with the vault path, then deletion of the original
     * one second after that step ends.
     */
    class SavePrivateImage extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialogHide;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is made in onPreExecute, which runs on the main thread.
            progressDialogHide = new ProgressDialog(getContext());
            progressDialogHide.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogHide.setMessage("please wait.");
            progressDialogHide.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... strings) {
            // PrivateImage sets imagePath and fileStorageLocation to the image it encrypted (the
            // pager may have moved on since), so the insert records that image against its
            // encrypted location, and only when both copies were written.
            boolean hidden = PrivateImage();
            // filePath is set whether or not hiding worked; onPostExecute uses it for the media
            // scan in both cases.
            filePath = new File(imagePath);
            if (hidden) {
                databaseHelper.insertHideImg(imagePath, fileStorageLocation);
            }
            return hidden ? imagePath : null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // The original is deleted one second after the background work ends, after its
            // encrypted copy has been recorded (a null result: it was not hidden and stays). The
            // in-memory entry is removed only when the album holds more than one image. With a
            // single image the list is left as is and both adapters are only refreshed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (result != null && filePath.delete()) {
                        Util.deleteFileFromMediaStore(getContext().getContentResolver(), filePath);
                        if (MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().size() > 1) {
                            MainActivity.AryAll.get(albumPosition).getTest_all_imgpath().remove(pager.getCurrentItem());
                            if (mList != null && mList.size() != 0) {
                                // The favourite button is reset to the unselected tint, and the
                                // hidden path is removed from saved favourites when it is listed.
                                btnFavourite.setColorFilter(Color.parseColor("#8F9CA8"));
                                for (String path : mList) {
                                    if (path.equals(imagePath)) {
                                        new PrefFavourite().removeImagePath(getContext(), imagePath);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            pAdapter.notifyDataSetChanged();
                        } else {
                            pAdapter.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The media scan and the spinner's dismissal run in every case, also when
                    // nothing was hidden or the delete failed.
                    new MyMediaScannerConnectionClient(getContext(), filePath, "");
                    progressDialogHide.dismiss();
                }
            }, 1000);
        }
    }
}
