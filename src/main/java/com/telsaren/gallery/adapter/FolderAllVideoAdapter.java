/*
 * Shows a folder's videos as a grid of thumbnails with duration labels and lets the user select
 * several of them. A long press turns on selection mode and selects that item; later taps toggle
 * items in check_state, rebuild the static counter from the header text and broadcast whether
 * every item is now selected. Outside selection mode a tap goes to whichever callback the
 * constructor was given. Each constructor registers a receiver for the long-press broadcast that
 * ends selection mode, so myOnDestroy has to be called to unregister it before the activity is
 * gone.
 */
package com.telsaren.gallery.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.OnClickVideo;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;

import java.util.ArrayList;
import java.util.Map;

public class FolderAllVideoAdapter extends RecyclerView.Adapter<FolderAllVideoAdapter.Holder> {
    Activity context;
    ArrayList<String> all_videopath;
    RecyclerClick rclick;
    OnClickVideo clickVideo;
    ArrayList<String> videoDuration;
    /**
     * Selection keyed by adapter position, true meaning selected; it is the caller's own map, so
     * the caller sees every change made here.
     */
    Map<Integer, Boolean> check_state;
    String str_foldername;
    /**
     * Header that shows either str_foldername when nothing is selected or "N Selected"; taps read
     * the count back from this text.
     */
    TextView txtSelectedImgCnt;
    /**
     * True while selection mode is on: set by a long press, cleared when the count drops to 0 or
     * the long-press receiver fires.
     */
    boolean flag = false;
    /**
     * Number of selected videos. It is static, so every instance shares it. The long-press
     * receiver and AllVideosFragment.onDestroy reset it to 0.
     */
    public static int counttVideo;
    int int_position;
    String vd;

    public FolderAllVideoAdapter(Activity context, ArrayList<String> all_videopath, RecyclerClick rclick, Map<Integer, Boolean> check_state, TextView txtSelectedImgCnt, String str_foldername, ArrayList<String> videoDuration) {
        this.context = context;
        this.all_videopath = all_videopath;
        this.rclick = rclick;
        this.str_foldername = str_foldername;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;
        this.videoDuration = videoDuration;
        // The receiver lives on the activity, not the adapter, so it stays registered until
        // myOnDestroy runs.
        context.registerReceiver(bReceiverLongPressvideo, new IntentFilter("LongPressIntentVideo"));
    }

    public FolderAllVideoAdapter(Activity context, ArrayList<String> all_videopath, OnClickVideo clickVideo, Map<Integer, Boolean> check_state, TextView txtSelectedImgCnt, String str_foldername, ArrayList<String> videoDuration) {
        this.context = context;
        this.all_videopath = all_videopath;
        this.clickVideo = clickVideo;
        this.str_foldername = str_foldername;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;
        this.videoDuration = videoDuration;
        context.registerReceiver(bReceiverLongPressvideo, new IntentFilter("LongPressIntentVideo"));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        PrefFavourite prefFavourite = new PrefFavourite();
        ViewGroup.LayoutParams layoutParams = holder.rlayoutMain.getLayoutParams();
        // Every cell gets the same height from PrefFavourite.getImageHeight, whatever the layout's
        // own value.
        layoutParams.height = PrefFavourite.getImageHeight(context);

        holder.rlayoutMain.setLayoutParams(layoutParams);

        holder.imgPlay.setVisibility(View.VISIBLE);
        holder.linearLayout.setVisibility(View.VISIBLE);
        holder.txtVideoDuration.setVisibility(View.VISIBLE);

        // Returning false from both listener methods lets Glide put the result or placeholder on
        // the view itself; the success path also hides the progress overlay.
        Glide.with(context).load(all_videopath.get(position)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.progress.setVisibility(View.GONE);
                return false;
            }
        }).apply(new RequestOptions()
                .placeholder(R.drawable.bg_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.iv_image);
        try {
            // Durations are stored as millisecond strings; a non-numeric value or a list shorter
            // than all_videopath throws here, is only printed, and leaves the label text as it
            // was.
            vd = Util.convertMillieToHMmSs(Long.parseLong(videoDuration.get(position)));
            holder.txtVideoDuration.setText(vd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    // getAdapterPosition is read at click time, so the key matches the item's
                    // current place even if the list shifted since binding; containsKey comes
                    // first because unboxing a missing entry would throw.
                    if (check_state.containsKey(holder.getAdapterPosition()) && check_state.get(holder.getAdapterPosition())) {
                        holder.checkUncheckImg.setVisibility(View.GONE);
                        check_state.put(holder.getAdapterPosition(), false);
                        holder.rlayout.setPadding(0, 0, 0, 0);
                        // The current count is read back from the header text
                        if (txtSelectedImgCnt.getText().toString().equals(str_foldername)) {
                            counttVideo = Integer.parseInt(String.valueOf(0));
                        } else {
                            // A header of "3 Selected" yields 3, then the decrement below makes it
                            // 2.
                            counttVideo = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                        }
                        counttVideo = counttVideo - 1;
                        // At zero the selection is over: a local broadcast reports the deselection
                        // and selection mode ends, so the next tap opens the video again.
                        if (counttVideo == 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
                            flag = false;
                        }
                        holder.checkUncheckImg.setImageResource(0);
                    } else {
                        holder.checkUncheckImg.setVisibility(View.VISIBLE);
                        check_state.put(holder.getAdapterPosition(), true);
                        holder.rlayout.setPadding(15, 15, 15, 15);
                        if (txtSelectedImgCnt.getText().toString().equals(str_foldername)) {
                            counttVideo = Integer.parseInt(String.valueOf(0));
                        } else {
                            // Same parse on the select path: "3 Selected" gives 3, then 4 after
                            // the increment, and the header becomes "4 Selected".
                            counttVideo = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                        }
                        counttVideo = counttVideo + 1;
                        holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                        txtSelectedImgCnt.setText(counttVideo == 0 ? str_foldername : counttVideo + " Selected");
                    }
                    // With counttVideo at 0 the header falls back to the folder name instead of "0
                    // Selected".
                    txtSelectedImgCnt.setText(counttVideo == 0 ? str_foldername : counttVideo + " Selected");
                } else if (clickVideo != null) {
                    clickVideo.onClick(all_videopath.get(holder.getAdapterPosition()));
                } else {
                    // Built with the RecyclerClick constructor: the position goes to that callback.
                    rclick.onClick(holder.getAdapterPosition());
                }
                // Sent after every tap, in or out of selection mode: with 5 videos and counttVideo
                // at 5 the extra is "true", otherwise "false".
                if (counttVideo == all_videopath.size()) {
                    context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
                } else {
                    context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));
                }
            }
        });
        holder.rlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the first long press counts; in selection mode it does nothing, and the
                // return of true still consumes it so no click follows.
                if (!flag) {
                    // Tells listeners that a deletable selection has started.
                    context.sendBroadcast(new Intent().setAction("deleteIntentVideo").putExtra("deleteVideo", "kkkkkkk"));
                    flag = true;
                    holder.checkUncheckImg.setVisibility(View.VISIBLE);
                    check_state.put(holder.getAdapterPosition(), true);
                    holder.rlayout.setPadding(15, 15, 15, 15);
                    // Unlike taps, this adds to the static counter directly instead of reading the
                    // header, which still shows the folder name at this point.
                    counttVideo = counttVideo + 1;
                    if (counttVideo == all_videopath.size()) {
                        context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
                    } else {
                        context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));
                    }
                    txtSelectedImgCnt.setText(counttVideo + " Selected");
                    holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                }
                return true;
            }
        });

        // Holders are recycled, so the check mark and padding are reapplied from check_state while
        // selection mode is on, and cleared when it is off.
        if (flag) {
            // Writes false for positions with no entry, so every bound position ends up with a
            // key.
            if (check_state.containsKey(position) && check_state.get(position)) {
                holder.rlayout.setSelected(true);
                check_state.put(position, true);
                holder.rlayout.setPadding(15, 15, 15, 15);
                holder.checkUncheckImg.setVisibility(View.VISIBLE);
                holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
            } else {
                holder.rlayout.setSelected(false);
                holder.checkUncheckImg.setVisibility(View.GONE);
                check_state.put(position, false);
                holder.rlayout.setPadding(0, 0, 0, 0);
            }
        } else {
            holder.rlayout.setSelected(false);
            holder.checkUncheckImg.setVisibility(View.GONE);
            holder.rlayout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows all_videopath only; videoDuration is read by the same index.
        return all_videopath.size();
    }

    /**
     * Caches the views of view_allphotos once per holder so binding does no lookups.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        RelativeLayout rlayout, progress, rlayoutMain;
        ImageView checkUncheckImg;
        TextView txtVideoDuration;
        ImageView imgPlay;
        LinearLayout linearLayout;

        public Holder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.all_img);
            rlayout = itemView.findViewById(R.id.layout_allimg);
            checkUncheckImg = itemView.findViewById(R.id.check_uncheck_img);
            progress = itemView.findViewById(R.id.progress_relative);
            rlayoutMain = itemView.findViewById(R.id.rel_layout_main);
            txtVideoDuration = itemView.findViewById(R.id.txtvideo_duration);
            imgPlay = itemView.findViewById(R.id.imgplay);
            linearLayout = itemView.findViewById(R.id.layout_forvideo);
        }
    }

    /**
     * Must pair with the registration in either constructor; calling it twice or before
     * registration throws IllegalArgumentException.
     */
    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPressvideo);
    }

    // Leaves selection mode, drops the selection and resets the counter when the long-press
    // broadcast arrives
    private BroadcastReceiver bReceiverLongPressvideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LongPressIntentVideo")) {
                String value = intent.getExtras().getString("longPress");
                // Only the flag, map and counter are reset; holders already on screen keep their
                // check marks until rebound.
                flag = false;
                // The vault's screens send it too: no entry of the ended selection may come back.
                check_state.clear();
                counttVideo = 0;
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    };
}
