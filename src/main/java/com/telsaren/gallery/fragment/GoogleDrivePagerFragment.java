/*
 * Shows the Drive-backed images held in MainActivity.DriveImgsArrayList in a full-screen pager,
 * with a thumbnail carousel kept on the same index, and offers delete, share and set-as from the
 * options menu. Each pager's selection listener calls setCurrentItem on the other. The two
 * position-to-view maps, handed to the adapters, let the fragment repaint page backgrounds and
 * thumbnail borders. Deleting runs in a fixed order: the menu item builds and connects the Drive
 * client, onConnected finds the folder and asks for confirmation, and deleteDriveImage then
 * removes the file locally and on Drive. When no account name is stored, the account picker is
 * launched and its choice is saved for the next client build.
 */
package com.telsaren.gallery.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.GoogleDriveImagePagerAdapter;
import com.telsaren.gallery.adapter.PreviewDrivePageAdapter;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SetOnImageClick;
import com.telsaren.gallery.utility.DeleteFileFromDrive;
import com.telsaren.gallery.utility.FindorCreateFolder;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;
import com.telsaren.gallery.widget.CustomViewPager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GoogleDrivePagerFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Request codes that onActivityResult uses to tell the account picker's result apart from the
     * connection-resolution result.
     */
    private static final int REQ_ACCPICK = 121;
    private static final int REQ_CONNECT = 212;

    CustomViewPager pager;
    ViewPager previewPager;
    ImageView btnFavourite;
    TextView textViewTitle;
    View view1;
    View view;
    View viewTap;
    View viewPreview;
    RelativeLayout layoutPreviewImg;
    GoogleDriveImagePagerAdapter pagerAdapter;
    SetOnImageClick imageClick;
    PreviewDrivePageAdapter previewAdapter;
    RecyclerClick previewClick;
    ProgressDialog pdDriveDelete;

    /**
     * Starting index from the "position" argument; applied to both pagers, and reapplied by
     * onResume.
     */
    int pos=0;
    /**
     * Built by initConnectionDrive for the stored account name and replaced on every call; stays
     * null until a name has been stored; disconnected in onPause.
     */
    private GoogleApiClient mGAC;
    /**
     * Drive folder found by FindorCreateFolder in onConnected; deleteDriveImage looks up the file
     * to delete inside it.
     */
    private DriveId Folderid = null;

    int currentPosition = 0;
    /**
     * Scroll trackers for the main pager, so setPageBackground runs only when the page being
     * dragged toward changes, not on every frame.
     */
    int mCurrentSelectedScreen=0;
    int mNextSelectedScreen = 0;
    int mCurrentPagerState=0;
    int previousPosition = 0;
    /**
     * Thumbnail view per position, shared with PreviewDrivePageAdapter; used to swap highlighted
     * and normal borders.
     */
    private Map<Integer, View> pageMap = new HashMap<Integer, View>();
    /**
     * True while the toolbar and carousel are shown (white page background), false in full screen
     * (black); setPageBackground paints newly reached pages to match.
     */
    boolean isTapImage = true;
    /**
     * Page view per position of the main pager, shared with GoogleDriveImagePagerAdapter; its
     * views get the white or black background.
     */
    private Map<Integer, View> pageMapTap = new HashMap<Integer, View>();


    public GoogleDrivePagerFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the menu_gd items, dropping any items already contributed to
        // this menu.
        menu.clear();
        inflater.inflate(R.menu.menu_gd, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_photo_fragment, container, false);
        view = inflater.inflate(R.layout.view_photo_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // Custom action bar with an empty title and its inner layout hidden, so only the back
        // indicator stays visible.
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        textViewTitle=customView.findViewById(R.id.txt_title_ac);
        textViewTitle.setText(("") );
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customView);

        customView.findViewById(R.id.layout).setVisibility(View.GONE);
        // getInt yields 0 when the key is absent, so that case opens the first image.
        pos = getArguments().getInt("position");
        btnFavourite = view.findViewById(R.id.btn_favourite);
        layoutPreviewImg = view.findViewById(R.id.layout_preview_viewpager);
        btnFavourite.setVisibility(View.GONE);

        // With no stored account, or a failed client build, the picker is limited to Google
        // accounts; the choice arrives in onActivityResult under REQ_ACCPICK.
        if (!initConnectionDrive()) {
            startActivityForResult(AccountPicker.newChooseAccountIntent(
                    null, null, new String[]{"com.google"},
                    true, null, null, null, null), REQ_ACCPICK);
        }

        pager = view.findViewById(R.id.vp_photos);
        previewPager = view.findViewById(R.id.preview_viewpager);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Called by the page adapter with the new mode: full screen hides the toolbar and carousel
        // and turns the current page black, otherwise both come back on white. The page view is
        // read from pageMapTap at the current item.
        imageClick= new SetOnImageClick() {
            @Override
            public void onImgClick(boolean fullScreen) {
                viewTap = pageMapTap.get(pager.getCurrentItem());
                if (fullScreen == true) {
                    MainActivity.toolbar.setVisibility(View.GONE);
                    layoutPreviewImg.setVisibility(View.GONE);
                    viewTap.setBackgroundColor(Color.BLACK);
                    isTapImage=false;

                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    layoutPreviewImg.setVisibility(View.VISIBLE);
                    viewTap.setBackgroundColor(Color.WHITE);
                    isTapImage=true;
                }
            }
        };


        // Tapping a thumbnail moves the main pager, whose onPageSelected then moves the carousel
        // to the same index.
        previewClick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                pager.setCurrentItem(position);
            }
        };
        // Both adapters read the same list, so the removal in deleteDriveImage shows in both after
        // their notifyDataSetChanged calls.
        previewAdapter = new PreviewDrivePageAdapter(getContext(), MainActivity.DriveImgsArrayList, previewClick,pageMap);
        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(pos);
        // Without clipping and with three offscreen pages kept each side, neighbouring thumbnails
        // stay visible around the centred one and their views stay in pageMap.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new Util.CarouselEffectTransformer(getContext()));


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // While the pager settles, per-frame
                // repainting is skipped, and onPageSelected paints the final page instead.
                if (mCurrentPagerState == ViewPager.SCROLL_STATE_SETTLING) {
                    return;
                }
                // Both branches apply the same rule: an offset below 0.5 targets position + 1,
                // otherwise position. Example: position 2, offset 0.3 sets the target to 3 and
                // paints page 3 once; later frames with target 3 do nothing; passing 0.5 switches
                // the target to 2.
                if (position == mCurrentSelectedScreen) {
                    if (positionOffset < 0.5) {
                        int nextScreen = position + 1;
                        if (nextScreen != mNextSelectedScreen) {
                            mNextSelectedScreen = nextScreen;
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
                        int nextScreen = position + 1;
                        if (nextScreen != mNextSelectedScreen) {
                            mNextSelectedScreen = nextScreen;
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

            // Resetting both trackers to the selected page makes the next drag compare against
            // this page.
            @Override
            public void onPageSelected(int position) {
                previewPager.setCurrentItem(position);
                setPageBackground(position);
                mCurrentSelectedScreen = position;
                mNextSelectedScreen = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Kept for the settling check in onPageScrolled.
                mCurrentPagerState = state;
            }
        });



        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both fields point at the thumbnail of the starting index pos: highlighted while
                // the carousel reports that position, normal border otherwise.
                viewPreview = pageMap.get(pos);
                view1 = pageMap.get(pos);
                if (pos == position) {
                    viewPreview.setBackgroundResource(R.drawable.border_image);
                } else {
                    view1.setBackgroundResource(R.drawable.border_image_normal);

                }

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the main pager to the chosen thumbnail.
                pager.setCurrentItem(position);

                // Swaps the tracked pair before repainting. Example: current 4, thumbnail 5
                // chosen: previousPosition 4, view1 is thumbnail 4, currentPosition 5, viewPreview
                // is thumbnail 5; thumbnail 4 goes back to normal and 5 is highlighted.
                previousPosition = currentPosition;
                view1 = pageMap.get(previousPosition);
                currentPosition = position;
                viewPreview = pageMap.get(currentPosition);
                // If pageMap holds no view for either index, the null call throws here and only
                // the stack trace is printed.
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



        return view;
    }



    /**
     * Paints a page in the current display mode so swiping in full screen keeps black pages. A
     * missing view, such as position + 1 past the last page, throws on null and is caught here.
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
     * Highlights the view already stored in viewPreview; the caller must set that field first.
     */
    private void setSelectionBackground(int position) throws Exception {
        viewPreview.setBackgroundResource(R.drawable.border_image);
    }

    /**
     * Gives view1 the normal border unless the index is the current one, so reselecting a
     * thumbnail keeps its highlight; the caller sets view1 first.
     */
    private void clearSelectionBackground(int position) {
        if (position != currentPosition) {
            view1.setBackgroundResource(R.drawable.border_image_normal);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume from the current list, so deletions show, and the
        // pager jumps back to pos, the starting index.
        pagerAdapter = new GoogleDriveImagePagerAdapter(getContext(), MainActivity.DriveImgsArrayList,imageClick,pageMapTap);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pos);
    }

    /**
     * Same account check as in onCreateView, but only when online; otherwise just a toast.
     */
    public void GoogleDriveSignIn() {
        if (Util.isOnline(getContext())) {
            if (!initConnectionDrive()) {
                startActivityForResult(AccountPicker.newChooseAccountIntent(
                        null, null, new String[]{"com.google"},
                        true, null, null, null, null), REQ_ACCPICK);
            }
        }else{
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ACCPICK:
                // Stores the picked account name; initConnectionDrive then builds a client for it
                // without connecting.
                if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    PrefFavourite.storeUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                }


                if (initConnectionDrive()) {
                    Log.e("GoogleDriveActivity", "not connect------");

                }


                break;
            // Comes back from the resolution UI started in onConnectionFailed; on success the same
            // client retries connect.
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
    public void onPause() {
        super.onPause();
        // The client is not reconnected on resume; the next connect comes from the delete menu
        // item or a resolution result.
        if (mGAC != null && mGAC.isConnected()) {
            mGAC.disconnect();
        }
    }

    /**
     * Returns true only when an account name is stored and the builder does not throw. It builds a
     * new client with Drive file and app-folder scopes but never calls connect, so callers connect
     * it themselves.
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
                                // Only failures the platform can resolve open a resolution screen,
                                // whose result returns under REQ_CONNECT; others end here
                                // silently.
                                if (result != null && result.hasResolution()) {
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
        }
        return false;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each successful connection looks up the folder and, when an id comes back, asks for
     * confirmation before deleting the current image; cancelling only closes the dialog.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {
            @Override
            public void onSuccess(DriveId id) {
                if (id != null) {

                    Folderid = id;
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to delete?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    deleteDriveImage();


                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();



                }
            }
        }).execute();





    }

    /**
     * The Drive file is identified by the local file's name alone within Folderid; the local copy
     * and the list entry are removed in onStart.
     */
    public void deleteDriveImage() {
        String bitmapPath = MainActivity.DriveImgsArrayList.get(pager.getCurrentItem()).getBitmapImagePath();
        final File filepath = new File(bitmapPath);
        String fileName = filepath.getName();
        new DeleteFileFromDrive(getContext(), mGAC, Folderid, fileName, new DeleteFileFromDrive.Callback() {

            @Override
            public void onStart() {

                pdDriveDelete = new ProgressDialog(getContext());
                pdDriveDelete.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdDriveDelete.setCancelable(false);
                pdDriveDelete.setCanceledOnTouchOutside(false);
                pdDriveDelete.setMessage("Delete image");
                pdDriveDelete.show();
                // Only a successful local delete removes the current index from the shared list
                // and refreshes both adapters; the file's path is then handed to
                // MyMediaScannerConnectionClient.
                if (filepath.exists()) {

                    boolean deleted = filepath.delete();
                    if (deleted) {

                        MainActivity.DriveImgsArrayList.remove(pager.getCurrentItem());
                        pagerAdapter.notifyDataSetChanged();
                        previewAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("-->", "file not Deleted :");
                    }

                    MyMediaScannerConnectionClient mc = new MyMediaScannerConnectionClient(getContext(), filepath, "");

                }

            }

            @Override
            public void onSuccess(boolean success) {


                // The spinner stays up for 1000 ms after onSuccess before being dismissed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDriveDelete.dismiss();

                    }
                }, 1000);


            }
        }).execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Deleting needs network and a client that a previous sign-in built; the client is
            // rebuilt and connected, and onConnected continues the flow.
            case R.id.opt_delete:
                if (Util.isOnline(getContext())) {
                    if (mGAC != null) {
                        if (initConnectionDrive()) {
                            mGAC.connect();
                        } else {

                            Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "First Sign In With Google Drive.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }

                return true;
            // The FileProvider authority is the package name plus a fixed suffix, which must match
            // the provider declared in the manifest or getUriForFile throws.
            case R.id.opt_share:
                File fileShare = new File(MainActivity.DriveImgsArrayList.get(pager.getCurrentItem()).getBitmapImagePath());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", fileShare));
                startActivity(Intent.createChooser(shareIntent, "Share via"));

                return true;
            // The read grant lets the chosen app open the content URI when setting the image.
            case R.id.opt_set_pic:
                File mFile = new File(MainActivity.DriveImgsArrayList.get(pager.getCurrentItem()).getBitmapImagePath());
                Uri fileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", mFile);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(fileUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A suspended connection is ignored; a later delete request builds and connects a new client.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }
}
