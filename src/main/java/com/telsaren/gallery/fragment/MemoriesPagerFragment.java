/*
 * Shows the photos of one memory full-screen in a large pager, with a carousel strip of previews
 * underneath, and keeps the two in step. Both adapters are built from the path list of entry
 * int_position in ViewMemoriesFragment.memoriesArrayList. They are handed pageMapTap and pageMap,
 * which this code reads back by position to repaint page backgrounds and preview borders. The
 * action bar buttons share, delete or upload the current photo, and the options menu sets it as
 * wallpaper or "set as", runs a slideshow, removes it from the memory, or shows its details.
 * Delete and remove change the database on an AsyncTask worker thread, then drop the page from the
 * shared list on the main thread and notify both adapters. A Drive upload builds a GoogleApiClient
 * for the stored account, connects, and then onConnected finds or creates a folder before
 * uploading the page shown at that moment.
 */
package com.telsaren.gallery.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.telsaren.gallery.adapter.MemoriesPagerAdapter;
import com.telsaren.gallery.adapter.PreviewMemoryPageAdapter;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SetOnImageClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.FindorCreateFolder;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.UploadFileDrive;
import com.telsaren.gallery.utility.Util;
import com.telsaren.gallery.widget.CustomViewPager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoriesPagerFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    View view;
    View viewPreview;
    View viewTap;
    CustomViewPager pager;
    ImageView btnFavourite;
    MemoriesPagerAdapter adapter;
    OnFragmentChange fragmentChange;
    RecyclerClick previewClick;
    PreviewMemoryPageAdapter pAdapter;
    /**
     * Index into ViewMemoriesFragment.memoriesArrayList that picks the memory; every path lookup
     * in this class goes through it.
     */
    int int_position = 0;
    /**
     * Starting page for both pagers; the preview strip's scroll listener keeps comparing against
     * it.
     */
    int pos = 0;
    ViewPager previewPager;
    /**
     * Page position to view of the large pager, filled through MemoriesPagerAdapter;
     * setPageBackground and the tap callback read it.
     */
    private Map<Integer, View> pageMapTap = new HashMap<Integer, View>();
    /**
     * Page position to view of the preview strip, filled through PreviewMemoryPageAdapter; the
     * preview listener reads it to swap borders.
     */
    private Map<Integer, View> pageMap = new HashMap<Integer, View>();
    /**
     * True while the toolbar and strip are shown, with pages painted white; false after a tap
     * hides them, with pages painted black.
     */
    boolean isTapImage = true;
    /**
     * currentPosition and previousPosition track the preview selection, so that the old border can
     * be cleared when a new one is set.
     */
    int currentPosition = 0;
    /**
     * These three fields drive the scroll logic of the large pager: the settled page, the page it
     * is heading to, and the last scroll state.
     */
    int mCurrentSelectedScreen = 0;
    int mNextSelectedScreen = 0;
    int mCurrentPagerState = ViewPager.SCROLL_STATE_IDLE;
    View view1;
    int previousPosition = 0;
    boolean isPreviewFirst = false;
    ImageView mDeleteImg, mUploadDrive, mShareImg;
    TextView textViewTitle;
    RelativeLayout layoutPreviewImg;
    Handler handler;
    /**
     * Slideshow counter; being static, it is shared by every instance of this fragment.
     */
    private static int currentPage;
    Runnable Update;
    SQLiteDatabase database;
    DatabaseHelper databaseHelper;
    PrefFavourite favourite;
    List<String> mList;
    SetOnImageClick imageClick;
    /**
     * Request code for a Google Play services resolution started in onConnectionFailed.
     */
    private static final int REQ_CONNECT = 212;
    /**
     * Request code for the account picker started by signIn.
     */
    private static final int REQ_ACCPICK = 121;
    private GoogleApiClient mGAC;
    /**
     * Drive folder set in onConnected; uploadGoogleDriveImage uploads into it.
     */
    private DriveId Folderid = null;
    ProgressDialog pdDriveUpload;

    /**
     * Asks to take part in the options menu, so that onCreateOptionsMenu is called for this
     * fragment.
     */
    public MemoriesPagerFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items put there by the activity or an earlier screen, so only this viewer's menu
        // is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_memories_pager, menu);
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
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // This local view shadows the field view, so the fragment's own layout is reached below as
        // this.view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        textViewTitle = view.findViewById(R.id.txt_title_ac);
        textViewTitle.setText("");
        mDeleteImg = view.findViewById(R.id.img_delete_vp);
        mUploadDrive = view.findViewById(R.id.img_edit_vp);
        mShareImg = view.findViewById(R.id.img_share_vp);
        mUploadDrive.setImageResource(R.drawable.ic_cloud);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view);
        // The custom action bar layout has sections for several screens; only the viewer section
        // is left visible.
        View view1 = view.findViewById(R.id.layout);
        view1.setVisibility(View.GONE);
        View view2 = view.findViewById(R.id.layout_multiselect_img);
        view2.setVisibility(View.GONE);
        View view3 = view.findViewById(R.id.layout_vp_actionbar);
        view3.setVisibility(View.VISIBLE);
        pager = this.view.findViewById(R.id.vp_photos);
        previewPager = this.view.findViewById(R.id.preview_viewpager);
        btnFavourite = this.view.findViewById(R.id.btn_favourite);
        layoutPreviewImg = this.view.findViewById(R.id.layout_preview_viewpager);
        btnFavourite.setVisibility(View.GONE);
        // Hides the status bar for the whole activity window, not just this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // With a stored account, this builds the Drive client, and signIn then rebuilds it without
        // opening a picker. No connection starts until the upload button is tapped. Without an
        // account, signIn opens the account picker when online, and shows a toast when offline.
        if (initConnectionDrive()) {
            signIn();
        }
        // Bundle.getInt returns 0 for a missing key, so an absent key opens the first memory at
        // its first page.
        Bundle extras = getArguments();
        int_position = extras.getInt("int_position");
        pos = extras.getInt("position");
        databaseHelper = new DatabaseHelper(getContext());
        favourite = new PrefFavourite();
        // The favourite paths are read once here; DeleteMultipleImage uses this snapshot to remove
        // a deleted photo from the favourites.
        mList = favourite.getPath(getContext());
        // The large pager's adapter receives this callback. click true hides the toolbar and strip
        // and paints the current page black; false shows them again on white. isTapImage keeps the
        // mode so that setPageBackground paints pages reached later the same way.
        imageClick = new SetOnImageClick() {
            @Override
            public void onImgClick(boolean click) {
                viewTap = pageMapTap.get(pager.getCurrentItem());
                if (click) {
                    MainActivity.toolbar.setVisibility(View.GONE);
                    layoutPreviewImg.setVisibility(View.GONE);
                    btnFavourite.setVisibility(View.GONE);
                    viewTap.setBackgroundColor(Color.BLACK);
                    btnFavourite.setVisibility(View.GONE);
                    isTapImage = false;
                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    layoutPreviewImg.setVisibility(View.VISIBLE);
                    btnFavourite.setVisibility(View.VISIBLE);
                    viewTap.setBackgroundColor(Color.WHITE);
                    btnFavourite.setVisibility(View.GONE);
                    isTapImage = true;
                }
            }
        };

        // A tap on a preview moves the large pager; the large pager's onPageSelected then moves
        // the strip to match.
        previewClick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                pager.setCurrentItem(position);
            }
        };
        // Both adapters read the same memory's paths, so a page removed from that list later
        // disappears from both once they are notified.
        pAdapter = new PreviewMemoryPageAdapter(getContext(), ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath(), int_position, previewClick, pageMap);
        previewPager.setAdapter(pAdapter);
        previewPager.setCurrentItem(pos);
        // Turning off child clipping, setting a page margin and keeping three offscreen pages lets
        // neighbouring previews draw beside the current one for the carousel transformer.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new Util.CarouselEffectTransformer(getContext()));
        adapter = new MemoriesPagerAdapter(getContext(), ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath(), int_position, imageClick, pageMapTap);
        pager.setAdapter(adapter);
        // Both pagers start on pos. The listeners are added only afterwards, so
        // mCurrentSelectedScreen stays 0 until the first real page change.
        pager.setCurrentItem(pos);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the pager settles after a fling, its target is already fixed, so a new
                // target is picked only while dragging. position is the left visible page and
                // positionOffset its offset (0 to 1): under 0.5 it targets position + 1, else position.
                // The background is repainted only when the target changes, not on every scroll
                // frame.
                if (mCurrentPagerState != ViewPager.SCROLL_STATE_SETTLING) {
                    // Both branches run the same steps, so matching mCurrentSelectedScreen does
                    // not change the result. For example, dragging at position 2 with offset 0.3
                    // targets page 3 and repaints it; at offset 0.7 it targets page 2.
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
            }

            @Override
            public void onPageSelected(int position) {
                // Records the settled page as both current and next target, then moves the strip.
                // The strip's listener sets this pager back to the same item, which ViewPager
                // treats as no change, so the two listeners do not loop.
                setPageBackground(position);
                try {
                    mCurrentSelectedScreen = position;
                    mNextSelectedScreen = position;
                    previewPager.setCurrentItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only SETTLING matters to onPageScrolled; dragging and idle both allow a new
                // target.
                mCurrentPagerState = state;
            }
        });
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    // This uses the starting page pos, not the scrolled position. That preview
                    // gets the selected border while position equals pos and the normal border
                    // otherwise; viewPreview and view1 point at the same view here.
                    viewPreview = pageMap.get(pos);
                    MemoriesPagerFragment.this.view1 = pageMap.get(pos);
                    if (pos == position) {
                        viewPreview.setBackgroundResource(R.drawable.border_image);
                    } else {
                        MemoriesPagerFragment.this.view1.setBackgroundResource(R.drawable.border_image_normal);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the large pager, then swaps the borders. For example, going from 1 to 2
                // sets previousPosition 1 and currentPosition 2, so preview 1 gets
                // border_image_normal and preview 2 gets border_image.
                pager.setCurrentItem(position);
                isPreviewFirst = true;
                previousPosition = currentPosition;
                MemoriesPagerFragment.this.view1 = pageMap.get(previousPosition);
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
                // The content URI comes from FileProvider, and its authority, the package name
                // plus the suffix, must match a provider declared for the app or getUriForFile
                // throws.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", new File(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(
                        pager.getCurrentItem()))));
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
        mUploadDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline it only shows a toast. With an existing client, it rebuilds the
                // client and connects, and onConnected then uploads. With no client, signIn runs,
                // and the picker result leads to a connect.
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
        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until OK is pressed; OK starts DeleteOriginal for the page
                // shown when it begins.
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete image?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        new DeleteOriginal().execute();

                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        return this.view;
    }

    /**
     * position is ignored: this paints whatever viewPreview points at, so the caller must set
     * viewPreview first.
     */
    private void setSelectionBackground(int position) throws Exception {
        viewPreview.setBackgroundResource(R.drawable.border_image);
    }

    /**
     * The caller must set view1 and currentPosition first; when the old and new positions are
     * equal, the border is left in place.
     */
    private void clearSelectionBackground(int position) {
        if (position != currentPosition) {
            view1.setBackgroundResource(R.drawable.border_image_normal);
        }

    }

    /**
     * Paints a large-pager page to match the current tap mode. A position with no stored view
     * gives null, and the resulting exception is caught and printed.
     */
    private void setPageBackground(int position) {
        try {
            viewTap = pageMapTap.get(position);
            if (isTapImage)
                viewTap.setBackgroundColor(Color.WHITE);
            else
                viewTap.setBackgroundColor(Color.BLACK);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentChange, or this cast throws
        // ClassCastException.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.opt_mem_set_wallpaper:
                // The file is decoded at full resolution for the wallpaper.
                Bitmap bitmap = BitmapFactory.decodeFile(ViewMemoriesFragment.memoriesArrayList.get(
                        int_position).getMemoriesPath().get(pager.getCurrentItem()));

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
            case R.id.opt_mem_set_pic:
                // ACTION_ATTACH_DATA offers the photo to apps that can use it, for example as a
                // contact picture. The read grant lets the chosen app open the content URI.
                File imagePath = new File(ViewMemoriesFragment.memoriesArrayList.get(
                        int_position)
                        .getMemoriesPath().get(pager.getCurrentItem()));

                Uri imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", imagePath);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;
            case R.id.opt_mem_slideshow:
                // The toolbar and strip are hidden before the timer starts, so the show runs
                // full-screen.
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);
                slideShow();
                return true;
            case R.id.opt_mem_remove:
                new RemoveFromMemories().execute();
                return true;
            case R.id.opt_mem_info:
                showInfoImage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the AsyncTask worker thread and deletes this memory's rows of the photo on the given
     * page. It returns whether it did; the caller then drops the page on the main thread.
     */
    public boolean RemovePhotosFromMemories(int page) {
        boolean removed = false;
        databaseHelper = new DatabaseHelper(getContext());
        database = databaseHelper.getReadableDatabase();
        // Every row is read and matched here in Java; the page index is resolved against the
        // shared list at call time. For example, rows ("Trip", /a.jpg) and ("Home", /a.jpg) with
        // memory "Trip" delete only the first one.
        Cursor cursor = database.rawQuery("SELECT * FROM " + "tblmemoriesimg", null);
        String selectedImg = ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(page);
        // An empty table leaves removed false, so onPostExecute keeps the page.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        String mName = cursor.getString(cursor.getColumnIndex("mname"));
                        String mPath = cursor.getString(cursor.getColumnIndex("mpath"));
                        // The first row of this memory with this path deletes its rows (other
                        // memories keep the photo).
                        if (selectedImg.equals(mPath) && ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesName().equals(mName)) {
                            database.delete("tblmemoriesimg", "mname=? AND mpath=?", new String[]{mName, mPath});
                            removed = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        database.close();
        return removed;
    }

    /**
     * Runs on the AsyncTask worker thread and deletes the photo on the given page. It returns
     * whether the file was deleted; the caller then drops the page on the main thread.
     */
    public boolean DeleteMultipleImage(int page) {
        // The file is deleted inside the row loop, so with an empty table nothing is deleted and
        // it returns false. After the first row deletes the file, f.exists() is false for the
        // rest, so the delete runs at most once.
        boolean removed = false;
        databaseHelper = new DatabaseHelper(getContext());
        database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + "tblmemoriesimg", null);
        String selectedImg = ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(page);
        File f = new File(selectedImg);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        String mName = cursor.getString(cursor.getColumnIndex("mname"));
                        String mPath = cursor.getString(cursor.getColumnIndex("mpath"));
                        if (f.exists()) {
                            // After a successful delete, the order is: MediaStore entry, favourites,
                            // then the database row. If the delete fails, none of these change.
                            boolean deleted = f.delete();
                            if (deleted) {
                                Util.deleteFileFromMediaStore(getContext().getContentResolver(), f);
                                removed = true;
                                if (mList != null) {
                                    if (mList.size() != 0) {
                                        for (String favPath : mList) {
                                            // Each favourite entry equal to the photo's path is
                                            // removed from the stored favourites.
                                            if (favPath.equals(selectedImg)) {
                                                PrefFavourite favourite = new PrefFavourite();
                                                favourite.removeImagePath(getContext(), selectedImg);
                                            }
                                        }

                                    }
                                }
                                // This deletes every row with this path, in all memories, because
                                // the file itself is gone.
                                database.delete("tblmemoriesimg", "mpath=?", new String[]{selectedImg});
                            } else {
                                Log.e("-->", "file not Deleted :");
                            }
                            // The media scanner is told about the path whether or not the delete
                            // succeeded.
                            new MyMediaScannerConnectionClient(getContext(), f, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        database.close();
        return removed;
    }

    public void showInfoImage() {
        final Dialog dialog = new Dialog(getContext());
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_info_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Reads from the page shown when the menu item is chosen.
        File file = new File(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(pager.getCurrentItem()));
        String Orientation = null;
        String ImageLength = null;
        String ImageWidth = null;
        String Make = null;

        // If the EXIF read fails or a tag is absent, the value stays null and the dialog shows the
        // text "null".
        try {
            ExifInterface exif = new ExifInterface(String.valueOf(file));
            Orientation = exif.getAttribute("Orientation");
            ImageLength = exif.getAttribute("ImageLength");
            ImageWidth = exif.getAttribute("ImageWidth");
            Make = exif.getAttribute("FileSource");
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView path = dialog.findViewById(R.id.txtpath);
        TextView datetime = dialog.findViewById(R.id.txtdatetime);
        TextView mp = dialog.findViewById(R.id.txtmp);
        TextView btnok = dialog.findViewById(R.id.btnok_info);
        String name = file.getName();
        String filePath = file.getAbsolutePath();
        // File.lastModified gives milliseconds since the epoch, or 0 for a missing file;
        // Util.convertDate formats it.
        String fileFinalLastModified = String.valueOf(file.lastModified());
        path.setText("\n" + "Name: " + name + "\n"
                + "\n" + "Path: " + filePath + "\n"
                + "\n" + "DateTime: " + Util.convertDate(fileFinalLastModified) +
                "\n");

        mp.setText("Resolution: " + ImageWidth + "*" + ImageLength + "\n"
                + "\n" + "Size: " + calculateSize(file.length()) + "\n"
                + "\n" + "Orientation: " + Orientation);

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * Integer division happens before formatting, so the decimals are always .00. For example,
     * 800000 bytes gives 781 and "781.00 KB"; 1500000 bytes gives 1464 KB, which is at least 1024,
     * so 1 MB and "1.00 MB". Under 1024 bytes it gives "0.00 KB".
     */
    private String calculateSize(long length) {
        String size;
        DecimalFormat precision = new DecimalFormat("0.00");
        long toKb = length / 1024;
        long toMb = length / 1048576;
        if (toKb < 1024) {
            size = precision.format(toKb);
            size = size.concat(" KB");
        } else {
            size = precision.format(toMb);
            size = size.concat(" MB");
        }
        return size;
    }

    /**
     * Removes the current photo from this memory only, keeping the file. The dialog, the work and
     * the list update run in the usual AsyncTask order of pre, background and post.
     */
    class RemoveFromMemories extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        // The page is read on the main thread before the work starts.
        int page;
        boolean removed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
            page = pager.getCurrentItem();
        }

        @Override
        protected String doInBackground(String... params) {
            // This runs on the worker thread, so only the database is touched; the shared list
            // waits for onPostExecute.
            removed = RemovePhotosFromMemories(page);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The page leaves the shared list here, on the main thread, and the adapters are told
            // at once. The dialog stays for 1000 ms more.
            if (removed) {
                // remove(int) drops by index, which is the page captured in onPreExecute.
                ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().remove(page);
            }
            adapter.notifyDataSetChanged();
            pAdapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A viewer left during the delay has no context for the message.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "remove successfully.", Toast.LENGTH_SHORT).show();
                    // With its memory's last photo gone, the viewer has nothing to show or act on.
                    if (ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().isEmpty()) {
                        getActivity().onBackPressed();
                    }
                }
            }, 1000);

        }
    }

    /**
     * Deletes the current photo's file, its MediaStore entry, its favourite entries and its rows
     * in every memory.
     */
    class DeleteOriginal extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        // The page is read on the main thread before the work starts.
        int page;
        boolean deleted;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
            page = pager.getCurrentItem();
        }

        @Override
        protected String doInBackground(String... params) {
            deleted = DeleteMultipleImage(page);
            File storageRoot = new File(Environment.getExternalStorageDirectory().toString());
            // After the delete, the whole external storage root is scanned again on this worker
            // thread.
            new Util.ScanFilesAll(getContext(), storageRoot, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // As in RemoveFromMemories, the page leaves the list on the main thread, with the
            // adapters told at once.
            if (deleted) {
                // The page is dropped only when the file was deleted; otherwise the adapters are
                // still notified and the page stays.
                ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().remove(page);
            }
            adapter.notifyDataSetChanged();
            pAdapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // As in RemoveFromMemories, a viewer left with no photo closes.
                    if (isAdded() && ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().isEmpty()) {
                        getActivity().onBackPressed();
                    }
                }
            }, 1000);
        }
    }

    /**
     * For example, with 3 photos on page 2, currentPage becomes 3; ViewPager clamps 3 to the last
     * page, 2. On the next tick currentPage equals the size 3, so it wraps to 0. The last photo
     * therefore stays for about two intervals.
     */
    private void slideShow() {
        // A show already running is stopped first, so only one steps the pager.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
        handler = new Handler();
        Update = new Runnable() {
            public void run() {
                if (currentPage == ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().size()) {
                    currentPage = 0;
                } else {
                    currentPage = pager.getCurrentItem();
                    currentPage++;
                }
                pager.setCurrentItem(currentPage, true);
                // This re-posts itself every 2500 ms, so the show keeps running until onPause
                // removes this callback from handler; onResume posts it again.
                handler.postDelayed(Update, 2500);
            }
        };
        handler.postDelayed(Update, 2500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The Drive client is dropped from its connection when the screen pauses; the next upload
        // tap connects again.
        if (mGAC != null && mGAC.isConnected()) {
            mGAC.disconnect();
        }
        // The slideshow re-posts itself, so it is stopped here, or it outlives the screen.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A slideshow that onPause stopped goes on.
        if (handler != null) {
            // handler is set only once a slideshow has been started, so resuming a screen that
            // never ran one posts nothing.
            handler.postDelayed(Update, 2500);
        }
    }

    //google drive
    private synchronized boolean initConnectionDrive() {
        if (PrefFavourite.getmUsername(getContext()) != null) {
            if (PrefFavourite.getmUsername(getContext()).length() != 0) {
                try {
                    mGAC = new GoogleApiClient.Builder(getContext())
                            .addApi(Drive.API)
                            .addScope(Drive.SCOPE_FILE)
                            .addScope(Drive.SCOPE_APPFOLDER)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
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
                            })
                            .setAccountName(PrefFavourite.getmUsername(getContext()))
                            .build();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * The picker opens only when initConnectionDrive cannot build a client. It lists Google
     * accounts only, and the true argument asks the picker to prompt even when there is a single
     * account.
     */
    public void signIn() {
        if (Util.isOnline(getContext())) {
            if (!initConnectionDrive()) {
                Intent intent = AccountPicker.newChooseAccountIntent(
                        null,
                        null,
                        new String[]{"com.google"},
                        true,
                        null,
                        null,
                        null,
                        null);
                startActivityForResult(intent, REQ_ACCPICK);
            }
        } else {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQ_ACCPICK stores the chosen name, if any, then builds and connects. A cancelled picker
        // gives no name, so the stored one is kept and the build may fail. REQ_CONNECT connects
        // again only after a successful resolution.
        switch (requestCode) {
            case REQ_ACCPICK:
                if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    String login = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    PrefFavourite.storeUsername(getContext(), login);
                }
                if (initConnectionDrive() && mGAC != null) {
                    mGAC.connect();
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
        new FindorCreateFolder(mGAC, new FindorCreateFolder.Callback() {
            @Override
            public void onSuccess(DriveId id) {
                if (id != null) {
                    Folderid = id;
                    uploadGoogleDriveImage();
                }
            }
        }).execute();
    }

    public void uploadGoogleDriveImage() {
        // The page is read when the folder lookup finishes, so a swipe during the lookup uploads
        // the page shown at that time.
        File file = new File(ViewMemoriesFragment.memoriesArrayList.get(int_position).getMemoriesPath().get(pager.getCurrentItem()));
        new UploadFileDrive(mGAC, getContext(), Folderid, file,
                new UploadFileDrive.Callback() {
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
                    public void onUploadComplete(final boolean isSuccess) {
                        // The dialog stays 1000 ms after completion, then closes, and a toast
                        // reports success or failure.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pdDriveUpload.dismiss();
                                if (isSuccess) {
                                    //file uploaded
                                    Toast.makeText(getContext(), "Successfully Save in Google Drive", Toast.LENGTH_SHORT).show();
                                } else {
                                    //if file not upload
                                    Toast.makeText(getContext(), "Please try again... ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 1000);
                    }
                }).execute();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
