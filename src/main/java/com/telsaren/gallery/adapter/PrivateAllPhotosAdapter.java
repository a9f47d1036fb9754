/*
 * Shows the images of one entry in hideImgArrayList as a grid and runs a selection mode over them.
 * While the mode is off, a tap goes to rclick. A long press turns the mode on. After that, taps
 * toggle entries in the caller's check_state map, keep pCounttPhoto and the txtSelectedImgCnt
 * label in step, and broadcast whether every image is selected. A receiver registered in the
 * constructor turns the mode off when a "LongPressIntent" broadcast arrives. Call myOnDestroy to
 * unregister it.
 */
package com.telsaren.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.ModelHideImg;

import java.util.ArrayList;
import java.util.Map;

public class PrivateAllPhotosAdapter extends RecyclerView.Adapter<PrivateAllPhotosAdapter.Holder> {

    Context context;
    ArrayList<ModelHideImg> hideImgArrayList;
    int int_position;
    RecyclerClick rclick;
    TextView txtSelectedImgCnt;
    /**
     * Static, so every instance of this adapter shares one count of selected images.
     */
    public static int pCounttPhoto = 0;
    /**
     * Selection-mode switch: false means taps open items, true means taps toggle selection.
     */
    boolean flag = false;
    /**
     * Maps position to selected state. It belongs to the caller, so the selection survives adapter
     * rebuilds.
     */
    Map<Integer, Boolean> check_state;

    public PrivateAllPhotosAdapter(Context context, ArrayList<ModelHideImg> hideImgArrayList, int int_position, RecyclerClick rclick, Map<Integer, Boolean> check_state, TextView txtSelectedImgCnt) {
        this.context = context;
        this.hideImgArrayList = hideImgArrayList;
        this.int_position = int_position;
        this.rclick = rclick;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;

        // This registration is on the Context, so it only receives global broadcasts; a
        // LocalBroadcastManager send of "LongPressIntent" would not reach it.
        context.registerReceiver(bReceiverLongPress, new IntentFilter("LongPressIntent"));
    }

    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("LongPressIntent")) {
                String strDeselectImgVal = intent.getExtras().getString("longPress");
                // Only the mode and the count are reset here; check_state entries are left as they
                // are.
                flag = false;
                pCounttPhoto = 0;
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    };

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false);
        return new Holder(v);
    }

    @Override
    public int getItemCount() {
        // The item count is the size of the image list in the entry at int_position.
        return hideImgArrayList.get(int_position).getFolderImageBitmap().size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imageView, checkUncheckImg;
        /**
         * progress is an overlay that stays visible until Glide reports the image is ready.
         */
        RelativeLayout rlayout, progress;

        public Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.all_img);
            rlayout = itemView.findViewById(R.id.layout_allimg);
            progress = itemView.findViewById(R.id.progress_relative);
            checkUncheckImg = itemView.findViewById(R.id.check_uncheck_img);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {

        // Holders are recycled, so the check mark and the selected padding are dropped whenever
        // selection mode is off.
        if (!flag) {
            holder.checkUncheckImg.setVisibility(View.GONE);
            holder.rlayout.setPadding(0, 0, 0, 0);
        }
        Glide.with(context).load(hideImgArrayList.get(int_position).getFolderImageBitmap().get(position)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide run its normal failure handling, and the progress
                // overlay stays visible.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                holder.progress.setVisibility(View.GONE);
                // Returning false lets Glide still place the drawable into the ImageView.
                return false;
            }
        }).into(holder.imageView);

        holder.rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    // containsKey comes first so that get never unboxes a null for a position that
                    // was never stored.
                    if (check_state.containsKey(position) && check_state.get(position)) {                // means already the image was selected
                        holder.checkUncheckImg.setVisibility(View.GONE);
                        check_state.put(position, false);
                        holder.rlayout.setPadding(0, 0, 0, 0);
                        // The count is read back from the label, where "Gallery" means 0 and "N
                        // Selected" means N. For example, "3 Selected" gives 3, this branch makes
                        // it 2, and the label becomes "2 Selected".
                        pCounttPhoto = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Gallery") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                        pCounttPhoto--;
                        // When the last selected item is deselected, a local "onClickIntent"
                        // broadcast goes out and the adapter leaves selection mode; the label then
                        // reads "Gallery".
                        if (pCounttPhoto == 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
                            flag = false;
                        }
                        // Resource id 0 clears the check-mark drawable.
                        holder.checkUncheckImg.setImageResource(0);
                    } else {             // means the image will be selected now
                        holder.checkUncheckImg.setVisibility(View.VISIBLE);
                        check_state.put(position, true);
                        // Padding is in pixels; the 15px inset is how a selected tile is marked,
                        // along with the check mark.
                        holder.rlayout.setPadding(15, 15, 15, 15);
                        pCounttPhoto = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Gallery") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                        pCounttPhoto++;
                        holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                        txtSelectedImgCnt.setText(pCounttPhoto == 0 ? "Gallery" : pCounttPhoto + " Selected");
                    }
                    txtSelectedImgCnt.setText(pCounttPhoto == 0 ? "Gallery" : pCounttPhoto + " Selected");
                } else {
                    rclick.onClick(position);
                }

                // Select-all test: with 5 images, reaching a count of 5 broadcasts "true" and any
                // other count broadcasts "false". These use the global context.sendBroadcast,
                // while the other sends use LocalBroadcastManager.
                if (pCounttPhoto == hideImgArrayList.get(int_position).getFolderImageBitmap().size()) {
                    context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
                } else {
                    context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));
                }

            }
        });

        holder.rlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                try {
                    // A long press always enters selection mode and marks this item. Here the
                    // count is incremented directly instead of being parsed from the label, and
                    // only if the item was not selected already (put returns the earlier state).
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("deleteIntent").putExtra("deleteImage", "true"));
                    flag = true;

                    holder.checkUncheckImg.setVisibility(View.VISIBLE);
                    // Boolean.TRUE.equals treats a null result from put (position not stored yet)
                    // as not selected.
                    boolean wasChecked = Boolean.TRUE.equals(check_state.put(position, true));
                    holder.rlayout.setPadding(15, 15, 15, 15);
                    if (!wasChecked) {
                        pCounttPhoto++;
                    }

                    if (pCounttPhoto == hideImgArrayList.get(int_position).getFolderImageBitmap().size()) {
                        context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
                    } else {
                        context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));
                    }
                    // Unlike the tap path, this label always shows "N Selected", because a long
                    // press leaves at least one item selected.
                    txtSelectedImgCnt.setText(pCounttPhoto + " Selected");
                    holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        // Recycled holders are rebuilt from check_state while in selection mode. An unselected
        // position is written as false, so each position bound in this mode gets an entry.
        if (flag) {
            if (check_state.containsKey(position) && check_state.get(position)) {                // means already the image was selected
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
    }

    /**
     * Must be called when the owner is destroyed, since the constructor registered the receiver on
     * context.
     */
    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPress);
    }
}
