/*
 * A full-screen viewer for one group of videos, taken from the shared MainActivity.ArrayListVideo
 * list by the "position" argument, with a main pager and a carousel preview pager kept on the same
 * page through their page listeners. Action bar icons delete, hide into private app storage or
 * share the video on screen; the options menu starts a timed slideshow, opens a metadata dialog,
 * or hands the path to a file explorer screen for copy or move. Each action on a single video
 * reads its path as the group's list at pager.getCurrentItem(), so that index must match the list.
 * Delete and hide remove the entry from the shared list and then notify both adapters, and screen
 * changes go through the OnFragmentChange host captured in onAttach.
 */
package com.telsaren.gallery.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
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
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.PreviewVideoPageAdapter;
import com.telsaren.gallery.adapter.ViewVideoPagerAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.Util;
import com.telsaren.gallery.widget.CustomViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewVideosFragment extends Fragment {
    /**
     * Delete, private and share icons come from the custom action bar view inflated in
     * onCreateView; the favourite icon comes from the fragment layout and is hidden.
     */
    ImageView mDeleteImg, mPrivateImg,mShareImg, mFavImg;

    /**
     * Main full-size pager over the group's paths; its current item is the index every action uses
     * to pick the video.
     */
    CustomViewPager pager;
    ViewVideoPagerAdapter adapter;
    DatabaseHelper databaseHelper;
    ViewPager previewPager;

    /**
     * int_position indexes the group in MainActivity.ArrayListVideo and pos is the starting page
     * inside that group, both read from the arguments.
     */
    int int_position, pos;
    /**
     * handler and Update stay null until the first slideshow starts; onDestroyView removes Update
     * only when handler is set.
     */
    Handler handler;

    /**
     * Slideshow counter kept between ticks and compared with the group size to decide when to
     * wrap.
     */
    int currentPage = 0;

    View view,view1,viewPreview;

    PreviewVideoPageAdapter previewAdapter;
    RecyclerClick previewClick;

    /**
     * currentPosition and previousPosition track the preview selection for the border highlight;
     * both start at 0 whatever the starting page is.
     */
    int currentPosition = 0;
    int previousPosition = 0;

    OnFragmentChange fragmentChange;
    /**
     * Shared with PreviewVideoPageAdapter and looked up here by page index to find the thumbnail
     * view whose border changes; a lookup for a page with no entry gives null.
     */
    private Map<Integer, View> pageMap = new HashMap<>();

    Runnable Update;

    public ViewVideosFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only menu_video
        // items show.
        menu.clear();
        inflater.inflate(R.menu.menu_video, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The photo viewer layout is reused; its vp_photos pager holds videos here.
        view = inflater.inflate(R.layout.view_photo_fragment, container, false);


        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // Inflated with no parent; setCustomView attaches it to the action bar.
        View aView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);

        TextView textview = aView.findViewById(R.id.txt_title_ac);
        textview.setText("");

        mDeleteImg = aView.findViewById(R.id.img_delete_vp);
        mPrivateImg = aView.findViewById(R.id.img_edit_vp);
        mShareImg = aView.findViewById(R.id.img_share_vp);

        mPrivateImg.setImageResource(R.drawable.ic_private);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setCustomView(aView);

        // The custom bar layout holds several sections; only the viewer section is made visible.
        aView.findViewById(R.id.layout).setVisibility(View.GONE);
        aView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        aView.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);

        databaseHelper = new DatabaseHelper(getContext());

        pager = view.findViewById(R.id.vp_photos);
        previewPager = view.findViewById(R.id.preview_viewpager);


        mFavImg = view.findViewById(R.id.btn_favourite);
        mFavImg.setVisibility(View.GONE);


        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Arguments are required here, since a null bundle fails at the first getInt; a missing
        // key reads as 0.
        Bundle b = getArguments();
        int_position = b.getInt("position");
        pos = b.getInt("pos");

        Log.e("pos", "pos" + int_position);

        // The adapter gets the group's path list, and the same list is the one deleteVideo and
        // SavePrivateVideo remove entries from.
        adapter = new ViewVideoPagerAdapter(getContext(), MainActivity.ArrayListVideo.get(int_position).getAll_videopath(), int_position);
        pager.setAdapter(adapter);
        pager.setCurrentItem(pos);


        // A tap on a thumbnail moves the main pager; the main pager's listener then moves the
        // preview, and the echo stops once both are on the same page.
        previewClick = new RecyclerClick() {
            @Override
            public void onClick(int position) {
                pager.setCurrentItem(position);
            }
        };

        // The preview adapter gets the whole list with the group index, the click callback and
        // pageMap.
        previewAdapter = new PreviewVideoPageAdapter(getContext(), MainActivity.ArrayListVideo, int_position, previewClick, pageMap);
        previewPager.setAdapter(previewAdapter);

        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(pos);

        // Unclipped children, the page margin and three offscreen pages let neighbouring
        // thumbnails show beside the centred one for the carousel transformer.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new Util.CarouselEffectTransformer(getContext()));

        mPrivateImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A null static securityPwd means no password is set; the dialog then sends the
                // user to the PRIVATE screen through the host instead of hiding the video.
                if (MainPhotoVideoFragment.securityPwd != null) {
                    new SavePrivateVideo().execute();

                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            alertDialog.dismiss();
                            fragmentChange.onFragmentChange(FragmentPosition.PRIVATE, null);


                        }
                    });
                    alertDialog.show();
                }
            }


        });

    // Delete asks for confirmation first; the progress dialog is shown before deleteVideo and
    // handed to it so it can be dismissed once the lists are updated.
    mDeleteImg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");


            final AlertDialog alertDialog = new  AlertDialog.Builder(getContext()).create();
            alertDialog.setMessage("You want to delete?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertDialog.dismiss();
                    progressDialog.show();
                    deleteVideo(progressDialog);


                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();

        }
    });

        mShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo();
            }
        });

        // Only selection is mirrored to the preview; scroll events here do nothing.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                previewPager.setCurrentItem(position);
            }


            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });



        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // On every scroll frame the thumbnail at the starting page pos is bordered as selected
            // while the scroll position equals pos, and as normal otherwise; both fields hold that
            // one view until onPageSelected reassigns them.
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
            // Selection moves the main pager and shifts the highlight. For example, going from
            // page 2 to 3 sets previousPosition to 2 and currentPosition to 3, so view1 is the
            // thumbnail at 2 and viewPreview the one at 3.
            pager.setCurrentItem(position);

            previousPosition = currentPosition;
            view1 = pageMap.get(previousPosition);

            currentPosition = position;
            viewPreview = pageMap.get(currentPosition);


            try {

                // Clearing runs after currentPosition is updated, because clearSelectionBackground
                // compares its argument with it; a missing thumbnail leaves a null field, and the
                // exception it causes is caught and printed.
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
     * Borders the view stored in viewPreview by onPageSelected, not one looked up from the
     * argument.
     */
    private void setSelectionBackground(int position) throws Exception {
        viewPreview.setBackgroundResource(R.drawable.border_image);

    }

    /**
     * Resets view1 to the normal border unless the given position is still the current one.
     */
    private void clearSelectionBackground(int position) {
        if (position != currentPosition) {
            view1.setBackgroundResource(R.drawable.border_image_normal);

        }
    }

@Override
public void onResume() {
    super.onResume();
}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running slideshow stops with the screen.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    /**
     * Called from the slideshow menu item after the toolbar and preview pager are hidden; the
     * first step comes 2500 ms after the start.
     */
    private void slideShowVideo() {
        // A slideshow already running is stopped first, so only one loop runs.
        if (handler != null) {
            handler.removeCallbacks(Update);
        }
        handler = new Handler();
        Update = new Runnable() {
            public void run() {
                // The runnable reposts itself every 2500 ms until it is removed, by a new start or
                // when the view goes (onDestroyView). At the last page, incrementing gives size,
                // which ViewPager clamps to the last index, and the next tick sees size and wraps
                // to 0. For example, with 3 videos on page 2, one tick asks for 3 (stays on 2) and
                // the next goes to 0, so the last video is shown for about 5 seconds.
                if (currentPage == MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size()) {
                    currentPage = 0;
                } else {
                    currentPage = pager.getCurrentItem();
                    currentPage++;
                    Log.e("...", "pos" + currentPage);

                }
                pager.setCurrentItem(currentPage, true);
                handler.postDelayed(Update, 2500);
            }
        };

        // Start slide show

        handler.postDelayed(Update, 2500);

    }

    /**
     * Builds a dialog with name, path, date, resolution, duration and size of the video on the
     * current page.
     */
    public void showInfoVideo() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.show_info_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        String videoPath = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(pager.getCurrentItem());
        File videoFile = new File(videoPath);


        TextView txtpath = dialog.findViewById(R.id.txtpath);
        TextView txtdate = dialog.findViewById(R.id.txtdatetime);
        TextView txtother = dialog.findViewById(R.id.txtmp);
        TextView dialogButton = dialog.findViewById(R.id.btnok_info);

        txtdate.setText("DateTime:" + null + "\n");
        txtpath.setText("\nName:" + videoFile.getName() + "\n\nPath:" + videoPath + "\n");


        DecimalFormat df = new DecimalFormat("0.00");
        // Size uses integer division, so MB is whole. For example, 3,000,000 bytes gives 2929 KB,
        // which is at least 1024, so 2 MB, shown as "2.00 MB"; 500,000 bytes gives "488.00 KB".
        long sizeKB = videoFile.length() / 1024;

        long sizeMB = sizeKB / 1024;
        String size = "";
        if (sizeKB < 1024) {
            size = df.format(sizeKB).concat(" KB");
        } else {
            size = df.format(sizeMB).concat(" MB");
        }


        // The retriever reads metadata from the same path; Integer.valueOf and Long.parseLong
        // throw NumberFormatException when a file lacks width, height or duration and
        // extractMetadata returns null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(pager.getCurrentItem()));
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);

        int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        txtdate.setText("Datetime:" + date + "\n");
        // Duration is in milliseconds and is formatted by Util.convertMillieToHMmSs.
        txtother.setText("Resolution:" + width + "*" + height + "\n\nDuration:" + Util.convertMillieToHMmSs(Long.parseLong(time)) + "\n\nSize:" + size);


        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Full width, height wrapped to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Deletes the current file from disk and from MediaStore, then removes its list entry,
     * refreshes both adapters and creates a media scanner client on the path.
     */
    public void deleteVideo(final ProgressDialog progressDialog) {

        String videoPath = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(pager.getCurrentItem());

        File media = new File(videoPath);
        // When the file is already gone, nothing happens here, including the list entry.
        if (media.exists()) {

            if (media.delete()) {

                Util.deleteFileFromMediaStore(getContext().getContentResolver(), media);

                // Both adapters are refreshed. When more than one video remains, the dialog closes
                // after a 1 s delay.
                if (MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size() > 1) {

                    // remove(int) drops the entry at the current page index, not a matching path
                    // string.
                    MainActivity.ArrayListVideo.get(int_position).getAll_videopath().remove(pager.getCurrentItem());

                    adapter.notifyDataSetChanged();
                    previewAdapter.notifyDataSetChanged();

                    MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(
                            getContext(), media, "");


                    // Posted from the click handler, so the handler binds to the main thread and
                    // the dialog closes there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    },1000);

                } else {
                    // Last video in the group: the dialog closes at once and the list is left
                    // empty.
                    progressDialog.dismiss();

                    MainActivity.ArrayListVideo.get(int_position).getAll_videopath().remove(pager.getCurrentItem());
                    adapter.notifyDataSetChanged();
                    previewAdapter.notifyDataSetChanged();

                    MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(
                            getContext(), media, "");


                }


            } else {
                Log.e("-->", "file not Deleted :");
            }

        }
    }

    /**
     * Passes the current path in a one-item list under "copyimg", with "isFrom" set to copy and
     * "isCat" to video, to the FILE_EXPLORE screen through the host.
     */
    public void copyVideo() {
        ArrayList<String> copy = new ArrayList<String>();
        copy.add(MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(pager.getCurrentItem()));

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("copyimg", copy);
        bundle.putString("isFrom", "copy");
        bundle.putString("isCat", "video");
        fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);
    }


    /**
     * Same bundle as copyVideo except "isFrom" is move.
     */
    public void moveVideo() {
        ArrayList<String> move = new ArrayList<String>();
        move.add(MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(pager.getCurrentItem()));

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("copyimg", move);
        bundle.putString("isFrom", "move");
        bundle.putString("isCat", "video");
        fragmentChange.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);

    }


    /**
     * Shares the current video through a chooser, exposing it as a content URI from FileProvider.
     */
    public void shareVideo() {

        File media = new File(MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(pager.getCurrentItem()));
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("video/*");

        // The authority is the package name plus a fixed suffix; getUriForFile throws
        // IllegalArgumentException when no provider with that authority covers the file's folder.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", media);

        share.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Hides the current video: copies it into app-private storage in the background, records the
     * original path, then deletes the original on the main thread.
     */
    class SavePrivateVideo extends AsyncTask<String, Integer, String> {

        String privateVideoPath;
        ProgressDialog progressDialogVideo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, on the main thread, before the background copy starts.
            progressDialogVideo = new ProgressDialog(getContext());
            progressDialogVideo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogVideo.setTitle("please wait.");
            progressDialogVideo.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The path is read first, so it is set even when the copy is skipped and the result is
            // null.
            privateVideoPath = MainActivity.ArrayListVideo.get(int_position).getAll_videopath().get(pager.getCurrentItem());

            // A leading dot marks the folder as hidden in directory listings. A hidden video of the
            // same name is kept (the vault finds a copy by its name), and a copy that fails leaves
            // the video where it is: the result is then null and nothing is recorded or deleted.
            String privatePath = getContext().getFilesDir() + "/.VideoFolder/" + new File(privateVideoPath).getName();
            File privateVideoFile = new File(privatePath);
            // mkdirs result is not checked; when the folder cannot be made, opening the output
            // stream throws and the copy returns false.
            privateVideoFile.getParentFile().mkdirs();

            // A copy that fails leaves no partial file behind, because PrivateVideoSave deletes
            // it.
            if (privateVideoFile.exists() || !PrivateVideoSave(new File(privateVideoPath), privateVideoFile)) {
                return null;
            }

            // The original path is recorded after the copy succeeded.
            databaseHelper.insertHideVideo(privateVideoPath);

            return privateVideoPath;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // After a 1 s delay, the original of a copied video is removed from disk and from
            // MediaStore. The list entry is dropped only when other videos remain in the group.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
            // privateVideoPath was set in doInBackground before any return, so this file always
            // names the original.
            File media = new File(privateVideoPath);
            if (result != null && media.delete()) {
                Util.deleteFileFromMediaStore(getContext().getContentResolver(), media);
                // With more than one video left, the entry at the current page is removed; with
                // one left the list is kept and the adapters are only notified.
                if (MainActivity.ArrayListVideo.get(int_position).getAll_videopath().size() > 1) {
                    MainActivity.ArrayListVideo.get(int_position).getAll_videopath().remove(pager.getCurrentItem());
                    adapter.notifyDataSetChanged();

                    previewAdapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    previewAdapter.notifyDataSetChanged();
                }
            }
            // The scanner client is created on success and on failure alike.
            MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(
                    getContext(), new File(privateVideoPath), "");


                    // Dismissed inside the delayed runnable, so the dialog stays up for at least 1
                    // s.
                    progressDialogVideo.dismiss();

                }
            }, 1000);

        }
    }

    /**
     * Copies the file in 1024-byte chunks until read returns -1 at end of stream. Returns false
     * when the copy failed; the failure is printed and the part written is removed.
     */
    public boolean PrivateVideoSave(File src, File dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);

            // Opened after the input stream; an error opening either is caught below.
            OutputStream out = new FileOutputStream(dst);

            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // Both streams are closed even when a write throws; the exception then reaches the
                // catch blocks and the partial file is deleted.
                out.close();
                in.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only from the catch blocks; a finished copy has already returned true.
        dst.delete();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.opt_videoslideshow:
                // The toolbar is a static field on MainActivity, hidden along with the preview
                // while the slideshow runs.
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);

                slideShowVideo();
                return true;

            case R.id.opt_videoinfo:
                showInfoVideo();
                return true;

            case R.id.opt_videocopy:

                copyVideo();
                return true;

            case R.id.opt_videomove:

                moveVideo();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // fragmentChange stays null when the context is not an Activity; an activity that does not
        // implement OnFragmentChange makes the cast throw ClassCastException.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
}

}
