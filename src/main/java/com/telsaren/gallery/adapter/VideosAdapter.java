/*
 * Shows one card per video folder. Each card has a carousel ViewPager of the folder's videos, the
 * folder name and count, a check mark for multi-select, and a popup menu that hides or deletes
 * every video of that folder. Selection lives in the caller's check_state map, keyed by adapter
 * position, and in the static VideoFragment.countSelectedVid counter, and each toggle updates
 * static views of MainPhotoVideoFragment and MainActivity. Hide and delete run as AsyncTasks:
 * onPreExecute swaps in a copy of the path list, doInBackground removes files and rescans storage,
 * and onPostExecute waits one second, then rebinds and detaches and reattaches the fragment tagged
 * "MainPhotoVideoFragment".
 */
package com.telsaren.gallery.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.fragment.PrivateFragment;
import com.telsaren.gallery.fragment.VideoFragment;
import com.telsaren.gallery.methods.SelectClick;
import com.telsaren.gallery.model.Model_Videos;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.MyMediaScannerConnectionClient;
import com.telsaren.gallery.utility.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.Holder> {

    Context context;
    ArrayList<Model_Videos> al_menu;
    SelectClick selectClick;

    /**
     * Selection per adapter position, shared with the caller. Every bound position ends up with an
     * entry, because onBindViewHolder writes false for any position that has no true entry.
     */
    Map<Integer, Boolean> check_state;
    FragmentManager fragManager;

    /**
     * Created again on each bind, so PrivateVideo uses the helper from the most recent bind.
     */
    DatabaseHelper databaseHelper;

    /**
     * The context must be an AppCompatActivity, or the fragment manager cast throws
     * ClassCastException. The receiver registered here stays live until myOnDestroy is called.
     */
    public VideosAdapter(Context context, ArrayList<Model_Videos> al_menu, SelectClick selectClick, Map<Integer, Boolean> check_state) {
        this.context = context;
        this.al_menu = al_menu;
        this.selectClick = selectClick;
        this.check_state = check_state;
        context.registerReceiver(bReceiverLongPress, new IntentFilter("BackManageExit"));
        fragManager = ((AppCompatActivity) context).getSupportFragmentManager();
    }


    @NonNull
    @Override
    public VideosAdapter.Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_photos, viewGroup, false);
        return new VideosAdapter.Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        // Each bind builds a new VideoPageAdapter over the folder's own path list, so a change to
        // that list shows up on the next bind.
        databaseHelper = new DatabaseHelper(context);
        VideoPageAdapter adapter = new VideoPageAdapter(context, al_menu.get(position).getAll_videopath(), position);
        holder.viewPager.setAdapter(adapter);
        // Opens on the third page. For a folder of two videos, ViewPager clamps this to index 1.
        holder.viewPager.setCurrentItem(2);
        // With children left unclipped and a page margin, neighbouring pages show beside the
        // current one. The offscreen limit of 3 keeps up to three pages on each side built, so the
        // transformer can scale them.
        holder.viewPager.setClipChildren(false);
        holder.viewPager.setPageMargin(context.getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        holder.viewPager.setOffscreenPageLimit(3);
        holder.viewPager.setPageTransformer(false, new CarouselEffectTransformer(context));

        // A failure in the name or count only prints the trace, and the listeners below are still
        // set.
        try {
            holder.txtFolderName.setText(al_menu.get(position).getStr_foldername());

            int videoCount = al_menu.get(position).getAll_videopath().size();
            holder.txtFolderSize.setText(videoCount + " VIDEOS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.checkFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder's current position rather than the captured one, so the toggle
                // still hits the right entry after items move. A missing key counts as unselected.
                if (check_state.containsKey(holder.getAdapterPosition()) && check_state.get(holder.getAdapterPosition())) {
                    holder.checkFolder.setImageResource(R.drawable.ic_unchecked);
                    holder.mainLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
                    check_state.put(holder.getAdapterPosition(), false);
                    // The static counter is shared across the screen. When it drops to 0, the
                    // title returns to "Gallery" and the folder action buttons hide.
                    VideoFragment.countSelectedVid--;
                    selectClick.onClick(holder.getAdapterPosition(), false);
                    MainPhotoVideoFragment.textViewTitleMain.setText(VideoFragment.countSelectedVid + " Selected");

                    if (VideoFragment.countSelectedVid == 0) {
                        MainPhotoVideoFragment.textViewTitleMain.setText("Gallery");
                        MainPhotoVideoFragment.mPrivateFolderVideo.setVisibility(View.GONE);
                        MainPhotoVideoFragment.mDeleteFolderVideo.setVisibility(View.GONE);
                    }
                } else {
                    // Selecting writes true, bumps the shared counter, and shows the title count
                    // and the hide and delete folder buttons.
                    check_state.put(holder.getAdapterPosition(), true);
                    VideoFragment.countSelectedVid++;
                    selectClick.onClick(holder.getAdapterPosition(), true);
                    MainPhotoVideoFragment.textViewTitleMain.setText(VideoFragment.countSelectedVid + " Selected");
                    MainActivity.layoutSelectFolder.setVisibility(View.VISIBLE);

                    MainPhotoVideoFragment.mPrivateFolderVideo.setVisibility(View.VISIBLE);
                    MainPhotoVideoFragment.mDeleteFolderVideo.setVisibility(View.VISIBLE);

                    holder.checkFolder.setImageResource(R.drawable.check_mark);
                    holder.mainLayout.setBackgroundColor(Color.parseColor("#FFD4DAE1"));
                }
            }
        });

        // Holders are recycled, so the look is rebuilt from the map. For example, a holder that
        // showed checked position 2 and is reused for position 5 is reset to unchecked unless key
        // 5 is true.
        if (check_state.containsKey(position) && check_state.get(position)) {
            holder.mainLayout.setSelected(true);
            check_state.put(position, true);
            holder.checkFolder.setImageResource(R.drawable.check_mark);
            holder.mainLayout.setBackgroundColor(Color.parseColor("#FFD4DAE1"));
        } else {
            holder.mainLayout.setSelected(false);
            check_state.put(position, false);
            holder.checkFolder.setImageResource(R.drawable.ic_unchecked);
            holder.mainLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }


        holder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.inflate(R.menu.main_option_menu_video);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.mopt_private_video:
                                // A null securityPwd means no password is set. OK then adds
                                // PrivateFragment on top in layout_container and hides the fab,
                                // and no video is moved.
                                if (MainPhotoVideoFragment.securityPwd != null) {
                                    new MultipleSavePrivateVideo(holder.getAdapterPosition()).execute();
                                } else {
                                    final AlertDialog alertDialog1 = new AlertDialog.Builder(context).create();
                                    alertDialog1.setMessage("You want to save video in private, First set Security password.");
                                    alertDialog1.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog1.dismiss();
                                            android.support.v4.app.Fragment fragment = new PrivateFragment();
                                            MainActivity.fab.setVisibility(View.GONE);
                                            android.support.v4.app.FragmentTransaction transaction = fragManager.beginTransaction();
                                            transaction.add(R.id.layout_container, fragment, "PrivateFragment");
                                            transaction.commit();
                                        }
                                    });
                                    alertDialog1.show();
                                }
                                return true;

                            // Nothing is deleted until OK is pressed. The position is read at that
                            // moment, not when the menu opened.
                            case R.id.mopt_delete_video:
                                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.setMessage("You want to delete the selected image?");
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        new MultipleDeleteVideo(holder.getAdapterPosition()).execute();
                                    }
                                });
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                                return true;

                            default:
                        }
                        // Items not handled above return false, so the menu keeps processing them.
                        return false;
                    }
                });
                popup.show();
            }
        });


    }

    @Override
    public int getItemCount() {
        return al_menu.size();
    }

    /**
     * On "BackManageExit", drops every selection and rebinds all cards. Each bind then writes
     * false for its position.
     */
    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BackManageExit")) {
                String back2back = intent.getExtras().getString("backexit");

                check_state.clear();
                notifyDataSetChanged();
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    };

    /**
     * Must run once before the context goes away. A second call makes unregisterReceiver throw
     * IllegalArgumentException.
     */
    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPress);
    }


    /**
     * Binds the views of the activity_photos layout that the adapter updates.
     */
    class Holder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        ImageView selectedFolder;
        TextView txtFolderName, txtFolderSize;
        ImageView ivMenu, checkFolder;
        LinearLayout mainLayout;

        public Holder(View v) {
            super(v);
            viewPager = v.findViewById(R.id.viewpager);
            txtFolderName = v.findViewById(R.id.txt_folder_name);
            txtFolderSize = v.findViewById(R.id.txt_folder_size);
            ivMenu = v.findViewById(R.id.iv_menu);
            checkFolder = v.findViewById(R.id.check_folder);
            mainLayout = v.findViewById(R.id.main_layout);
        }
    }


    /**
     * Walks from last to first so that remove(i) never shifts an index still to visit. For
     * example, with 3 paths, removing index 2 leaves 0 and 1 in place. A path whose file is
     * missing, or whose delete fails, stays in the list.
     */
    public void DeleteMultipleVideo(int position) {
        for (int i = (al_menu.get(position).getAll_videopath().size() - 1); i >= 0; i--) {
            String videoPath = al_menu.get(position).getAll_videopath().get(i);
            File filedelete = new File(videoPath);
            if (filedelete.exists()) {
                if (filedelete.delete()) {
                    Util.deleteFileFromMediaStore(context.getContentResolver(), filedelete);
                    al_menu.get(position).getAll_videopath().remove(i);
                } else {
                    Log.e("-->", "file not Deleted :");
                }
                // The media scanner is told about each file that existed, whether or not the
                // delete succeeded.
                new MyMediaScannerConnectionClient(context, filedelete, "");
            }
        }
    }


    /**
     * Copies each video into .VideoFolder in the app's own files. It records the original
     * path in the database, then removes the source. The walk runs in reverse for the same index
     * reason as DeleteMultipleVideo. A video whose copy fails, or whose name a hidden video
     * already holds (the vault finds a copy by its name), stays where it is, without a row.
     */
    public void PrivateVideo(int position) {
        for (int i = (al_menu.get(position).getAll_videopath().size() - 1); i >= 0; i--) {
            String videoPath = al_menu.get(position).getAll_videopath().get(i);
            // The hidden folder sits under getFilesDir. Calling mkdirs on each pass does nothing
            // once the folder exists.
            String nameSave = context.getFilesDir() + "/.VideoFolder/";
            File filedelete = new File(videoPath);
            File privateCopy = new File(nameSave + filedelete.getName());
            privateCopy.getParentFile().mkdirs();

            if (privateCopy.exists() || !PrivateMultipleVideoSave(filedelete, privateCopy)) {
                continue;
            }
            // The row is written only after a full copy and before the source is removed. If the
            // delete then fails, the row and the copy remain while the path stays listed.
            databaseHelper.insertHideVideo(videoPath);
            if (filedelete.exists()) {
                if (filedelete.delete()) {
                    Util.deleteFileFromMediaStore(context.getContentResolver(), filedelete);
                    al_menu.get(position).getAll_videopath().remove(i);
                } else {
                    Log.e("-->", "file not Deleted :");
                }
                new MyMediaScannerConnectionClient(context, filedelete, "");
            }
        }
    }


    /**
     * Copies src to dst in 1024-byte chunks. For example, a 3000-byte file is written as 1024,
     * 1024 and 952 bytes. Returns false when the copy failed; the failure is printed and the
     * part written is removed.
     */
    public boolean PrivateMultipleVideoSave(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            // Transfer bytes from in to out
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. Each pass writes only the
                // len bytes just read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // Both streams are closed in finally, also after a read or write error.
                out.close();
                in.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only through a catch, because a finished copy has already returned true.
        dst.delete();
        return false;
    }


    /**
     * Deletes every video of the folder at pos off the main thread, behind a spinner dialog.
     */
    class MultipleDeleteVideo extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        int pos;

        public MultipleDeleteVideo(int pos) {
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The card's pager keeps the list it shows until the rebuild; the work empties a copy.
            al_menu.get(pos).setAll_videopath(new ArrayList<>(al_menu.get(pos).getAll_videopath()));
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the background thread. It rescans the external storage root after the
            // deletes so the video lists are refreshed.
            DeleteMultipleVideo(pos);
            File folder = new File(Environment.getExternalStorageDirectory().toString());
            new Util.ScanFilesAllVideo(context, folder, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Waits 1000 ms on the main thread before closing the dialog. Detaching and
            // reattaching the tagged fragment rebuilds its view, which reloads the folder lists.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();

                    notifyDataSetChanged();
                    android.support.v4.app.Fragment fragment = fragManager.findFragmentByTag("MainPhotoVideoFragment");
                    android.support.v4.app.FragmentTransaction ft = fragManager.beginTransaction();
                    ft.detach(fragment);
                    ft.attach(fragment);
                    ft.commit();
                }
            }, 1000);
        }
    }

    /**
     * Same flow as MultipleDeleteVideo, but moves the folder's videos into the hidden folder
     * through PrivateVideo.
     */
    class MultipleSavePrivateVideo extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        int pos;

        public MultipleSavePrivateVideo(int pos) {
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Swaps in a copy, as in MultipleDeleteVideo, so the pager keeps its own list while
            // PrivateVideo removes paths.
            al_menu.get(pos).setAll_videopath(new ArrayList<>(al_menu.get(pos).getAll_videopath()));
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            PrivateVideo(pos);
            File folder = new File(Environment.getExternalStorageDirectory().toString());
            new Util.ScanFilesAllVideo(context, folder, null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();

                    notifyDataSetChanged();
                    Fragment fragment = fragManager.findFragmentByTag("MainPhotoVideoFragment");
                    android.support.v4.app.FragmentTransaction ft = fragManager.beginTransaction();
                    ft.detach(fragment);
                    ft.attach(fragment);
                    ft.commit();
                }
            }, 1000);
        }
    }


    /**
     * Scales and shifts each page by how far its centre sits from the pager's centre, so the
     * centred page is largest and drawn on top.
     */
    class CarouselEffectTransformer implements ViewPager.PageTransformer {
        private int maxTranslateOffsetX;
        private ViewPager viewPager;

        CarouselEffectTransformer(Context context) {
            // 550 dp in pixels. At density 2 this is 1100 px.
            this.maxTranslateOffsetX = dp2px(context, 550);
        }

        @Override
        public void transformPage(View view, float position) {
            // Cached on the first call. This assumes each page's parent is the ViewPager itself.
            if (viewPager == null) {
                viewPager = (ViewPager) view.getParent();
            }

            // Worked example: pager width 1000 and a page centred one width to the right, so
            // offsetX is 1000 and offsetRate is 0.38. Scale becomes 0.62, and translation is −1100
            // × 0.38 ≈ −418 px at density 2, pulling the page toward the centre.
            int leftInScreen = view.getLeft() - viewPager.getScrollX();
            int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
            int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
            float offsetRate = (float) offsetX * 0.38f / viewPager.getMeasuredWidth();
            float scaleFactor = 1 - Math.abs(offsetRate);
            // scaleFactor is 0 or less once |offsetRate| ≥ 1, about 2632 px off centre for width
            // 1000. Such pages keep their last scale and translation.
            if (scaleFactor > 0) {
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setTranslationX(-maxTranslateOffsetX * offsetRate);
            }

            // Elevation follows the scale, so the centred page, at scale 1, is drawn above its
            // neighbours.
            ViewCompat.setElevation(view, scaleFactor);
        }

        /**
         * Adds 0.5 before truncating to round to the nearest pixel. For example, 550 dp at density
         * 1.5 gives 825.5, which truncates to 825.
         */
        private int dp2px(Context context, float dipValue) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dipValue * scale + 0.5f);
        }
    }

}
