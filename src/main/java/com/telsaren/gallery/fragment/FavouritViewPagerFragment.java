/*
 * Shows the saved favourite images full screen in a swipeable pager, with a carousel strip of
 * small previews below it, and keeps the two pagers on the same position in both directions.
 * onResume reloads the favourite paths from PrefFavourite, drops files that no longer exist, and
 * rebuilds both adapters on that list. Every action works on the path at the pager's current item:
 * removing the favourite mark, deleting the file, sharing it, using it for "set as" or as
 * wallpaper, showing its details, running a slideshow, or moving it into the private vault through
 * an AsyncTask that encrypts it and records it in the database. When the list shrinks, both
 * adapters are notified. When the last favourite goes, the host is told to switch back to the
 * favourite grid through OnFragmentChange.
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

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.FavoritViewPagerAdapter;
import com.telsaren.gallery.adapter.PreviewFavouritePageAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SetOnImageClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.Encryptor;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;
import com.telsaren.gallery.widget.CustomViewPager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must implement OnFragmentChange: onAttach casts to it, and removing or hiding
 * the last favourite calls it.
 */
public class FavouritViewPagerFragment extends Fragment {


    FavoritViewPagerAdapter adapter;
    PreviewFavouritePageAdapter previewAdapter;
    /**
     * False until the first onResume has finished. It decides whether the start position comes
     * from the "pos" argument or from the pager's current item.
     */
    boolean isResume = false;
    /**
     * Slideshow cursor. Each run of Update reads and advances it.
     */
    int currentPage = 0;
    CustomViewPager pager;
    ViewPager previewPager;
    /**
     * Preview-strip page views by position, handed to PreviewFavouritePageAdapter. A position with
     * no entry gives null on lookup.
     */
    private Map<Integer, View> pageMap = new HashMap<>();
    /**
     * Full-size page views by position, handed to FavoritViewPagerAdapter. setPageBackground and
     * the tap handler read them to recolour a page.
     */
    private Map<Integer, View> pageMapTap = new HashMap<>();
    /**
     * The preview position selected now and the one selected before it. The preview listener
     * shifts these two so it can clear the old border and draw the new one.
     */
    int currentPosition = 0;
    int previousPosition = 0;
    View viewPreview, adjacentView, viewTap;
    /**
     * True while the toolbar, preview strip and heart button are shown (white page background),
     * false while hidden (black). Newly reached pages get the colour that matches this state.
     */
    boolean isTapImage = true;
    PrefFavourite pf;
    /**
     * Paths of the favourites that exist. Its indexes are the pager positions in both adapters.
     */
    List<String> mFavList;
    /**
     * Start position, read from the "pos" argument on the first resume and from the pager on later
     * ones.
     */
    int pos;
    TextView textViewTitle;
    SetOnImageClick imageClick;
    RecyclerClick previewClick;
    Handler handler;
    /**
     * Pager position that last fired onPageSelected, and the page whose background was last set
     * while dragging. These keep a drag from repainting the same page on every scroll frame.
     */
    int mCurrentSelectedScreen = 0;
    int mNextSelectedScreen = 0;
    /**
     * Last state reported by onPageScrollStateChanged. Dragging is ignored while this is
     * SCROLL_STATE_SETTLING.
     */
    int mCurrentPagerState = 0;
    RelativeLayout layoutPreviewImg;
    DatabaseHelper databaseHelper;
    /**
     * Vault path of the last image hidden, set in setPrivateImage and stored beside imagePath by
     * insertHideImg.
     */
    String FileLocation;
    String imagePath;
    /**
     * The original file being hidden. onPostExecute deletes it and rescans it.
     */
    File filePath;
    ImageView mFavImg;
    OnFragmentChange fragmentChange;

    View rootView;
    /**
     * The slideshow step. It is kept in a field so that removeCallbacks can cancel the exact
     * Runnable that was posted.
     */
    Runnable Update;

    /**
     * The options menu is requested here and again in onCreate. Either call makes the fragment's
     * onCreateOptionsMenu run.
     */
    public FavouritViewPagerFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action reads the shown image as mFavList.get(pager.getCurrentItem()).
        switch (item.getItemId()) {


            case R.id.opt_favinfo:
                showInfoImage();
                return true;

            case R.id.opt_favsetimgas:
                Toast toast;

                // decodeFile returns null for a file it cannot decode: then no wallpaper is set.
                Bitmap bitmap = BitmapFactory.decodeFile(mFavList.get(pager.getCurrentItem()));
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this.getContext());
                if (bitmap == null) return true;

                // setBitmap can throw IOException. Then the toast is skipped and only the stack
                // trace is printed.
                try {
                    wallpaperManager.setBitmap(bitmap);
                    toast = Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT);
                    toast.show();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                return true;

            case R.id.opt_favslideshow:
                // The slideshow hides the toolbar and the preview strip so only the pager shows.
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);
                slideShow();
                return true;

            case R.id.opt_setas:

                File file = new File(mFavList.get(pager.getCurrentItem()));
                // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
                // matches a provider declared in the manifest whose paths include the file.
                Uri photoURI = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", file);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(photoURI, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The read grant lets the chosen app open the content URI without storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the activity or other fragments added, so only
        // menu_fav_image shows.
        menu.clear();
        inflater.inflate(R.menu.menu_fav_image, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // The custom bar is inflated with no parent and then set as the action bar's custom view.
        // Its three groups are switched below so that only the viewer's buttons show.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        textViewTitle = v.findViewById(R.id.txt_title_ac);
        final ImageView imgDelete = v.findViewById(R.id.img_delete_vp);
        final ImageView imgPrivate = v.findViewById(R.id.img_edit_vp);
        imgPrivate.setImageResource(R.drawable.ic_private);
        ImageView imgShare = v.findViewById(R.id.img_share_vp);
        textViewTitle.setText("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(v);
        v.findViewById(R.id.layout).setVisibility(View.GONE);
        v.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        v.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);
        databaseHelper = new DatabaseHelper(getContext());

        pager = rootView.findViewById(R.id.vp_photos);
        previewPager = rootView.findViewById(R.id.preview_viewpager);
        mFavImg = rootView.findViewById(R.id.btn_favourite);
        mFavImg.setColorFilter(Color.RED);
        layoutPreviewImg = rootView.findViewById(R.id.layout_preview_viewpager);
        // The window goes full screen so the status bar does not cover the image.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Called from the page adapter when an image is tapped. true hides the toolbar, strip and
        // heart and paints the page black; false shows them again on white. isTapImage records the
        // choice for setPageBackground.
        imageClick = new SetOnImageClick() {
            @Override
            public void onImgClick(boolean selectedImg) {

                viewTap = pageMapTap.get(pager.getCurrentItem());
                if (selectedImg) {

                    MainActivity.toolbar.setVisibility(View.GONE);
                    layoutPreviewImg.setVisibility(View.GONE);
                    mFavImg.setVisibility(View.GONE);
                    viewTap.setBackgroundColor(Color.BLACK);
                    isTapImage = false;

                } else {

                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    layoutPreviewImg.setVisibility(View.VISIBLE);
                    mFavImg.setVisibility(View.VISIBLE);
                    viewTap.setBackgroundColor(Color.WHITE);
                    isTapImage = true;
                }
            }
        };

        // This handler is replaced with an equal one in onResume before the preview adapter is
        // built.
        previewClick = new RecyclerClick() {
            @Override
            public void onClick(int pos) {

                pager.setCurrentItem(pos);
            }
        };


        // The two pagers drive each other. This listener moves the preview strip, and the
        // preview's listener moves this pager back. The loop stops because
        // ViewPager.setCurrentItem on the page already shown does nothing.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                // Only a drag or an idle pager is handled. Settling motion comes after the finger
                // lifts and is covered by onPageSelected.
                if (mCurrentPagerState != ViewPager.SCROLL_STATE_SETTLING) {

                    if (position == mCurrentSelectedScreen) {
                        // Both branches use the same rule. Below half an offset, position+1 is the
                        // incoming page, otherwise position is. Example: position 2 at offset 0.3
                        // targets page 3; at offset 0.7 it targets page 2. The page is repainted
                        // only when the target changes.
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
            public void onPageSelected(int position) {

                try {

                    previewPager.setCurrentItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The selected page gets the background that matches isTapImage. Both trackers
                // reset to it so the next drag starts from this page.
                setPageBackground(position);

                mCurrentSelectedScreen = position;
                mNextSelectedScreen = position;
                previewPager.setCurrentItem(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Stored for the SCROLL_STATE_SETTLING check in onPageScrolled.
                mCurrentPagerState = state;

            }
        });


        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                // Both views are the preview at pos. It is bordered while the strip scrolls at pos
                // and drawn plain at any other position.
                viewPreview = pageMap.get(pos);
                adjacentView = pageMap.get(pos);

                if (pos == i) {

                    viewPreview.setBackgroundResource(R.drawable.border_image);
                } else {

                    adjacentView.setBackgroundResource(R.drawable.border_image_normal);
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Selecting a preview moves the big pager to the same image.
                pager.setCurrentItem(position);
                try {


                    // The old and new positions are shifted before the two border calls, which
                    // read adjacentView and viewPreview rather than their position arguments. A
                    // missing view throws and is caught just below.
                    previousPosition = currentPosition;
                    adjacentView = pageMap.get(previousPosition);
                    currentPosition = position;
                    viewPreview = pageMap.get(currentPosition);
                    clearSelectionBackground(previousPosition);
                    setSelectionBackground(currentPosition);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        imgPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding needs a security password set elsewhere in the app. Without one, the
                // dialog below sends the user to the private screen to create it.
                if (MainPhotoVideoFragment.securityPwd != null) {

                    new FavSavePrivateImage().execute();
                } else {

                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();

                                    fragmentChange.onFragmentChange(FragmentPosition.PRIVATE, null);

                                }
                            });
                    alertDialog.show();
                }
            }
        });


        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                deleteImage();
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares the shown file through the same FileProvider authority as "set as".
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider",
                        new File(mFavList.get(pager.getCurrentItem()))));
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });

        mFavImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeFavouriteImage();
            }
        });

        return rootView;
    }


    /**
     * Recolours one page to match isTapImage. A position not yet in pageMapTap yields null, and
     * the catch turns the resulting NullPointerException into a printed stack trace.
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
     * Borders viewPreview, which the caller has already pointed at the new position's view.
     */
    private void setSelectionBackground(int position) throws Exception {

        viewPreview.setBackgroundResource(R.drawable.border_image);
    }

    /**
     * Runs after currentPosition has been updated, so choosing the page already selected leaves
     * its border in place.
     */
    private void clearSelectionBackground(int position) {

        if (position != currentPosition) {

            adjacentView.setBackgroundResource(R.drawable.border_image_normal);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded from PrefFavourite on every resume, so favourites changed while
        // away are picked up. Later resumes (back from a chooser) keep the photo shown: the preview
        // strip below is set to "pos" and moves the pager with it.
        if (isResume) {
            pos = pager.getCurrentItem();
        }
        pf = new PrefFavourite();
        mFavList = pf.getPath(getContext());
        // Only the files that still exist, as in FavouritFragment, whose grid position "pos" is.
        for (int k = mFavList.size() - 1; k >= 0; k--) {
            if (!new File(mFavList.get(k)).exists()) {
                mFavList.remove(k);
            }
        }
        // Both adapters are rebuilt on every resume around the freshly filtered list, so the list
        // and the pages cannot drift apart.
        adapter = new FavoritViewPagerAdapter(getContext(), mFavList, imageClick, pageMapTap);
        pager.setAdapter(adapter);

        // The preview strip's click handler moves the big pager to the tapped preview.
        previewClick = new RecyclerClick() {
            @Override
            public void onClick(int pos) {

                pager.setCurrentItem(pos);
            }
        };

        previewAdapter = new PreviewFavouritePageAdapter(getContext(), mFavList, previewClick, pageMap);
        previewPager.setAdapter(previewAdapter);
        // On the first resume pos is still 0 here. The pager jump below then moves the strip
        // through the pager's onPageSelected.
        previewPager.setCurrentItem(pos);

        // Turning off clipping lets neighbouring previews draw beside the centre one. The page
        // margin and CarouselEffectTransformer give the carousel look, and an offscreen limit of 3
        // keeps three previews built on each side.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new Util.CarouselEffectTransformer(getContext())); // Set transformer

        if (!isResume) {

            pos = getArguments().getInt("pos");
            pager.setCurrentItem(pos);
        }
        isResume = true;
    }

    /**
     * Removes only the favourite mark, and the file stays on disk. If other favourites remain, the
     * entry is dropped from PrefFavourite and the list and both adapters refresh. For the last
     * one, the host switches back to the favourite grid.
     */
    public void removeFavouriteImage() {

        String deletepath = mFavList.get(pager.getCurrentItem());
        File file = new File(deletepath);

        // A path whose file has already gone is left unchanged.
        if (file.exists()) {

            if (mFavList.size() > 1) {

                new PrefFavourite().removeImagePath(getContext(), deletepath);
                mFavList.remove(pager.getCurrentItem());
                adapter.notifyDataSetChanged();
                previewAdapter.notifyDataSetChanged();
            } else {

                new PrefFavourite().removeImagePath(getContext(), deletepath);
                adapter.notifyDataSetChanged();
                previewAdapter.notifyDataSetChanged();
                fragmentChange.onFragmentChange(FragmentPosition.FAVOURITE, null);
            }

            // Asks the media scanner to rescan the file so the gallery sees the change.
            new MyMediaScannerConnectionClient(getContext(), file, "");
        }
    }

    /**
     * Sets imagePath to the shown favourite and hides it: true when both copies were written.
     * False when one could not be, or when an image of the same name (from another folder) is
     * already hidden: that one keeps its vault file.
     */
    public boolean setPrivateImage() {

        try {

            imagePath = mFavList.get(pager.getCurrentItem());
            File inputFile = new File(imagePath);
            String fullNameWithExt = inputFile.getName();
            // The extension runs from the last dot: "IMG_1.jpg" gives ".jpg", then "IMG_1.enc"
            // under /ENCRP. A name with no dot has none: "IMG_1" gives "IMG_1.enc".
            String extensionName = fullNameWithExt.lastIndexOf(".") < 0 ? "" : fullNameWithExt.substring(fullNameWithExt.lastIndexOf("."));
            String fileName = fullNameWithExt.substring(0, fullNameWithExt.length() - extensionName.length()) + ".enc";
            String encryptFile = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + fileName;
            // The encrypted location is what the tblhideimg row stores.
            FileLocation = encryptFile;
            // Encrypts to /ENCRP, then decrypts that copy into .ENCFOLDER in the app's files under the
            // original file name, both with the key from Util.sha256(). Any failure gives false.
            new File(encryptFile).getParentFile().mkdirs();
            if (new File(encryptFile).exists() || !Encryptor.encryptFile(Util.sha256(), inputFile, new File(encryptFile))) {
                return false;
            }

            File encryptedFile = new File(encryptFile);
            String folder = getContext().getFilesDir() + "/.ENCFOLDER";
            String decryptFile = folder + "/" + inputFile.getName();
            new File(folder).mkdirs();
            if (!Encryptor.decryptFile(Util.sha256(), encryptedFile, new File(decryptFile))) {
                encryptedFile.delete();
                return false;
            }
            return true;

        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Nothing is deleted until the user confirms with OK. Cancel only closes the dialog.
     */
    public void deleteImage() {

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setMessage("You want to delete?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();

                        DeleteFavouriteImage();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The file is deleted first and then removed from the MediaStore, PrefFavourite, mFavList and
     * both adapters. If it was the last favourite, the host returns to the favourite grid. A
     * failed delete changes no list and is only logged.
     */
    public void DeleteFavouriteImage() {
        String deletepath = mFavList.get(pager.getCurrentItem());
        File file = new File(deletepath);

        if (file.exists()) {

            if (file.delete()) {

                // Removing the MediaStore row keeps other gallery screens from listing a file that
                // is gone.
                Util.deleteFileFromMediaStore(getContext().getContentResolver(), file);

                if (mFavList.size() > 1) {

                    new PrefFavourite().removeImagePath(getContext(), deletepath);
                    mFavList.remove(pager.getCurrentItem());
                    adapter.notifyDataSetChanged();
                    previewAdapter.notifyDataSetChanged();
                } else {

                    new PrefFavourite().removeImagePath(getContext(), deletepath);
                    mFavList.remove(pager.getCurrentItem());
                    adapter.notifyDataSetChanged();
                    previewAdapter.notifyDataSetChanged();
                    fragmentChange.onFragmentChange(FragmentPosition.FAVOURITE, null);
                }
            } else {

                Log.e("-->", "file not Deleted :");
            }

            // A full storage scan runs in ScanStorage after the single-file rescan.
            new MyMediaScannerConnectionClient(getContext(), file, "");
            new ScanStorage().execute();
        }
    }

    /**
     * Builds a dialog with the shown file's name, path, modification time, EXIF width, height and
     * orientation, and size. If ExifInterface fails, those three values stay null and print as
     * "null".
     */
    public void showInfoImage() {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_info_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        String mPath = mFavList.get(pager.getCurrentItem());
        File mChosenFile = new File(mPath);

        ExifInterface exif = null;
        String orientation = null;
        String Imagewidth = null;
        String ImageLength = null;

        try {
            exif = new ExifInterface(String.valueOf(mChosenFile));
            orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            ImageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            Imagewidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            exif.getAttribute(ExifInterface.TAG_FILE_SOURCE);


        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView txtpath = dialog.findViewById(R.id.txtpath);
        TextView txtdatetime = dialog.findViewById(R.id.txtdatetime);
        TextView txtmp = dialog.findViewById(R.id.txtmp);
        TextView btnok = dialog.findViewById(R.id.btnok_info);

        // lastModified is in milliseconds and is passed as a string to Util.convertDate.
        txtpath.setText("\nName: " + mChosenFile.getName() + "\n\nPath: " + mPath + "\n\nDateTime: " + Util.convertDate(String.valueOf(mChosenFile.lastModified())) + "\n");

        DecimalFormat dec = new DecimalFormat("0.00");
        // Sizes are whole units from integer division. Example: 3,500,000 bytes gives 3417 KB.
        // That is not below 1024, so the MB figure, 3,500,000 / 1048576 = 3, is shown as "3.00
        // MB". A 200,000-byte file gives "195.00 KB".
        long file_size = mChosenFile.length() / 1024; // Size in KB
        long file_size2 = mChosenFile.length() / 1048576;
        txtmp.setText("Resolution: " + Imagewidth + "*" + ImageLength + "\n\nSize: " + (file_size < 1024 ? dec.format(file_size).concat(" KB") : dec.format(file_size2).concat(" MB")) + "\n\nOrientation: " + orientation);

        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The dialog spans the screen width and is only as tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Advances the pager every 2500 ms on the main thread.
     */
    private void slideShow() {
        // A slideshow already running stops first, so that only one goes on.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
        handler = new Handler();
        Update = new Runnable() {

            public void run() {
                // Example with 3 favourites. From item 2, currentPage becomes 3 and ViewPager
                // stays on the last page. The next run finds currentPage equal to the size and
                // wraps to 0.
                if (currentPage == mFavList.size()) {
                    currentPage = 0;
                } else {
                    currentPage = pager.getCurrentItem();
                    currentPage++;
                    Log.e("...", "pos" + currentPage);
                }
                pager.setCurrentItem(currentPage, true);
                // Reschedules itself on each run, so the show goes on until Update is removed from
                // handler, when it starts again or the viewer is left.
                handler.postDelayed(Update, 2500);
            }
        };

        handler.postDelayed(Update, 2500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running slideshow stops when the viewer is left.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
    }

    /**
     * The cast throws ClassCastException if the activity does not implement OnFragmentChange.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {

            fragmentChange = (OnFragmentChange) context;
        }
    }

    /**
     * Moves the shown favourite into the vault. A spinner shows while setPrivateImage and the
     * database insert run on a worker thread. Deleting the original, updating the list and
     * scanning run back on the main thread.
     */
    class FavSavePrivateImage extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialogHide;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is dismissed in onPostExecute whether or not hiding succeeded.
            progressDialogHide = new ProgressDialog(getContext());
            progressDialogHide.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogHide.setMessage("save private_icon");
            progressDialogHide.show();
        }

        @Override
        @SuppressLint("NewApi")
        protected String doInBackground(String... strings) {

            // Runs on the AsyncTask worker thread. The database row is written, and the original
            // later deleted, only when setPrivateImage succeeded; imagePath is the favourite it hid
            // (the pager may have moved on since).
            boolean hidden = setPrivateImage();

            filePath = new File(imagePath);
            if (hidden) {
                databaseHelper.insertHideImg(imagePath, FileLocation);
            }

            return hidden ? imagePath : null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);

            // The list update and scans wait 1000 ms on a new main-thread Handler before they run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The favourite is dropped only if it was hidden and the original file is
                    // deleted. The media scans and dismissing the dialog happen in every case.
                    if (s != null && filePath.delete()) {

                        Util.deleteFileFromMediaStore(getContext().getContentResolver(), filePath);

                        if (mFavList.size() > 1) {

                            new PrefFavourite().removeImagePath(getContext(), imagePath);
                            mFavList.remove(pager.getCurrentItem());
                            adapter.notifyDataSetChanged();
                            previewAdapter.notifyDataSetChanged();
                        } else {

                            new PrefFavourite().removeImagePath(getContext(), imagePath);
                            mFavList.remove(pager.getCurrentItem());
                            adapter.notifyDataSetChanged();
                            previewAdapter.notifyDataSetChanged();
                            fragmentChange.onFragmentChange(FragmentPosition.FAVOURITE, null);
                        }
                    }

                    // The hidden file is rescanned and the whole external storage is scanned, so
                    // gallery lists drop the original.
                    new MyMediaScannerConnectionClient(getContext(), filePath, "");
                    File file = new File(Environment.getExternalStorageDirectory().toString());
                    new Util.ScanFilesAll(getContext(), file, null);
                    progressDialogHide.dismiss();

                }
            }, 1000);

        }
    }

    /**
     * Scans all of external storage after a delete while a spinner blocks the screen. The spinner
     * closes 1000 ms after the scan returns.
     */
    class ScanStorage extends AsyncTask<String, Integer, String> {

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

            // Util.ScanFilesAll is started from doInBackground, so its constructor runs off the
            // main thread.
            File file = new File(Environment.getExternalStorageDirectory().toString());
            new Util.ScanFilesAll(getContext(), file, null);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    progressDialog.dismiss();
                }
            }, 1000);
        }
    }
}
