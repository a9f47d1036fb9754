package com.telsaren.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.ModelPrivateVideo;
import com.telsaren.gallery.utility.Util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Grid of the videos in one folder, hideVideoArrayList.get(int_position). A long press on a cell
 * starts selection mode and checks it. The selected count lives in the static pCounttVid and is mirrored
 * in txtSelectedImgCnt as "Gallery" (none) or "N Selected".
 */
public class PrivateAllVideoAdapter extends RecyclerView.Adapter<PrivateAllVideoAdapter.Holder> {

    Context context;
    ArrayList<ModelPrivateVideo> hideVideoArrayList;
    int int_position;
    RecyclerClick vclick;
    Map<Integer, Boolean> check_state;
    TextView txtSelectedImgCnt;
    /**
     * This is static, so every instance shares one count. The long-press receiver resets it to 0.
     */
    public static int pCounttVid = 0;
    boolean flag = false;

    /**
     * Below broadcast receiver will receive the long-press reset event.
     * The receiver will set the flag to false and reset the selected count,
     * so that the adapter stops showing images with check icon
     */
    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Resetting here ends selection mode. Cells already checked keep their look until they
            // are bound again.
            if (intent.getAction().equals("LongPressIntentVideo")) {

                intent.getExtras().getString("longPress");
                flag = false;
                pCounttVid = 0;
            } else Log.e("delete image value", "..wwwwwww");
        }
    };

    /**
     * This is the constructor of this adapter. Please take a look at parameters used:
     *
     * @param context            - Context used to register the receiver and send broadcasts
     * @param hideVideoArrayList - List of folders with their video paths
     * @param int_position       - Position of the folder in hideVideoArrayList
     * @param vclick             - can use for external click
     * @param check_state        - It is used to maintain the check icon
     * @param txtSelectedImgCnt  - Used for set the selected images count
     */
    public PrivateAllVideoAdapter(Context context, ArrayList<ModelPrivateVideo> hideVideoArrayList,
                                  int int_position, RecyclerClick vclick,
                                  Map<Integer, Boolean> check_state, TextView txtSelectedImgCnt) {
        this.context = context;
        this.hideVideoArrayList = hideVideoArrayList;
        this.int_position = int_position;
        this.vclick = vclick;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;
        // Each instance registers its own receiver on this context. myOnDestroy must be called to
        // unregister it.
        context.registerReceiver(bReceiverLongPress, new IntentFilter("LongPressIntentVideo"));
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {

        // Holders are recycled, so these views are made visible again on every bind.
        holder.ImgPlay.setVisibility(View.VISIBLE);
        holder.linearLayout.setVisibility(View.VISIBLE);
        //--------------- this is for thumbnail of video---------------------------------

        Glide.with(context).load(hideVideoArrayList.get(int_position).getFolderDestnLocation().get(position))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The progress view is hidden only when the thumbnail loads; after a
                        // failure it stays visible. Returning false in both callbacks lets Glide
                        // update the target itself.
                        holder.progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.imageView);

        // The duration is read synchronously on each bind. If the file can't be read, or the
        // metadata is null and parseLong throws, the exception is only printed. The duration label
        // then keeps whatever a recycled holder showed.
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(hideVideoArrayList.get(int_position).getFolderDestnLocation().get(position));
            String videoDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            long dur = Long.parseLong(videoDuration);
            String totalTime = Util.convertMillieToHMmSs(dur);
            holder.txtVideoDuration.setVisibility(View.VISIBLE);
            holder.txtVideoDuration.setText(totalTime);
        } catch (Exception e) {
            e.printStackTrace();
        }





        /*
        *   Below onClick will perform the action accordingly
            In case of long press the flag will be set so that user will get check icon
            And this is possible when user is long pressing.
            In case of a plain click the external click listener is called
        * */
        holder.rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag) {
                    if (check_state.containsKey(position) && check_state.get(position)) {
                        holder.checkUncheckImg.setVisibility(View.GONE);
                        check_state.put(position, false);
                        holder.rlayout.setPadding(0, 0, 0, 0);

                        // The count is re-read from the label text: "Gallery" gives 0, "3
                        // Selected" gives 3. The text written at each setText must keep exactly
                        // this format or parseInt throws.
                        pCounttVid = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Gallery") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                        pCounttVid--;

                        // Unchecking the last item leaves selection mode and broadcasts
                        // "onClickIntentVideo".
                        if (pCounttVid == 0) {
                            context.sendBroadcast(new Intent().setAction("onClickIntentVideo").putExtra("deselectImage", "false"));
                            flag = false;
                        }
                        holder.checkUncheckImg.setImageResource(0);
                    } else {
                        holder.checkUncheckImg.setVisibility(View.VISIBLE);
                        check_state.put(position, true);
                        holder.rlayout.setPadding(15, 15, 15, 15);
                        pCounttVid = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Gallery") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));

                        pCounttVid++;
                        holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                        txtSelectedImgCnt.setText(pCounttVid == 0 ? "Gallery" : pCounttVid + " Selected");
                    }
                    txtSelectedImgCnt.setText(pCounttVid == 0 ? "Gallery" : pCounttVid + " Selected");
                } else {
                    vclick.onClick(position);
                }
                // below code for all selection of images
                if (pCounttVid == hideVideoArrayList.get(int_position).getFolderDestnLocation().size()) {
                    context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage", "true"));
                } else
                    context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage", "false"));
            }
        });

        /* When user will long-press on any video then it will send the
         *  delete broadcast and start selection mode*/
        holder.rlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press always enters selection mode and checks this position. Unlike a
                // click, it increments pCounttVid directly instead of re-reading the label, and
                // only for a position not checked yet.
                context.sendBroadcast(new Intent().setAction("deleteIntentVideo").putExtra("deleteImage", "true"));
                flag = true;
                holder.checkUncheckImg.setVisibility(View.VISIBLE);

                boolean wasChecked = Boolean.TRUE.equals(check_state.put(position, true));
                holder.rlayout.setPadding(15, 15, 15, 15);

                if (!wasChecked) {
                    pCounttVid++;
                }
                if (pCounttVid == hideVideoArrayList.get(int_position).getFolderDestnLocation().size()) {
                    context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage", "true"));
                } else
                    context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage", "false"));

                txtSelectedImgCnt.setText(pCounttVid + " Selected");
                holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                return true;
            }
        });

        /*
        *   Below code is for checking the position of image
        *   if the position is checked in check_map and flag is true then
        *   make check icon visible on imageView otherwise invisible
        * */
        if (flag) {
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
        // One cell per path in the chosen folder.
        return hideVideoArrayList.get(int_position).getFolderDestnLocation().size();
    }

    /**
     * The owner must call this before the context goes away, to pair with the registerReceiver in
     * the constructor.
     */
    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPress);
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imageView, ImgPlay, checkUncheckImg;
        RelativeLayout rlayout;
        TextView txtVideoDuration;
        LinearLayout linearLayout;
        RelativeLayout progress;

        public Holder(View view) {
            super(view);
            imageView = view.findViewById(R.id.all_img);
            rlayout = view.findViewById(R.id.layout_allimg);
            linearLayout = view.findViewById(R.id.layout_forvideo);
            progress = view.findViewById(R.id.progress_relative);
            txtVideoDuration = view.findViewById(R.id.txtvideo_duration);
            ImgPlay = view.findViewById(R.id.imgplay);
            checkUncheckImg = view.findViewById(R.id.check_uncheck_img);
        }
    }


}
