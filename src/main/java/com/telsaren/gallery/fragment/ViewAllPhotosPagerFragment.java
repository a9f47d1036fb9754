/*
 * A full-screen photo viewer: a main pager shows every image in the static MainActivity.AllImages
 * list, and a carousel of thumbnails below it follows the same list, so one position means the
 * same image in both. Whatever the main pager shows is "the current image" for every action:
 * share, delete and edit from the custom action bar, and info, set-as, wallpaper, move-to-private
 * and Google Drive upload from the options menu. Deleting or hiding an image updates the flat
 * AllImages list and the per-album lists in MainActivity.AllImagesList, then refreshes both
 * adapters. A Drive upload runs in this order: a client is built from a stored account name,
 * connect() is called, onConnected finds or creates the folder, and then the current image is
 * uploaded.
 */
package com.telsaren.gallery.fragment;

import android.accounts.AccountManager;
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
import android.view.Display;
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

public class ViewAllPhotosPagerFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * view1 and viewPreview hold the previously and currently highlighted thumbnails in the
     * preview pager; viewTap holds the main page whose background is switched between white and
     * black.
     */
    View view, view1, viewPreview, viewTap;
    ViewPager previewPager;
    CustomViewPager pager;
    ViewAllPhotosPagerAdapter adapter;
    List<String> mList;
    /**
     * Maps a preview-pager position to its thumbnail view. The map is handed to the preview
     * adapter and only read here, so a lookup gives null for a page that adapter has not recorded.
     */
    private Map<Integer, View> pageMap = new HashMap<>();
    /**
     * Maps a main-pager position to its page view. The map is handed to the main adapter; every
     * lookup here guards against a missing page, either by a catch block or by a caller that
     * catches.
     */
    private Map<Integer, View> pageMapTap = new HashMap<>();
    TextView textViewTitle;
    DatabaseHelper databaseHelper;
    String imagePath;
    PreviewAllImagePageAdapter pAdapter;
    /**
     * int_position is the album's index in MainActivity.AllImagesList, and pos is the image's
     * index within that album; both come from the fragment arguments.
     */
    int int_position;
    ImageView btnFavourite, mEditImg, mDeleteImg, mShareImg;
    RelativeLayout layoutPreviewImg;
    /**
     * True while the toolbar and the preview strip are shown (pages have a white background);
     * false in full-screen mode (pages have a black background).
     */
    boolean isTapImage = true;
    OnFragmentChange fragmentChange;
    RecyclerClick previewClick;
    SetOnImageClick imageClick;
    /**
     * filePath and fileStorageLocation are set by the private-save flow: filePath is the original
     * image and fileStorageLocation its encrypted copy under ENCRP.
     */
    File filePath;
    String fileStorageLocation;
    private GoogleApiClient mGAC;
    ProgressDialog pdDriveUpload;
    /**
     * Drive folder id, filled in by the FindorCreateFolder callback in onConnected before each
     * upload.
     */
    private DriveId Folderid = null;
    /**
     * currentPosition and previousPosition track the preview pager's selection so that the old
     * thumbnail's border can be reset and the new one highlighted.
     */
    int currentPosition = 0, pos;
    /**
     * These three fields follow a drag on the main pager, so that the background colour is applied
     * to the page that is about to settle, and only once each time that target changes.
     */
    int mCurrentSelectedScreen = 0;
    int mNextSelectedScreen = 0;
    int mCurrentPagerState = 0;
    int previousPosition = 0, newPos;
    /**
     * Request code for the image editor; a RESULT_OK answer refreshes both adapters.
     */
    public static final int REQ_EDT_ALLPIC = 11;
    boolean isPreviewFirst = false;

    public ViewAllPhotosPagerFragment() {
        // Required empty public constructor
        setHasOptionsMenu(true);
    }

    /**
     * REQ_CONNECT is the request code for resolving a failed Drive connection, and REQ_ACCPICK is
     * the one for the account picker; onActivityResult handles both.
     */
    private static final int REQ_CONNECT = 212, REQ_ACCPICK = 121;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first removes items added by the host, so the viewer shows only its
        // own menu.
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
        view = inflater.inflate(R.layout.view_photo_fragment, container, false);
        // The toolbar is a static field on MainActivity; it is hidden again when a tap switches
        // the viewer to full screen.
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // No parent is given because this view becomes the action bar's custom view rather than
        // part of a layout.
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        textViewTitle = mCustomView.findViewById(R.id.txt_title_ac);
        textViewTitle.setText("");
        mDeleteImg = mCustomView.findViewById(R.id.img_delete_vp);
        mEditImg = mCustomView.findViewById(R.id.img_edit_vp);
        mShareImg = mCustomView.findViewById(R.id.img_share_vp);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(mCustomView);
        // The custom action bar layout has three sections; the viewer shows only the one holding
        // its title, delete, edit and share icons.
        mCustomView.findViewById(R.id.layout).setVisibility(View.GONE);
        mCustomView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        mCustomView.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);

        pager = view.findViewById(R.id.vp_photos);
        previewPager = view.findViewById(R.id.preview_viewpager);
        btnFavourite = view.findViewById(R.id.btn_favourite);
        layoutPreviewImg = view.findViewById(R.id.layout_preview_viewpager);
        // The favourite button stays hidden, but the private-save flow still tints it.
        btnFavourite.setVisibility(View.GONE);
        databaseHelper = new DatabaseHelper(getContext());
        // The favourite paths are read once here. Deleting or hiding an image checks this snapshot
        // to decide whether to remove the path from the stored favourites.
        mList = new PrefFavourite().getPath(getContext());

        // Full screen is set on the host activity's window, so it affects the whole activity, not
        // just this view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fragment needs an arguments bundle; getArguments() returns null when none was set,
        // and the getInt call below would then throw. A missing key reads as 0.
        Bundle bundle = this.getArguments();
        pos = bundle.getInt("position");
        int_position = bundle.getInt("int_position");
        // Passed to the main adapter, which reports taps. Full screen hides the toolbar and
        // preview strip and blackens the current page; leaving it restores both and whitens the
        // page.
        imageClick = new SetOnImageClick() {
            @Override
            public void onImgClick(boolean isFullScreen) {
                viewTap = pageMapTap.get(pager.getCurrentItem());
                if (isFullScreen) {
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

        // initConnectionDrive returns true only when an account name is stored. In that case
        // signIn builds the client again and opens no picker. Nothing connects here; connect() is
        // called only from the upload item or from activity results.
        if (initConnectionDrive()) {
            signIn();
        }

        // Turns the album-relative pos into an index in the flat AllImages list by comparing path
        // strings; the last match wins. Example: if item 3 of album 2 has the same path as
        // AllImages index 57, newPos becomes 57. With no match, newPos keeps its previous value (0
        // at first), and a bad index is printed and skipped.
        for (int i = 0; i < MainActivity.AllImages.size(); i++) {
            try {
                if (MainActivity.AllImagesList.get(int_position).getAllimage().get(pos).equals(MainActivity.AllImages.get(i).getListImage())) {
                    newPos = i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both pagers get the same AllImages list, which is what lets each listener pass its
        // position straight to the other pager.
        adapter = new ViewAllPhotosPagerAdapter(getContext(), MainActivity.AllImages, imageClick, pageMapTap);
        pager.setAdapter(adapter);
        pager.setCurrentItem(newPos);
        // A thumbnail tap jumps the main pager to the same position; the main pager's listener
        // then moves the carousel along.
        previewClick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                pager.setCurrentItem(position);
            }
        };

        pAdapter = new PreviewAllImagePageAdapter(getContext(), MainActivity.AllImages, previewClick, pageMap);
        previewPager.setAdapter(pAdapter);
        previewPager.setCurrentItem(newPos);
        // Turning off child clipping, adding a margin and keeping 3 pages off screen let the
        // neighbouring thumbnails draw beside the centre one for the carousel transformer.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new Util.CarouselEffectTransformer(getContext()));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (mCurrentPagerState != ViewPager.SCROLL_STATE_SETTLING) {
                    if (position == mCurrentSelectedScreen) {
                        if (positionOffset < 0.5) {
                            if ((position + 1) != mNextSelectedScreen) {
                                mNextSelectedScreen = position + 1;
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
                            if ((position + 1) != mNextSelectedScreen) {
                                mNextSelectedScreen = position + 1;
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

            @Override
            public void onPageScrollStateChanged(int state) {
                // Recording the state lets onPageScrolled ignore the frames of the settle
                // animation.
                mCurrentPagerState = state;
            }
        });

        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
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
                pager.setCurrentItem(position);
                isPreviewFirst = true;
                previousPosition = currentPosition;
                view1 = pageMap.get(previousPosition);
                currentPosition = position;
                viewPreview = pageMap.get(currentPosition);
                try {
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
                File f = new File(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage());
                // Builds a content URI through FileProvider. The authority is the package name
                // plus a fixed suffix; getUriForFile throws IllegalArgumentException if no
                // provider with that authority is declared.
                Uri mUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", f);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        // One progress dialog is created for each view creation and reused by every delete
        // confirmation.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("please wait.");

        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs on the UI thread right after the dialog is shown;
                        // deleteImage dismisses the dialog itself once a file has actually been
                        // deleted.
                        progressDialog.show();
                        deleteImage(progressDialog);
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

        mEditImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the current image's path in the "FilePath" extra; a
                // RESULT_OK answer comes back through REQ_EDT_ALLPIC.
                String path = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();
                Intent intent = new Intent(getActivity(), GrowsActivity.class);
                intent.putExtra("FilePath", path);
                startActivityForResult(intent, REQ_EDT_ALLPIC);
            }
        });

        return view;
    }

    /**
     * Colours the page at a position to match the current chrome state; a page that is not in
     * pageMapTap throws, and the exception is caught and printed.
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
     * Ignores its parameter and highlights the viewPreview field, which the caller sets just
     * before.
     */
    private void setSelectionBackground(int currentPosition) throws Exception {
        viewPreview.setBackgroundResource(R.drawable.border_image);
    }

    /**
     * The caller has already set currentPosition to the new selection, so the old thumbnail is
     * reset only when the selection actually moved.
     */
    private void clearSelectionBackground(int previousPosition) {
        if (previousPosition != currentPosition) {
            view1.setBackgroundResource(R.drawable.border_image_normal);
        }
    }

    /**
     * Deletes the current image's file and its MediaStore row, removes its path from every album
     * list and then from AllImages, dismisses the dialog one second later, and refreshes both
     * adapters. The album loops compare against AllImages.get(current) before that entry is
     * removed, so the removal from AllImages has to come after them. If the file is missing,
     * nothing changes.
     */
    public void deleteImage(final ProgressDialog progressDialog) {
        String imgPath = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();
        final File file = new File(imgPath);
        if (file.exists()) {
            if (file.delete()) {
                Util.deleteFileFromMediaStore(getContext().getContentResolver(), file);
                // The two branches take the same steps, except that the favourites entry is
                // removed only when more than one image remains.
                if (MainActivity.AllImages.size() > 1) {
                    for (int i = 0; i < MainActivity.AllImagesList.size(); i++) {
                        for (int j = 0; j < MainActivity.AllImagesList.get(i).getAllimage().size(); j++) {
                            // Matching is by exact path string, so every album entry with this
                            // path is considered.
                            if (MainActivity.AllImagesList.get(i).getAllimage().get(j).equals(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage())) {
                                MainActivity.AllImagesList.get(i).getAllimage().remove(j);
                            }
                        }
                    }
                    MainActivity.AllImages.remove(pager.getCurrentItem());
                    // Checks the snapshot taken in onCreateView; removeImagePath updates the
                    // stored favourites, not mList itself.
                    if (mList != null && mList.size() != 0) {
                        for (String data : mList) {
                            if (data.equals(imgPath)) {
                                new PrefFavourite().removeImagePath(getContext(), imgPath);
                            }
                        }
                    }
                    // The deletion has already finished; the one-second delay only keeps the
                    // progress dialog on screen.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
                    MainActivity.AllImages.remove(pager.getCurrentItem());
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
                // If the delete fails, the file stays in place and no list or adapter is touched.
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

            case R.id.opt_allphotos_setpic:
                // ACTION_ATTACH_DATA with a read grant lets the chosen app (contacts, wallpaper
                // and so on) open the content URI.
                File f = new File(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage());
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", f);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;

            case R.id.opt_allphotos_setwp:
                // Decodes the full-size image into memory and sets the wallpaper on the UI thread;
                // an IOException from setBitmap is printed, and no toast is shown.
                Bitmap bitmap = BitmapFactory.decodeFile(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage());
                WallpaperManager wpManager = WallpaperManager.getInstance(getContext());
                // A file that cannot be decoded gives no bitmap, and no wallpaper is set.
                if (bitmap == null) return true;
                try {
                    wpManager.setBitmap(bitmap);
                    Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;

            case R.id.opt_allphotos_private:
                // Hiding an image requires MainPhotoVideoFragment.securityPwd to be set. Otherwise
                // the dialog sends the user to the private screen through fragmentChange, which
                // onAttach set from the host.
                if (MainPhotoVideoFragment.securityPwd != null) {
                    new SavePrivateImage().execute();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            fragmentChange.onFragmentChange(FragmentPosition.PRIVATE, null);
                        }
                    });
                    alertDialog.show();
                }
                return true;

            case R.id.opt_allphotos_upload:
                // When a client already exists, it is rebuilt and connected; otherwise signIn
                // opens the account picker. A successful connection continues in onConnected,
                // which uploads the current image.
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

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Moves the current image into private storage. onPreExecute shows a spinner, doInBackground
     * encrypts and records the image, and onPostExecute waits one second before deleting the
     * original and pruning the lists.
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
            // filePath is set even when hiding failed, because onPostExecute always passes it to
            // the media scanner.
            filePath = new File(imagePath);
            if (hidden) {
                databaseHelper.insertHideImg(imagePath, fileStorageLocation);
            }
            // A null result tells onPostExecute that nothing was hidden, so the original is kept.
            return hidden ? imagePath : null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The original is removed only after a successful hide and a successful file
                    // delete.
                    if (s != null && filePath.delete()) {
                        Util.deleteFileFromMediaStore(getContext().getContentResolver(), filePath);
                        if (MainActivity.AllImages.size() > 1) {
                            for (int i = 0; i < MainActivity.AllImagesList.size(); i++) {
                                for (int j = 0; j < MainActivity.AllImagesList.get(i).getAllimage().size(); j++) {
                                    // The album entries and the AllImages entry are chosen by the
                                    // pager's current item at the time this runnable runs.
                                    if (MainActivity.AllImagesList.get(i).getAllimage().get(j).equals(MainActivity.AllImages.get(pager.getCurrentItem()).getListImage())) {
                                        MainActivity.AllImagesList.get(i).getAllimage().remove(j);
                                    }
                                }
                            }
                            MainActivity.AllImages.remove(pager.getCurrentItem());
                            if (mList != null && mList.size() != 0) {
                                // Tints the hidden favourite button grey when a favourites list
                                // exists.
                                btnFavourite.setColorFilter(Color.parseColor("#8F9CA8"));
                                for (String data : mList) {
                                    if (data.equals(imagePath)) {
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
                    // Runs whether or not the image was hidden, since filePath is always set.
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

        imagePath = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();
        File file = new File(imagePath);
        String fileName = file.getName();

        // Only the last extension, if any, becomes .enc.
        String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
        // Example: "trip.v2.jpg" has the extension ".jpg" and becomes "trip.v2.enc"; "README" has
        // no dot and becomes "README.enc".
        String encFileName = fileName.substring(0, fileName.length() - extension.length()) + ".enc";
        fileStorageLocation = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + encFileName;
        File encfile = new File(fileStorageLocation);
        encfile.getParentFile().mkdirs();
        // The exists() check runs first, so an existing vault file is never overwritten. The same
        // Util.sha256() value is the key for both encryption and the decryption below.
        if (encfile.exists() || !Encryptor.encryptFile(Util.sha256(), file, new File(fileStorageLocation))) {
            return false;
        }
        // The decrypted copy goes to the app's internal files directory under .ENCFOLDER and keeps
        // the original file name, extension included.
        String decPath = getContext().getFilesDir() + "/" + ".ENCFOLDER" + "/" + file.getName();
        File decFile = new File(decPath);
        decFile.getParentFile().mkdirs();
        if (!Encryptor.decryptFile(Util.sha256(), new File(fileStorageLocation), new File(decPath))) {
            // When decryption fails, the encrypted copy is deleted, so a failed hide leaves no
            // ENCRP file behind.
            encfile.delete();
            return false;
        }
        return true;
    }

    /**
     * Shows a dialog with the current image's name, path, modified time, EXIF resolution and
     * orientation, and its size. If the EXIF read throws, those three values are printed as
     * "null".
     */
    public void showInfoImage() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_info_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        String imgpath = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();
        File file = new File(imgpath);
        String orientation = null, imagewidth = null, imageheight = null;
        try {
            ExifInterface exifInterface = new ExifInterface(String.valueOf(file));
            orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            imageheight = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            imagewidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            exifInterface.getAttribute(ExifInterface.TAG_FILE_SOURCE);

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        TextView textViewPath = dialog.findViewById(R.id.txtpath);
        TextView textViewDate = dialog.findViewById(R.id.txtdatetime);
        TextView textView = dialog.findViewById(R.id.txtmp);
        TextView textOk = dialog.findViewById(R.id.btnok_info);

        // lastModified() is passed to Util.convertDate as a string of epoch milliseconds.
        textViewPath.setText("\n" + "Name: " + file.getName() + "\n\nPath: " + imgpath + "\n\n" + "DateTime: " + Util.convertDate(String.valueOf(file.lastModified())) + "\n");

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String sizeInString;
        // Integer division truncates both values. Example: 1,536,000 bytes gives 1500 KB, which is
        // at least 1024, so the MB value 1 is shown as "1.00 MB"; 500,000 bytes gives 488 KB,
        // shown as "488.00 KB".
        long sizeInKB = file.length() / 1024;
        long sizeInMB = file.length() / (1024 * 1024);

        if (sizeInKB < 1024) {
            sizeInString = decimalFormat.format(sizeInKB).concat(" KB");
        } else {
            sizeInString = decimalFormat.format(sizeInMB).concat(" MB");
        }

        textView.setText("Resolution: " + imagewidth + "*" + imageheight + "\n\nSize: " + sizeInString + "\n\nOrientation: " + orientation);

        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * When online and no account name is stored, opens the Play services account picker limited to
     * Google accounts, always prompting. The chosen name comes back through REQ_ACCPICK. When
     * offline, only a toast is shown.
     */
    public void signIn() {
        if (Util.isOnline(getContext())) {
            if (!initConnectionDrive()) {
                String accountTypes[] = new String[1];
                accountTypes[0] = "com.google";
                Intent intentSignIn = AccountPicker.newChooseAccountIntent(
                        null, null, accountTypes, true, null, null,
                        null, null);
                startActivityForResult(intentSignIn, REQ_ACCPICK);
            }
        } else {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new Drive client, with file and app-folder scopes, for the stored account name on
     * every call, replacing mGAC. It never connects. It returns true only when a non-empty name is
     * stored and building did not throw.
     */
    private synchronized boolean initConnectionDrive() {
        if (PrefFavourite.getmUsername(getContext()) != null && PrefFavourite.getmUsername(getContext()).length() != 0) {
            try {
                mGAC = new GoogleApiClient.Builder(getContext())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                // Without a resolution, Play services shows its own error dialog.
                                // With one, the user is sent through the resolution screen under
                                // REQ_CONNECT, started on the host activity.
                                if (!connectionResult.hasResolution()) {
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
                        .setAccountName(PrefFavourite.getmUsername(getContext()))
                        .build();


                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Disconnecting on pause means every later upload has to call connect() again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGAC != null && mGAC.isConnected()) {
            mGAC.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After a successful resolution, the existing client is connected again, which leads
            // to onConnected and the upload.
            case REQ_CONNECT:
                if (resultCode == Activity.RESULT_OK) {
                    if (mGAC != null) {
                        mGAC.connect();
                    }
                } else {
                    Log.e("GoogleDriveActivity", "not connect");
                }
                break;

            case REQ_ACCPICK:
                // If the picker was cancelled, no name is stored, but a name saved earlier can
                // still let the client be built and connected below.
                if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    String mName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    PrefFavourite.storeUsername(getContext(), mName);
                }

                if (initConnectionDrive()) {
                    if (mGAC != null) {
                        mGAC.connect();
                    }
                }

                break;

            // After an edit, both adapters are refreshed so the pages redraw from the same paths.
            case REQ_EDT_ALLPIC:
                if (resultCode == Activity.RESULT_OK) {
                    adapter.notifyDataSetChanged();
                    pAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Each connection first finds or creates the Drive folder; a null id ends the flow silently
     * with no upload.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {
            @Override
            public void onSuccess(DriveId Id) {
                if (Id != null) {
                    Folderid = Id;
                    uploadGoogleDriveImage();
                }
            }
        }).execute();
    }

    /**
     * Uploads the image at the pager's current item when the folder lookup finishes. The spinner
     * opens when the upload starts, and a toast reports the result one second after it ends.
     */
    public void uploadGoogleDriveImage() {
        String imagePath = MainActivity.AllImages.get(pager.getCurrentItem()).getListImage();
        UploadFileDrive uploadfile = new UploadFileDrive(mGAC, getContext(), Folderid, new File(imagePath), new UploadFileDrive.Callback() {
            @Override
            public void onUploadStart() {
                pdDriveUpload = new ProgressDialog(getContext());
                pdDriveUpload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdDriveUpload.setCancelable(false);
                pdDriveUpload.setCanceledOnTouchOutside(false);
                pdDriveUpload.setMessage("upload start");
                pdDriveUpload.show();
            }

            @Override
            public void onUploadComplete(final boolean isUploaded) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDriveUpload.dismiss();
                        if (isUploaded) {
                            Toast.makeText(getContext(), "Successfully Save in Google Drive", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "Please try again... ", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1000);
            }
        });
        uploadfile.execute();
    }

    /**
     * A suspended connection is ignored; the next upload reconnects.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A host activity that does not implement OnFragmentChange throws ClassCastException here; a
     * context that is not an Activity leaves fragmentChange null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }
}
