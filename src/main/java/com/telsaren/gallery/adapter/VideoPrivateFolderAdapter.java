/*
 * Shows each hidden-video folder as a grid row and runs a multi-select mode over those rows.
 * Outside selection mode, a tap is passed to the RecyclerClick callback. A long press turns
 * selection mode on and checks the row. Taps then toggle rows in the check_state map that the
 * caller passes in. The selected count lives in the static privateCountVid and in the label text,
 * and is reported to other components through broadcasts. A "LongPressIntentVideo" broadcast
 * resets the mode, and the owner must call myOnDestroy to unregister that receiver.
 */
package com.telsaren.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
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
import com.telsaren.gallery.model.ModelPrivateVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class VideoPrivateFolderAdapter extends RecyclerView.Adapter<VideoPrivateFolderAdapter.Holder> {
    Context context;
    RecyclerClick mclick;
    ArrayList<ModelPrivateVideo> hideVideoArrayList;
    /**
     * Keys are adapter positions, and the map is shared with the caller. A true value means the
     * row is checked.
     */
    Map<Integer, Boolean> check_state;
    /**
     * True while selection mode is on. A long press sets it; deselecting the last row or the reset
     * broadcast clears it.
     */
    boolean flag = false;
    /**
     * This label also stores the count: "Private" means zero, otherwise it reads "N Selected".
     */
    TextView txtSelectedImgCnt;
    /**
     * Static, so every instance and any other class share one count.
     */
    public static int privateCountVid;

    public VideoPrivateFolderAdapter(Context c, ArrayList<ModelPrivateVideo> hideVideoArrayList,
                                     RecyclerClick mclick, Map<Integer, Boolean> check_state, TextView txtSelectedImgCnt) {
        this.context = c;
        this.hideVideoArrayList = hideVideoArrayList;
        this.mclick = mclick;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;
        // The receiver stays registered until myOnDestroy is called.
        c.registerReceiver(bReceiverLongPress,
                new IntentFilter("LongPressIntentVideo"));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.private_folder_photos,
                        parent, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {

        final File file = new File(hideVideoArrayList.get(position).getSourceLocation());
        // The row title is the name of the folder that holds the source file, so the source path
        // needs a parent.
        holder.txtFolderName.setText(file.getParentFile().getName());
        holder.txtSize.setText(String.valueOf(hideVideoArrayList.get(position).getFolderDestnLocation().size()));

        // The thumbnail comes from the first destination entry, so each item needs at least one.
        Glide.with(context).load(hideVideoArrayList.get(position).getFolderDestnLocation().get(0))
                .into(holder.imageView);

        // The listener keeps the position captured at bind time.
        holder.lOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag) {
                    // the current selection count is read back from the label text
                    if (check_state.containsKey(position) && check_state.get(position)) {
                        holder.checkedFolder.setVisibility(View.GONE);
                        check_state.put(position, false);
                        // The count is parsed back from the label. For example, "3 Selected" has "
                        // Selected" stripped to give "3", which becomes 2 after the decrement;
                        // "Private" counts as 0.
                        privateCountVid = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Private") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                        privateCountVid = privateCountVid - 1;

                        // Unchecking the last row leaves selection mode and notifies listeners
                        // with deselectImage "false".
                        if (privateCountVid == 0) {
                            context.sendBroadcast(new Intent().setAction("onClickIntentVideo").putExtra("deselectImage", "false"));
                            flag = false;
                        }
                     holder.checkedFolder.setImageResource(0);
                    } else {
                        holder.checkedFolder.setVisibility(View.VISIBLE);
                        check_state.put(position, true);
                        privateCountVid = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Private") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                        privateCountVid = privateCountVid + 1;
                        holder.checkedFolder.setImageResource(R.drawable.check_mark);

                            txtSelectedImgCnt.setText(privateCountVid == 0 ? "Private" : privateCountVid + " Selected");




                    }
                    // This runs after either branch, so the label shows "Private" at zero. For
                    // example, deselecting from "1 Selected" gives 0, so the label reads
                    // "Private".
                    txtSelectedImgCnt.setText(privateCountVid == 0 ? "Private" : privateCountVid + " Selected");
                } else {

                    // Outside selection mode, the tap is only forwarded, and the count is left
                    // unchanged.
                    mclick.onClick(position);
                }

                // This runs in both modes and reports whether every row is selected. For example,
                // with 4 rows and a count of 4, selectAllImage is "true".
                if (privateCountVid == hideVideoArrayList.size()) {
                    context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage","true"));
                } else {
                    context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage","false"));
                }
            }
        });

        holder.lOut.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Listeners are told that delete/selection mode has started before the row is
                // marked.
                context.sendBroadcast(new Intent().setAction("deleteIntentVideo").putExtra("deleteImage", "true"));
                flag = true;


                holder.checkedFolder.setVisibility(View.VISIBLE);

                // A row already checked is not counted again.
                if (!Boolean.TRUE.equals(check_state.put(position, true))) {
                    privateCountVid = privateCountVid + 1;
                }

                if (privateCountVid == hideVideoArrayList.size()) {
                    context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage","true"));
                } else {
                    context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage","false"));
                }
                txtSelectedImgCnt.setText(privateCountVid + " Selected");

                holder.checkedFolder.setImageResource(R.drawable.check_mark);

                return true;
            }
        });


        // Recycled views get their checkmark restored from check_state while selection mode is on,
        // and cleared when it is off.
        if (flag) {

            if (check_state.containsKey(position) && check_state.get(position)) {
                holder.lOut.setSelected(true);
                check_state.put(position, true);
                holder.checkedFolder.setVisibility(View.VISIBLE);
                holder.checkedFolder.setImageResource(R.drawable.check_mark);
            } else {
                holder.lOut.setSelected(false);
                holder.checkedFolder.setVisibility(View.GONE);
                // Unchecked rows seen in selection mode are recorded as false, so later
                // containsKey checks find an entry.
                check_state.put(position, false);
            }
        } else {
            holder.lOut.setSelected(false);
            holder.checkedFolder.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return hideVideoArrayList.size();
    }

    /**
     * Looks up the row's views once from the private_folder_photos layout so binds can reuse them.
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

    /**
     * Must be called once by the owner. Calling it again without a new registration throws
     * IllegalArgumentException.
     */
    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPress);
    }

    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LongPressIntentVideo")) {
                intent.getExtras().getString("longPress");
                // Resets the mode and the shared count. Checkmarks on rows already shown stay
                // until those rows are bound again.
                flag = false;
                privateCountVid = 0;
            } else {
                Log.e("delete image value", "..wwwwwww");

            }
        }
    };

}
