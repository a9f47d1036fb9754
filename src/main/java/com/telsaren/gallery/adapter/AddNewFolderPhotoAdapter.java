/*
 * Feeds a plain, selectable photo grid with no headers. A tap toggles a cell's selection in the
 * caller's check_state map, keyed by adapter position, moves the adapter's own countt counter and
 * updates the count label. Taps also send local broadcasts that other code can listen for. A
 * receiver registered in the constructor for PressIntent resets countt to zero, and myOnDestroy
 * must be called to unregister it from the same context.
 */
package com.telsaren.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telsaren.gallery.R;
import com.telsaren.gallery.model.AllImage;

import java.util.ArrayList;
import java.util.Map;

public class AddNewFolderPhotoAdapter extends RecyclerView.Adapter<AddNewFolderPhotoAdapter.Holder> {

    Context context;
    ArrayList<AllImage> allImageArrayList;
    /**
     * Selection state keyed by list position and shared with the caller; each bind writes an entry
     * for every position it shows.
     */
    Map<Integer, Boolean> check_state;
    TextView txtSelectedImgCnt;
    /**
     * The number of cells selected through this adapter's taps; the label reads GALLERY at 0 and
     * otherwise, for 2 selected, 2 Selected.
     */
    int countt = 0;

    public AddNewFolderPhotoAdapter(Context context, ArrayList<AllImage> allImageArrayList, Map<Integer, Boolean> check_state, TextView txtSelectedImgCnt) {
        this.context = context;
        this.allImageArrayList = allImageArrayList;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;


        // The receiver is registered on the context itself, not through LocalBroadcastManager, so
        // it hears only broadcasts sent through a context; myOnDestroy removes it.
        context.registerReceiver(bReceiverLongPress, new IntentFilter("PressIntent"));

    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_allphotos, viewGroup, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {


            // The progress overlay is hidden on every bind, and the image loads straight through
            // Glide.
            holder.progress.setVisibility(View.GONE);


            Glide
                    .with(context)
                    .load("file://" + allImageArrayList.get(position).getListImage())
                    .into(holder.iv_image);
            holder.rlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent on every tap, whether it selects or deselects, before the state
                    // changes.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("deleteIntent").putExtra("deleteImage", "true"));
                    // The toggle uses the position captured at bind time; a missing key counts as
                    // unselected.
                    if (check_state.containsKey(position) && Boolean.valueOf(check_state.get(position))) {

                        //UnChecked Image viewer
                        holder.checkUncheckImg.setVisibility(View.GONE);
                        check_state.put(position, false);
                        holder.rlayout.setPadding(0, 0, 0, 0);
                        holder.checkUncheckImg.setImageResource(0);
                        --countt;

                        // When the count drops back to zero, onClickIntent is broadcast locally
                        // with deselectImage set to false.
                        if (countt == 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
                        }


                    } else {
                        //check checked image viewer
                        holder.checkUncheckImg.setVisibility(View.VISIBLE);

                        check_state.put(position, true);

                        holder.rlayout.setPadding(15, 15, 15, 15);
                        holder.checkUncheckImg.setImageResource(R.drawable.check_mark);

                        countt++;


                        txtSelectedImgCnt.setText(countt == 0 ? "GALLERY" : countt + " Selected");
                    }
                    txtSelectedImgCnt.setText(countt == 0 ? "GALLERY" : countt + " Selected");
                }
            });
            // Restores the cell from check_state on each bind; a position seen for the first time
            // is stored as false.
            if (check_state.containsKey(position) && Boolean.valueOf(check_state.get(position))) {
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






    }

    @Override
    public int getItemCount() {
        return allImageArrayList.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        ImageView iv_image, checkUncheckImg;
        RelativeLayout rlayout, progress;

        public Holder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.all_img);
            rlayout = itemView.findViewById(R.id.layout_allimg);
            progress = itemView.findViewById(R.id.progress_relative);
            checkUncheckImg = itemView.findViewById(R.id.check_uncheck_img);

        }
    }

    /**
     * Clears countt when a PressIntent arrives, so the next selecting tap counts from one.
     */
    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PressIntent")) {
                intent.getExtras().getString("longPress");
                countt = 0;
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    };


    /**
     * Unregisters the constructor's receiver; call it once, because a second unregisterReceiver on
     * the same receiver throws IllegalArgumentException.
     */
    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPress);


    }
}
