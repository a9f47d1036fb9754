/*
 * Shows each private folder as a grid cell with its name, item count and first image, and runs a
 * multi-select mode on top of it. A long press sends a local "deleteIntent" broadcast, turns on
 * flag and ticks the cell. While flag is set, taps toggle ticks in the caller-owned check_state
 * map and keep txtSelectedImgCnt reading either "Private" or "N Selected"; outside selection mode,
 * taps go to mclick. Every tap or long press also sends a "countAllIntent" broadcast saying
 * whether every folder is selected. A "LongPressIntent" broadcast, caught by the receiver
 * registered in the constructor, resets the mode, and myOnDestroy must be called to unregister it.
 */
package com.telsaren.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.ModelHideImg;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class PhotosPrivateFolderAdapter extends RecyclerView.Adapter<PhotosPrivateFolderAdapter.Holder> {
    Context context;
    ArrayList<ModelHideImg> hideImgArrayList;
    RecyclerClick mclick;
    /**
     * Selection state keyed by adapter position, shared with the caller; positions never seen stay
     * absent until a bind in selection mode stores them as false.
     */
    Map<Integer, Boolean> check_state;
    /**
     * Static, so the running count is shared by every instance of this adapter and outlives any
     * one of them.
     */
    public static int privateCountPhoto = 0;
    TextView txtSelectedImgCnt;
    /**
     * True while selection mode is on; a long press sets it, and it is cleared when the last tick
     * is removed or when "LongPressIntent" arrives.
     */
    boolean flag = false;

    public PhotosPrivateFolderAdapter(Context context, ArrayList<ModelHideImg> hideImgArrayList, RecyclerClick mclick, Map<Integer, Boolean> check_state, TextView txtSelectedImgCnt) {
        this.context = context;
        this.hideImgArrayList = hideImgArrayList;
        this.mclick = mclick;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;
        // Registered on the given context, so it stays active until myOnDestroy is called on this
        // same adapter.
        context.registerReceiver(bReceiverLongPress, new IntentFilter("LongPressIntent"));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_folder_photos, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {

        // The folder name is the parent directory of the item's image path, e.g. "x/Trips/a.jpg"
        // gives "Trips".
        File currentfolder = new File(hideImgArrayList.get(position).getImagePath());
        String folderName = currentfolder.getParentFile().getName();
        holder.txtFolderName.setText(folderName);
        holder.txtSize.setText(String.valueOf(hideImgArrayList.get(position).getFolderImagePath().size()));
        // The thumbnail is the first entry of getFolderImageBitmap, so each item is expected to
        // hold at least one entry there.
        Glide.with(context).load(hideImgArrayList.get(position).getFolderImageBitmap().get(0)).into(holder.imageView);

        holder.lOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured when the cell is bound; binding a recycled holder installs
                // new listeners for its new position.
                if (flag) {
                    if (!check_state.containsKey(position) || !check_state.get(position)) {
                        holder.checkedFolder.setVisibility(View.VISIBLE);
                        check_state.put(position, true);

                        // The count is reread from the label, not from the static field: "Private"
                        // means 0, otherwise " Selected" is stripped and the rest parsed, so "3
                        // Selected" gives 3 and this tap makes it 4.
                        privateCountPhoto = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Private") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected","")));

                        privateCountPhoto++;

                        holder.checkedFolder.setImageResource(R.drawable.check_mark);
                        txtSelectedImgCnt.setText(privateCountPhoto == 0 ? "Private" : (privateCountPhoto + " Selected"));
                    } else {
                        holder.checkedFolder.setVisibility(View.GONE);
                        check_state.put(position, false);

                        privateCountPhoto = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Private") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected","")));

                        // Removing the last tick, e.g. from "1 Selected", brings the count to 0;
                        // this sends a local "onClickIntent" broadcast and leaves selection mode,
                        // so the next tap opens a folder again.
                        privateCountPhoto--;
                        if (privateCountPhoto == 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
                            flag=false;
                        }
                        holder.checkedFolder.setImageResource(0);

                    }

                    txtSelectedImgCnt.setText(privateCountPhoto == 0 ? "Private" : (privateCountPhoto + " Selected"));

                } else {
                    // Outside selection mode a tap hands the position to the caller's callback.
                    mclick.onClick(position);
                }
                // Sent through the context rather than LocalBroadcastManager; with 5 folders and a
                // count of 5 the extra is "true", otherwise "false".
                if (privateCountPhoto == hideImgArrayList.size()) {
                    context.sendBroadcast(new Intent()
                            .setAction("countAllIntent")
                            .putExtra("selectAllImage", "true"));
                } else {
                    context.sendBroadcast(new Intent()
                            .setAction("countAllIntent")
                            .putExtra("selectAllImage", "false"));
                }

            }
        });

        holder.lOut.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Local broadcast announcing that selection mode has started.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent()
                        .setAction("deleteIntent")
                        .putExtra("deleteImage", "true"));
                flag = true;

                holder.checkedFolder.setVisibility(View.VISIBLE);
                // This path increments the static field directly, without parsing the label. put
                // returns the earlier state, so an item already selected is not counted again.
                if (!Boolean.TRUE.equals(check_state.put(position,true))) {
                    privateCountPhoto++;
                }

                // Same all-selected check as the tap path, run after the count may have grown by
                // one.
                if (privateCountPhoto == hideImgArrayList.size()) {
                    context.sendBroadcast(new Intent()
                            .setAction("countAllIntent")
                            .putExtra("selectAllImage", "true"));
                } else {
                    context.sendBroadcast(new Intent()
                            .setAction("countAllIntent")
                            .putExtra("selectAllImage", "false"));
                }

                // Unlike the tap path, this label never falls back to "Private", because at least
                // this cell is now ticked.
                txtSelectedImgCnt.setText(privateCountPhoto + " Selected");
                holder.checkedFolder.setImageResource(R.drawable.check_mark);

                return true;
            }
        });

        // Holders are recycled, so in selection mode the tick is restored from check_state, and
        // outside it the tick is hidden. Positions missing from the map are stored as false.
        if (flag) {
            if (!check_state.containsKey(position) || !check_state.get(position)) {
                holder.lOut.setSelected(false);
                holder.checkedFolder.setVisibility(View.GONE);
                check_state.put(position, false);
            } else {
                holder.lOut.setSelected(true);
                check_state.put(position, true);
                holder.checkedFolder.setVisibility(View.VISIBLE);
                holder.checkedFolder.setImageResource(R.drawable.check_mark);
            }
        } else {
            holder.checkedFolder.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs with the registration in the constructor; unregistering a receiver that is not
     * registered, for example by calling this twice, makes Android throw IllegalArgumentException.
     */
    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPress);
    }

    @Override
    public int getItemCount() {
        return hideImgArrayList.size();
    }

    /**
     * Acts only on "LongPressIntent": it ends selection mode and zeroes the shared count, but
     * leaves check_state and the label as they are.
     */
    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {

            if (intent.getAction().equals("LongPressIntent")) {
                Bundle bundle = intent.getExtras();
                String id = bundle.getString("longPress");
                flag = false;
                privateCountPhoto = 0;
            } else {
                Log.e("delete image value", "..wwwwwww");

            }

        }
    };

    /**
     * Looks up the cell's views once per inflated layout, so binding does no findViewById calls.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView imageView, checkedFolder;
        TextView txtFolderName, txtSize;
        LinearLayout lOut;

        public Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgview_folder);
            checkedFolder = itemView.findViewById(R.id.check_folder_private);
            txtFolderName = itemView.findViewById(R.id.txt_fname);
            txtSize = itemView.findViewById(R.id.txt_fsize);
            lOut = itemView.findViewById(R.id.lout_all_folder_photos);
        }
    }
}
