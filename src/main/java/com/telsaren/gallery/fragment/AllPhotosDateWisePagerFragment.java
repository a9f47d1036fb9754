/*
 * Shows the images in MainActivity.AllImages in a full-screen pager with a thumbnail carousel
 * below it, and acts on whichever image the main pager shows: share, delete, edit, hide in a
 * private vault, upload to Google Drive, set as picture or wallpaper, and show details.
 * onCreateView wires the two pagers so that selecting a page in either moves the other. Position
 * fields shared by the listeners and helpers track the selected page. Page views come back from
 * the adapters through two position-keyed maps that are handed to them. Drive upload needs an
 * account name in preferences: signIn picks one, onActivityResult stores it and connects, and
 * onConnected finds or creates a folder and then uploads. Deleting and hiding both remove the
 * image from the shared static lists and refresh both adapters.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.telsaren.gallery.adapter.PreviewAllImagePageAdapter;
import com.telsaren.gallery.adapter.ViewAllPhotosPagerAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SetOnImageClick;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ConnectionCallbacks so that each client built in initConnectionDrive reports a
 * successful connect to onConnected, which starts the upload.
 */
public class AllPhotosDateWisePagerFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {

    /**
     * viewPreview and view1 hold the carousel thumbnails for the current and previous selection;
     * the carousel listener sets them before setSelectionBackground and clearSelectionBackground
     * style them.
     */
    View view, viewPreview, view1;
    View viewTap;
    CustomViewPager pager;
    ViewPager previewPager;
    List<String> mList;
    OnFragmentChange fragmentChange;
    ViewAllPhotosPagerAdapter adapter;
    DatabaseHelper databaseHelper;
    PreviewAllImagePageAdapter pAdapter;
    SetOnImageClick imageClick;
    RecyclerClick previewClick;
    /**
     * Position-to-view maps handed to the two adapters: pageMap holds carousel thumbnails and
     * pageMapTap holds main pager pages. They are read back here by index to restyle a page
     * without going through the adapter.
     */
    private Map<Integer, View> pageMap = new HashMap<>();
    private Map<Integer, View> pageMapTap = new HashMap<>();
    RelativeLayout layoutPreviewImg;
    /**
     * True while the toolbar and carousel are shown and pages have a white background; false in
     * the black, chrome-free mode. setPageBackground applies it to each page that scrolls into
     * view.
     */
    boolean isTapImage = true;
    ImageView btnFavourite;
    /**
     * Both are read from the arguments; imgPath, not this index, picks the starting page.
     */
    int pos;
    String imgPath;
    /**
     * currentPosition and previousPosition follow the carousel selection. The mCurrent/mNext
     * fields and the scroll state follow the main pager, so backgrounds are applied only once per
     * change.
     */
    int currentPosition = 0;
    int mCurrentSelectedScreen = 0;
    int mNextSelectedScreen = 0;
    int mCurrentPagerState = 0;
    int previousPosition = 0;
    TextView textViewTitle;
    ImageView mDeleteImg;
    ImageView mEditImg;
    ImageView mShareImg;
    /**
     * Request codes that onActivityResult uses to tell the editor, the Drive connection resolution
     * and the account picker apart.
     */
    public static final int REQ_EDT_ALLPIC = 11;
    private static final int REQ_CONNECT = 212;
    private static final int REQ_ACCPICK = 121;
    /**
     * Written by PrivateImage on the background thread and read afterwards by SavePrivateImage, so
     * the image that was encrypted is the one that gets recorded and deleted.
     */
    String imagePath;
    File filePath;
    String fileStorageLocation;
    // Drive services
    private GoogleApiClient mGAC;
    /**
     * Set by onConnected from the found or created Drive folder and passed to UploadFileDrive as
     * the upload target.
     */
    private DriveId Folderid = null;
    ProgressDialog pdDriveUpload;
    /**
     * Index of imgPath in AllImages, used as the starting page of both pagers and as the thumbnail
     * the carousel scroll listener highlights.
     */
    int newPos;
    boolean isPreviewFirst = false;
    /**
     * Asks for an options menu in both the constructor and onCreate, so that onCreateOptionsMenu
     * and onOptionsItemSelected are called.
     */
    public AllPhotosDateWisePagerFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first drops items added by the activity or other fragments, so only
        // this screen's actions appear.
        menu.clear();
        inflater.inflate(R.menu.menu_allphotos, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the viewer and puts a custom action bar in place. It then positions both pagers
        // on the requested image, links their selections, and hooks the share, delete and edit
        // buttons to the current main pager item.
        view = inflater.inflate(R.layout.view_photo_fragment, container, false);
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        LayoutInflater inflater1 = LayoutInflater.from(getActivity());
        // Inflated with no parent because the action bar takes ownership of it in setCustomView.
        View actionBarView = inflater1.inflate(R.layout.custom_actionbar, null);
        textViewTitle = actionBarView.findViewById(R.id.txt_title_ac);
        textViewTitle.setText("");
        mDeleteImg = actionBarView.findViewById(R.id.img_delete_vp);
        mEditImg = actionBarView.findViewById(R.id.img_edit_vp);
        mShareImg = actionBarView.findViewById(R.id.img_share_vp);
        // set custom view on actionbar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(actionBarView);
        // The shared action bar layout holds several modes; only the viewer controls (title,
        // delete, edit, share) stay visible here.
        actionBarView.findViewById(R.id.layout).setVisibility(View.GONE);

        actionBarView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);
        pager = view.findViewById(R.id.vp_photos);
        previewPager = view.findViewById(R.id.preview_viewpager);
        btnFavourite = view.findViewById(R.id.btn_favourite);
        layoutPreviewImg = view.findViewById(R.id.layout_preview_viewpager);
        btnFavourite.setVisibility(View.GONE);
        databaseHelper = new DatabaseHelper(getContext());
        // Snapshot of the favourite paths taken once at creation; deleteImage and SavePrivateImage
        // check against this copy.
        mList = new PrefFavourite().getPath(getContext());
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getArguments();
        // Requires arguments carrying "position" and "imgPath"; without a bundle getInt is called
        // on null.
        pos = bundle.getInt("position");
        imgPath = bundle.getString("imgPath");

        // Called by the main pager adapter. true hides the toolbar and carousel and turns the
        // shown page black, and false restores them with a white page. isTapImage remembers the
        // mode for pages that scroll in later.
        imageClick = new SetOnImageClick() {
            @Override
            public void onImgClick(boolean isSingleTab) {
                viewTap = pageMapTap.get(pager.getCurrentItem());
                if (isSingleTab) {
                    MainActivity.toolbar.setVisibility(View.GONE);
                    layoutPreviewImg.setVisibility(View.GONE);
                    viewTap.setBackgroundColor(Color.BLACK);
                    isTapImage = false;
                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    layoutPreviewImg.setVisibility(View.VISIBLE);
                    viewTap.setBackgroundColor(Color.WHITE);
                    isTapImage = true;
                }

            }
        };
        // With a stored account, signIn rebuilds the client and opens the picker only if that
        // build fails; offline it shows a toast. Without a stored account nothing happens here,
        // and the upload menu item starts sign-in instead.
        if (initConnectionDrive()) {
            signIn();
        }
        // onCreateView runs on the UI thread, and runOnUiThread runs the action at once on that
        // thread. So newPos and the main adapter are set before the carousel below reads newPos.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.GetAllImagesScanne(getActivity());
                // Keeps the index of the last matching path; for example, if imgPath sits at index
                // 7, both pagers open on 7. With no match newPos keeps its previous value, 0 on
                // first creation.
                for (int i = 0; i < MainActivity.AllImages.size(); i++) {
                    try {

                        // A null imgPath throws here; the exception is caught for each item, so
                        // the scan still finishes.
                        if (imgPath.equals(MainActivity.AllImages.get(i).getListImage())) {
                            newPos = i;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both adapters get the same MainActivity.AllImages list object, so removing an
                // item and notifying both keeps the two pagers' indices in step.
                adapter = new ViewAllPhotosPagerAdapter(getContext(), MainActivity.AllImages, imageClick, pageMapTap);
                pager.setAdapter(adapter);
                pager.setCurrentItem(newPos);
            }
        });
        previewClick = new RecyclerClick() {
            @Override
            public void onClick(int pos) {
                pager.setCurrentItem(pos);
            }
        };
        // A carousel tap only moves the main pager; the main pager's onPageSelected then brings
        // the carousel into line.
        pAdapter = new PreviewAllImagePageAdapter(getContext(), MainActivity.AllImages, previewClick, pageMap);
        previewPager.setAdapter(pAdapter);

        previewPager.setCurrentItem(newPos);
        // With children not clipped and a page margin set, neighbouring thumbnails stay visible
        // around the centred one, and three pages on each side are kept alive for the carousel
        // effect.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new Util.CarouselEffectTransformer(getContext()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the user drags, not during settling, an offset below 0.5 marks position+1
                // as the next page and any larger offset marks position. The background is applied
                // only when that mark changes. Example: dragging from page 3 with offset 0.2 marks
                // 4 and styles page 4; passing 0.5 marks 3.
                if (mCurrentPagerState != ViewPager.SCROLL_STATE_SETTLING) {
                    if (position == mCurrentSelectedScreen) {
                        if (positionOffset < 0.50) {
                            if (position + 1 != mNextSelectedScreen) {
                                mNextSelectedScreen = position + 1;
                                setPageBackground(mNextSelectedScreen);
                            }
                        } else if (position != mNextSelectedScreen) {
                            mNextSelectedScreen = position;
                            setPageBackground(mNextSelectedScreen);
                        }
                    } else {
                        if (positionOffset < 0.50) {
                            if (position + 1 != mNextSelectedScreen) {
                                mNextSelectedScreen = position + 1;
                                setPageBackground(mNextSelectedScreen);
                            }
                        } else if (position != mNextSelectedScreen) {
                            mNextSelectedScreen = position;
                            setPageBackground(mNextSelectedScreen);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the newly selected page, resets both scroll markers to it, and moves
                // the carousel. A pager asked for the item it already shows does not select again,
                // so the two onPageSelected listeners do not keep calling each other.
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
                // Stored so onPageScrolled can ignore the settling phase after the finger lifts.
                mCurrentPagerState = state;
            }
        });


        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    // Styles only the starting image's thumbnail: it is bordered while the
                    // carousel scroll position equals newPos and plain otherwise. viewPreview and
                    // view1 both point at that same view here. A thumbnail that is not in pageMap
                    // throws, and the exception is caught.
                    viewPreview = pageMap.get(newPos);
                    view1 = pageMap.get(newPos);
                    if (newPos == position) {
                        viewPreview.setBackgroundResource(R.drawable.border_image);

                    } else {
                        view1.setBackgroundResource(R.drawable.border_image_normal);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the main pager, then shifts the current position into previousPosition and
                // looks up both thumbnails before restyling them.
                pager.setCurrentItem(position);
                isPreviewFirst = true;
                previousPosition = currentPosition;
                view1 = pageMap.get(previousPosition);
                currentPosition = position;
                viewPreview = pageMap.get(currentPosition);
                try {
                    // Clearing runs first. Example: previous 2 and current 5 gives thumbnail 2 a
                    // plain border and thumbnail 5 the selected border. Reselecting 5 leaves it
                    // bordered, because clearSelectionBackground skips a position equal to
                    // currentPosition.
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

        mShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the current image as a content URI. The authority built from the package
                // name must match a FileProvider declared by the app, or getUriForFile throws
                // IllegalArgumentException.
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", new File(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage())));

                startActivity(Intent.createChooser(intent, "Share via"));

            }
        });
        // One spinner dialog is created per view and reused by every delete confirmation;
        // deleteImage dismisses it a second after a successful delete.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("please wait.");

        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog is shown before deleteImage runs synchronously on the UI
                        // thread.
                        progressDialog.show();
                        deleteImage(progressDialog);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });
        mEditImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current image path to the editor; when the editor returns RESULT_OK,
                // onActivityResult refreshes both adapters.
                final String fPath = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();
                Intent intentEdit = new Intent(getActivity(), GrowsActivity.class).putExtra("FilePath", fPath);
                startActivityForResult(intentEdit, REQ_EDT_ALLPIC);
            }
        });
        return view;
    }

    /**
     * Gives the page at position the colour of the current mode. A page not in pageMapTap throws a
     * NullPointerException, which is caught and printed, so scrolling goes on.
     */
    private void setPageBackground(int position) {
        try {
            viewTap = pageMapTap.get(position);
            if (isTapImage) {
                viewTap.setBackgroundColor(Color.WHITE);
            } else {
                viewTap.setBackgroundColor(Color.BLACK);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores pos and styles viewPreview, so the caller must set viewPreview to the right
     * thumbnail first.
     */
    private void setSelectionBackground(int pos) throws Exception {

        viewPreview.setBackgroundResource(R.drawable.border_image);
    }

    private void clearSelectionBackground(int pos) {

        // Compares with currentPosition, which the caller has already updated, so only a thumbnail
        // other than the new selection loses its border.
        if (pos != currentPosition) {
            view1.setBackgroundResource(R.drawable.border_image_normal);

        }
    }

    /**
     * Deletes the current image's file, removes it from the MediaStore and from every group list
     * in AllImagesList, removes it from AllImages by pager index, then refreshes both adapters.
     * The group scan compares against AllImages.get(currentItem), so it has to run before that
     * entry is removed.
     */
    public void deleteImage(final ProgressDialog progressDialog) {

        final String imageName = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();
        File file = new File(imageName);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Util.deleteFileFromMediaStore(getContext().getContentResolver(), file);
                // With more than one image the favourites snapshot is also cleaned. The last
                // remaining image takes the other branch, which leaves the favourites list as it
                // is.
                if (MainActivity.AllImages.size() > 1) {
                    for (int i = 0; i < MainActivity.AllImagesList.size(); i++) {
                        for (int j = 0; j < MainActivity.AllImagesList.get(i).getAllimage().size(); j++) {
                            if (MainActivity.AllImagesList.get(i).getAllimage().get(j).equals(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage())) {
                                MainActivity.AllImagesList.get(i).getAllimage().remove(j);
                            }
                        }
                    }
                    // Removing by index makes the pager show the following image at the same index
                    // after notifyDataSetChanged.
                    MainActivity.AllImages.remove(pager.getCurrentItem());

                    if (mList != null && mList.size() != 0) {
                        for (String path : mList) {
                            if (path.equals(imageName)) {
                                new PrefFavourite().removeImagePath(getContext(), imageName);
                            }
                        }

                    }
                    // The spinner stays up for a fixed second after the work is done.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                    new MyMediaScannerConnectionClient(getContext(), file, "");
                    adapter.notifyDataSetChanged();
                    pAdapter.notifyDataSetChanged();

                } else {

                    for (int i = 0; i < MainActivity.AllImagesList.size(); i++) {
                        for (int j = 0; j < MainActivity.AllImagesList.get(i).getAllimage().size(); j++) {
                            if (MainActivity.AllImagesList.get(i).getAllimage().get(j).equals(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage())) {
                                MainActivity.AllImagesList.get(i).getAllimage().remove(j);
                            }
                        }
                    }
                    MainActivity.AllImages.remove(pager.getCurrentItem());//list remove
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                    new MyMediaScannerConnectionClient(getContext(), file, "");
                    adapter.notifyDataSetChanged();
                    pAdapter.notifyDataSetChanged();
                }
            } else {
                // When the file cannot be deleted, the lists and adapters are left unchanged.
                Log.e("-->", "file not Deleted :");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.opt_allphotos_info:
                showInfoImage();
                return true;

            case R.id.opt_allphotos_private:
                // Hiding needs the static password from MainPhotoVideoFragment. Without it, OK
                // switches to the private screen through fragmentChange, which onAttach set.
                if (MainPhotoVideoFragment.securityPwd != null) {
                    new SavePrivateImage().execute();
                } else {
                    final AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            fragmentChange.onFragmentChange(FragmentPosition.PRIVATE, null);
                        }
                    });
                    alertDialog.show();
                }

                return true;
            case R.id.opt_allphotos_upload:
                // With an existing client, a fresh one is built and connected, and onConnected
                // then finds the folder and uploads the current image. With no client, signIn runs
                // first; after the picker, onActivityResult connects.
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
            case R.id.opt_allphotos_setpic:
                File file = new File(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage());
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", file);
                // ACTION_ATTACH_DATA with a read grant lets the chosen app, such as a contacts
                // app, open the content URI, which it could not read otherwise.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;
            case R.id.opt_allphotos_setwp:
                // Decodes the full-size image on the UI thread; a failure inside setBitmap is only
                // logged, with no toast.
                Bitmap bitmap = BitmapFactory.decodeFile((MainActivity.AllImages.get(pager.getCurrentItem()).getListImage()));
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getContext());
                // A file that cannot be decoded gives no bitmap, and no wallpaper is set.
                if (bitmap == null) return true;
                try {
                    myWallpaperManager.setBitmap(bitmap);
                    Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the current image. The spinner opens on the UI thread, encryption and the database
     * insert run in the background, and the original is deleted and the lists are updated a second
     * after completion.
     */
    class SavePrivateImage extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialogHide;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogHide = new ProgressDialog(getContext());
            progressDialogHide.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogHide.setMessage("please wait.");
            progressDialogHide.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... params) {
            // PrivateImage sets imagePath to the image it encrypted (the pager may have moved on
            // since); it is recorded, and later deleted, only when both copies were written.
            boolean hidden = PrivateImage();
            // filePath is set even on failure so onPostExecute can still pass it to the media
            // scanner client.
            filePath = new File(imagePath);
            if (hidden) {
                // Stores the original path together with its .enc vault path so the image can be
                // found later.
                databaseHelper.insertHideImg(imagePath, fileStorageLocation);
            }
            // A null result tells onPostExecute to keep the original file.
            return hidden ? imagePath : null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With a null result the short-circuit skips the delete, so a failed hide
                    // never removes the original.
                    boolean deleted = s != null && filePath.delete();
                    if (deleted) {
                        Util.deleteFileFromMediaStore(getContext().getContentResolver(), filePath);

                        // Mirrors the list cleanup in deleteImage, including running the group
                        // scan before the AllImages entry is removed.
                        if (MainActivity.AllImages.size() > 1) {
                            for (int i = 0; i < MainActivity.AllImagesList.size(); i++) {
                                for (int j = 0; j < MainActivity.AllImagesList.get(i).getAllimage().size(); j++) {
                                    if (MainActivity.AllImagesList.get(i).getAllimage().get(j).equals(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage())) {
                                        MainActivity.AllImagesList.get(i).getAllimage().remove(j);
                                    }
                                }
                            }
                            MainActivity.AllImages.remove(pager.getCurrentItem());//list remove

                            if (mList != null && mList.size() != 0) {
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
                    // Runs whether or not the original was deleted.
                    new MyMediaScannerConnectionClient(getContext(), filePath, "");

                    progressDialogHide.dismiss();
                }
            }, 1000);

        }

    }

    /**
     * Encrypts the shown image to ENCRP and decrypts that into .ENCFOLDER. False when a copy could
     * not be written, or when an image of the same name (from another folder) is already hidden:
     * that one keeps its vault file.
     */
    public boolean PrivateImage() {
        // Reads the current item when the background task starts, so a later swipe does not change
        // which image is hidden.
        imagePath = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();
        File file = new File(imagePath);
        // Only the last extension, if any, becomes .enc.
        String encFileName = file.getName().substring(0, file.getName().lastIndexOf(".") < 0 ? file.getName().length() : file.getName().lastIndexOf(".")) + ".enc";
        // Vault path under the external storage root. Examples: "IMG_1.jpg" becomes "IMG_1.enc",
        // "a.b.png" becomes "a.b.enc", and "README" becomes "README.enc".
        fileStorageLocation = Environment.getExternalStorageDirectory() + "/ENCRP/" + encFileName;
        File encFile = new File(fileStorageLocation);
        // The result of mkdirs is not checked; if the folder is missing, encryptFile reports the
        // failure.
        encFile.getParentFile().mkdirs();  //create folder
        // An existing .enc ends the attempt before anything is written. Util.sha256() supplies the
        // key here and for the decrypt below, so both sides use the same one.
        if (encFile.exists() || !Encryptor.encryptFile(Util.sha256(), file, encFile)) {
            return false;
        }
        // The readable copy goes into the app's private files folder under its original name and
        // extension.
        String decFileName = getContext().getFilesDir() + "/.ENCFOLDER/" + file.getName();
        File decFile = new File(decFileName);
        decFile.getParentFile().mkdirs();
        if (!Encryptor.decryptFile(Util.sha256(), encFile, decFile)) {
            // Removing the .enc after a failed decrypt leaves no vault file behind, so a retry is
            // not refused by the exists check above.
            encFile.delete();
            return false;
        }
        return true;
    }

    public void showInfoImage() {
        // Shows a dialog with name, path, last-modified time, EXIF resolution and orientation, and
        // file size. An unreadable file or a missing tag leaves that field null, and it is printed
        // as "null".
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_info_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final String imageName = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();
        File file = new File(imageName);
        ExifInterface exif = null;
        String orientation = null;
        String imageLength = null;
        String imageWidth = null;
        String fileSource = null;
        try {
            exif = new ExifInterface(String.valueOf(file));
            orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            imageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            imageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            fileSource = exif.getAttribute(ExifInterface.TAG_FILE_SOURCE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView txtPath = dialog.findViewById(R.id.txtpath);
        TextView txtDateTime = dialog.findViewById(R.id.txtdatetime);
        TextView txtDetails = dialog.findViewById(R.id.txtmp);
        TextView btnOKInfo = dialog.findViewById(R.id.btnok_info);

        // lastModified is in milliseconds since the epoch and is passed to Util.convertDate as a
        // decimal string.
        txtPath.setText("\nName: " + file.getName() + "\n\nPath: " + imageName + "\n\nDateTime: " + Util.convertDate(String.valueOf(file.lastModified())) + "\n");

        DecimalFormat precision = new DecimalFormat("0.00");
        // Both sizes use integer division, so the two decimals are always ".00". Example: 512,000
        // bytes gives 500 KB and "500.00 KB". 1,500,000 bytes gives 1464 KB, at least 1024, so
        // sizeMB 1 and "1.00 MB".
        long sizeKB = file.length() / 1024;
        long sizeMB = file.length() / (1024 * 1024);
        String size = null;
        if (sizeKB < 1024) {
            size = precision.format(sizeKB).concat(" KB");
        } else {
            size = precision.format(sizeMB).concat(" MB");
        }

        txtDetails.setText("Resolution: " + imageWidth + "*" + imageLength + "\n\nSize: " + size + "\n\nOrientation: " + orientation);
        btnOKInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    // Login with google drive account
    public void signIn() {
        // Opens the Google account picker only when no account name is stored, that is when
        // initConnectionDrive returns false. The chosen name comes back in onActivityResult under
        // REQ_ACCPICK.
        if (Util.isOnline(getContext())) {
            if (!initConnectionDrive()) {
                startActivityForResult(
                        AccountPicker.newChooseAccountIntent(
                                null, null, new String[]{"com.google"}, true, null, null, null, null),
                        REQ_ACCPICK);
            }
        } else {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Synchronized builder for the Drive client. It returns false without a stored account name;
     * otherwise it replaces mGAC with a new client for that account each time, without connecting,
     * so callers must call connect.
     */
    private synchronized boolean initConnectionDrive() {

        if (PrefFavourite.getmUsername(getContext()) == null || PrefFavourite.getmUsername(getContext()).length() == 0)
            return false;

        try {
            mGAC = new GoogleApiClient.Builder(getContext())
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                            // Failures with no resolution show the Play Services error dialog. A
                            // resolvable one starts the resolution, and a RESULT_OK under
                            // REQ_CONNECT reconnects the same client.
                            if (!connectionResult.hasResolution()) {
                                // show the localized error dialog.
                                GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0).show();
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
                    .setAccountName(PrefFavourite.getmUsername(getContext())).build();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnecting on pause means the next upload has to go through the menu again, which
        // rebuilds and reconnects.
        if (mGAC != null && mGAC.isConnected()) {
            mGAC.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After a successful edit both adapters are refreshed so the pagers reload the edited
            // file.
            case REQ_EDT_ALLPIC:
                if (resultCode == Activity.RESULT_OK) {
                    adapter.notifyDataSetChanged();
                    pAdapter.notifyDataSetChanged();
                }
                break;
            case REQ_ACCPICK:
                // The picker returns the account name in the "authAccount" extra. A cancelled
                // picker stores nothing, so the connect below happens only if a name was already
                // stored.
                if (data != null && data.getStringExtra("authAccount") != null) {
                    PrefFavourite.storeUsername(getContext(), data.getStringExtra("authAccount"));
                }

                if (initConnectionDrive()) {
                    if (mGAC != null) {
                        mGAC.connect();
                    }
                }
                break;

            case REQ_CONNECT:
                if (resultCode == Activity.RESULT_OK) {
                    if (mGAC != null) {
                        mGAC.connect();
                    }
                } else {
                    Log.e("GoogleDriveActivity", "not connect");
                }
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Each successful connection finds or creates the Drive folder and then uploads the
        // current image once; a null folder id ends the chain without an upload.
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

    // upload images on google drive
    public void uploadGoogleDriveImage() {
        // The path is taken when the upload starts, so the image shown at connect time is the one
        // sent.
        final String filepath = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();

        new UploadFileDrive(mGAC, getContext(), Folderid, new File(filepath), new UploadFileDrive.Callback() {

            @Override
            public void onUploadStart() {

                // The dialog is created in onUploadStart, so UploadFileDrive has to call it before
                // onUploadComplete, which dismisses it.
                pdDriveUpload = new ProgressDialog(getContext());
                pdDriveUpload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdDriveUpload.setCancelable(false);
                pdDriveUpload.setCanceledOnTouchOutside(false);
                pdDriveUpload.setMessage("upload start");
                pdDriveUpload.show();
            }

            @Override
            public void onUploadComplete(final boolean isUpload) {

                // Keeps the dialog up one more second, then reports success or asks the user to
                // try again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDriveUpload.dismiss();
                        if (isUpload) {
                            Toast.makeText(getContext(), "Successfully Save in Google Drive", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "Please try again... ", Toast.LENGTH_SHORT).show();

                        }
                    }
                }, 1000);
            }
        }).execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentChange or the cast throws ClassCastException;
        // with a non-Activity context, fragmentChange stays null.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }

    /**
     * Suspension needs no handling here because each upload request builds a new client and
     * connects it.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }
}
