/*
 * Shows the hidden videos of one folder from MainActivity.hideVideoArrayList in a full-screen
 * pager with a carousel of previews, and the two pagers keep each other on the same index. The
 * "position" argument picks the folder. The custom action bar deletes, restores or shares the
 * video on the current page, and the options menu starts a slideshow or opens a file-info dialog.
 * Delete and restore set isFrom and start RemovePrivateVideo. Its background step changes the
 * files and the tablevideo rows, and its main-thread step then drops that index from the folder's
 * two parallel path lists. Every step looks the video up by the main pager's current index.
 */
package com.telsaren.gallery.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.PreviewPrivateVideoPageAdapter;
import com.telsaren.gallery.adapter.PrivateVideoPagerAdapter;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.Util;
import com.telsaren.gallery.widget.CustomViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PrivateVideosPagerFragment extends Fragment {
    CustomViewPager pager;
    PrivateVideoPagerAdapter adapter;
    View rootView;
    TextView textViewTitle;
    ImageView mDeleteImg, mPrivateImg, mFavImg, mShareImg;
    DatabaseHelper databaseHelper;
    /**
     * Index of the folder in MainActivity.hideVideoArrayList. Every path lookup in this fragment
     * goes through this entry.
     */
    int int_position;
    SQLiteDatabase database;
    /**
     * Set to "isDelete" or "isPrivate" just before each RemovePrivateVideo run.
     * restoreOrDeletePrivateVideo calls equals on it, so it must be set before any task starts.
     */
    String isFrom;
    Handler handler;
    Runnable Update;
    /**
     * Slideshow index, kept between runs. It equals the folder's video count only right after the
     * pager was asked to go past its last page.
     */
    int currentPage = 0;
    /**
     * Starting page from the "pos" argument, used for both pagers. It stays fixed while the user
     * pages.
     */
    int pos;
    View viewPreview, previousView;
    /**
     * Handed to the preview adapter. The preview listener reads page views from it by index to set
     * their borders.
     */
    private Map<Integer, View> pageMap = new HashMap<>();
    /**
     * The preview index selected now and the one before it, both updated together in the preview's
     * onPageSelected.
     */
    int currentPosition = 0, previousPosition = 0;
    ViewPager previewPager;
    PreviewPrivateVideoPageAdapter previewAdapter;
    RecyclerClick previewClick;

    public PrivateVideosPagerFragment() {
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
        // Clearing first leaves only this fragment's items, so the activity's entries don't show
        // beside them.
        menu.clear();
        inflater.inflate(R.menu.pvideomenu, menu);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        textViewTitle = view.findViewById(R.id.txt_title_ac);
        mDeleteImg = view.findViewById(R.id.img_delete_vp);
        mPrivateImg = view.findViewById(R.id.img_edit_vp);
        mShareImg = view.findViewById(R.id.img_share_vp);

        mPrivateImg.setImageResource(R.drawable.ic_unlocked);
        textViewTitle.setText("");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view);
        view.findViewById(R.id.layout).setVisibility(View.GONE);
        view.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        view.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pager = rootView.findViewById(R.id.vp_photos);
        previewPager = rootView.findViewById(R.id.preview_viewpager);
        mFavImg = rootView.findViewById(R.id.btn_favourite);

        mFavImg.setVisibility(View.GONE);

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A bundle is required, since without one the next line throws. A missing key reads as 0.
        Bundle bundle = this.getArguments();
        int_position = bundle.getInt("position");
        pos = bundle.getInt("pos");

        Log.e("pos", "pos" + int_position);

        // Tapping a preview moves the main pager, and that pager's listener then moves the preview
        // pager to the same index.
        previewClick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                pager.setCurrentItem(position);
            }
        };

        // Both adapters get the same folder entry, so preview pages and main pages share indices.
        previewAdapter = new PreviewPrivateVideoPageAdapter(getContext(), MainActivity.hideVideoArrayList, int_position, previewClick, pageMap);
        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(pos);
        // With clipping off and three pages kept on each side, neighbouring previews stay drawn
        // beside the centred one for the carousel transform.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new Util.CarouselEffectTransformer(getContext()));

        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete?");
                alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // restoreOrDeletePrivateVideo reads isFrom on the background thread, so it must
                        // be set before execute(). "isDelete" only drops the hidden copy and its
                        // row.
                        isFrom = "isDelete";
                        new RemovePrivateVideo().execute();
                    }
                });
                alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // Unlike delete, restoring starts at once, with no confirmation dialog.
        mPrivateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFrom = "isPrivate";
                new RemovePrivateVideo().execute();
            }
        });

        mShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePrivateVideo();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Setting a pager to the index it already shows reports no new selection, so the
                // two listeners settle after one round.
                previewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Both views are read at the fixed starting index pos, so only that preview's
                // border changes. It gets the selected border while the scroll reports pos and the
                // normal one otherwise.
                viewPreview = pageMap.get(pos);
                previousView = pageMap.get(pos);

                if (pos == position) {
                    viewPreview.setBackgroundResource(R.drawable.border_image);
                } else {
                    previousView.setBackgroundResource(R.drawable.border_image_normal);
                }

            }

            @Override
            public void onPageSelected(int position) {
                pager.setCurrentItem(position);

                // Worked example: moving from preview 2 to 3 sets previousPosition to 2 and
                // currentPosition to 3, so view 2 gets the normal border and view 3 the selected
                // one. A view not yet in pageMap is null, and the catch below only logs the
                // exception it causes.
                previousPosition = currentPosition;
                previousView = pageMap.get(previousPosition);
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

        return rootView;
    }

    /**
     * Uses the viewPreview field, which the caller sets just before. The position argument is not
     * read.
     */
    private void setSelectionBackground(int position) throws Exception {
        viewPreview.setBackgroundResource(R.drawable.border_image);
    }

    /**
     * Called after currentPosition is updated, so it skips only when the old and new indices are
     * equal. This keeps a reselected preview highlighted.
     */
    private void clearSelectionBackground(int position) {
        if (position != currentPosition)
            previousView.setBackgroundResource(R.drawable.border_image_normal);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main adapter is rebuilt on every resume and the pager jumps back to pos.
        // RemovePrivateVideo reads its page count from this adapter.
        adapter = new PrivateVideoPagerAdapter(getContext(), MainActivity.hideVideoArrayList, int_position);
        pager.setAdapter(adapter);
        pager.setCurrentItem(pos);
    }

    public void showInfoVideo() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_info_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        File imgFile = null;
        String stringDate = null;

        // The info describes the hidden copy at the main pager's current page, not the original
        // source path.
        String photoPath = MainActivity.hideVideoArrayList.get(int_position).getFolderDestnLocation().get(pager.getCurrentItem());
        imgFile = new File(photoPath);

        TextView txtPath = dialog.findViewById(R.id.txtpath);
        TextView txtDateTime = dialog.findViewById(R.id.txtdatetime);
        TextView txtMp = dialog.findViewById(R.id.txtmp);
        TextView txtOkDialog = dialog.findViewById(R.id.btnok_info);
        // stringDate is still null here. This text is replaced below by the metadata date.
        txtDateTime.setText("DateTime:" + stringDate + "\n");
        txtPath.setText("\nName:" + imgFile.getName() + "\n\nPath:" + photoPath + "\n");

        DecimalFormat df = new DecimalFormat("0.00");
        // Both sizes are truncated integers, so the two decimals always show .00. Example:
        // 1,536,000 bytes gives 1500 KB, which is not below 1024, so 1 MB and the text "1.00 MB".
        long sizeKb = imgFile.length() / 1024;
        long sizeMb = imgFile.length() / (1024 * 1024);

        String size = "";

        if (sizeKb < 1024)
            size = df.format(sizeKb).concat(" KB");
        else
            size = df.format(sizeMb).concat(" MB");

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(MainActivity.hideVideoArrayList.get(int_position).getFolderDestnLocation().get(pager.getCurrentItem()));

        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        int widthVideo, heightVideo;

        // The width, height and duration strings are parsed directly, so the video must carry
        // these metadata keys for the dialog to open.
        widthVideo = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        heightVideo = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        String dateNTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);

        txtDateTime.setText("Datetime:" + dateNTime + "\n");
        txtMp.setText("Resolution:" + widthVideo + "*" + heightVideo + "\n\nDuration:" + Util.convertMillieToHMmSs(Long.parseLong(duration)) + "\n\nSize:" + size);

        txtOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    private void PrivateVideoSlideShow() {
        // A slideshow already running is stopped first, so only one loop runs.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
        handler = new Handler();
        Update = new Runnable() {
            public void run() {
                // Advance one page every tick, wrapping back to the first page after the end
                if (currentPage == MainActivity.hideVideoArrayList.get(int_position).getFolderDestnLocation().size())
                    currentPage = 0;
                else {
                    // Worked example with 3 videos: pages go 0→1→2, then currentPage 3 leaves the
                    // pager clamped on its last page. The next tick sees 3 equal to the count and
                    // goes back to 0, so the last video stays up for two ticks. Reading the
                    // current item also lets a manual swipe change where the show continues.
                    currentPage = pager.getCurrentItem();
                    currentPage++;
                    Log.e("...", "pos" + currentPage);
                }

                pager.setCurrentItem(currentPage, true);
                // Reposting from inside run keeps the loop going until removeCallbacks is called
                // with this same Runnable.
                handler.postDelayed(Update, 2500);
            }
        };
        handler.postDelayed(Update, 2500);
    }

    public void sharePrivateVideo() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // The authority is built from the package name and must match a FileProvider declared for
        // the app. The hidden copy must lie under one of that provider's paths, or getUriForFile
        // throws.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", new File(MainActivity.hideVideoArrayList.get(int_position).getFolderDestnLocation().get(pager.getCurrentItem()))));

        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    // Restores (or just deletes) the hidden copy of the current video and removes its database row
    public void restoreOrDeletePrivateVideo() {
        databaseHelper = new DatabaseHelper(getContext());
        database = databaseHelper.getReadableDatabase();

        // Every row is read, and the match against the current video's source path in the
        // imagepath column is done in Java.
        Cursor c = database.rawQuery("SELECT * FROM tablevideo", null);

        String srcString = MainActivity.hideVideoArrayList.get(int_position).getFolderSourceLocation().get(pager.getCurrentItem());

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    try {

                        String pathOfFile = c.getString(c.getColumnIndex("imagepath"));

                        if (srcString.equals(pathOfFile)) {
                            // Hidden copies live in the ".VideoFolder" directory in the app's own
                            // files.
                            File folder = new File(getContext().getFilesDir() + "/.VideoFolder/");

                            if (folder.isDirectory()) {
                                File[] listOfFiles = folder.listFiles();
                                for (int v = 0; v < listOfFiles.length; v++) {

                                    // Hidden copies are matched to the row by file name alone. The
                                    // folder part of the source path is ignored.
                                    if (listOfFiles[v].getName().equals(new File(pathOfFile).getName())) {
                                        if (isFrom.equals("isPrivate")) {
                                            // The hidden copy is copied back to the original path
                                            // first, because it is deleted two lines below
                                            // whichever branch runs. A copy that fails throws, so
                                            // the hidden copy and its row are kept.
                                            PrivateVideoSave(listOfFiles[v], new File(pathOfFile));
                                        } else
                                            Log.e("isFrom", "----------delete----------");

                                        // Runs in both modes with the original path, after any
                                        // copy back.
                                        new MyMediaScannerConnectionClient(getContext(), new File(pathOfFile), "");
                                        listOfFiles[v].delete();
                                    }
                                }
                            }
                            // Reached only when nothing above threw. It removes every row with
                            // this source path, duplicates included.
                            database.delete("tablevideo", "imagepath=?", new String[]{srcString});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    c.moveToNext();
                }
            }
        }
        c.close();
        database.close();
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. An existing dst is overwritten. An
     * IOException reaches the caller, and both streams are still closed by the finally block.
     */
    public void PrivateVideoSave(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        // Opening dst creates or truncates it before any byte is copied.
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running slideshow stops with the screen, so it never reads a folder list rebuilt since.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.opt_pvidslideshow:
                // Slideshow mode hides the activity toolbar and the preview carousel, and the main
                // pager keeps its page.
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);
                PrivateVideoSlideShow();
                return true;

            case R.id.opt_pvidinfo:
                showInfoVideo();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs restoreOrDeletePrivateVideo off the main thread behind a spinner, then updates the
     * lists and pagers on the main thread. It reads the fragment's isFrom, pager and adapter, so
     * the view and the adapter from onResume must exist before it runs.
     */
    class RemovePrivateVideo extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialogHideVideo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogHideVideo = new ProgressDialog(getContext());
            progressDialogHideVideo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogHideVideo.setMessage("remove private_icon");
            progressDialogHideVideo.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... strings) {
            restoreOrDeletePrivateVideo();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs on the main thread one second after the background work ends, and
                    // it removes the entry at the pager's current index from both parallel lists.
                    // The background task looked up the same item by that index, so the removal
                    // has to come after it, or the task would act on the wrong video.
                    int current = pager.getCurrentItem();
                    // A video whose copy back failed keeps its hidden copy: it stays listed.
                    if (new File(MainActivity.hideVideoArrayList.get(int_position).getFolderDestnLocation().get(current)).exists()) {
                        progressDialogHideVideo.dismiss();
                        return;
                    }
                    // Off the last page first: the two pagers move each other, and neither may
                    // move while the other still counts the removed page.
                    pager.setCurrentItem(current == adapter.getCount() - 1 ? current - 1 : current, false);
                    MainActivity.hideVideoArrayList.get(int_position).getFolderSourceLocation().remove(current);
                    MainActivity.hideVideoArrayList.get(int_position).getFolderDestnLocation().remove(current);
                    adapter.notifyDataSetChanged();
                    previewAdapter.notifyDataSetChanged();
                    // The spinner stays up through the one-second delay and closes only here or at
                    // the early return above.
                    progressDialogHideVideo.dismiss();
                }
            }, 1000);
        }
    }

}
