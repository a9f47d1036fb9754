/*
 * Shows a grid of images with a selection mode that starts on a long press. Marks live in the
 * caller's check_state map keyed by adapter position, while flag and cnt of this instance track
 * whether selection is active and how many rows are marked. A plain tap outside selection forwards
 * the position to rclick; unmarking the last image sends the local broadcast "onClickIntent" with
 * deselectImage "false" and ends selection mode.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.RecyclerClick;

import java.util.ArrayList;
import java.util.Map;

public class EditMemoriesAdapter extends RecyclerView.Adapter<EditMemoriesAdapter.Holder> {
    ArrayList<String> arrayListImage;
    Context context;
    /**
     * cnt is the number of marked rows; int_position is stored but never read here.
     */
    int cnt, int_position;
    /**
     * True while selection mode is active; onBindViewHolder and both listeners branch on it.
     */
    boolean flag = false;
    TextView txtSelectedImgCnt;
    RecyclerClick rclick;
    /**
     * Marks follow positions rather than paths, so they stay with a position if the list changes.
     */
    Map<Integer, Boolean> check_state;

    public EditMemoriesAdapter(Context context, ArrayList<String> arrayListImage, int int_position, Map<Integer, Boolean> check_state, RecyclerClick rclick) {
        this.context = context;
        this.arrayListImage = arrayListImage;
        this.int_position = int_position;
        this.check_state = check_state;
        this.rclick = rclick;
        setHasStableIds(false);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memories_recycler_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        // Clears a recycled holder's mark outside selection mode.
        if (!flag) {
            holder.checkUncheckImg.setImageResource(0);
            holder.relativeLayout.setPadding(0, 0, 0, 0);
        }
        Glide.with(context).load(arrayListImage.get(position)).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag) {
                    // getAdapterPosition is used because the row may have moved since it was
                    // bound.
                    if (check_state.containsKey(holder.getAdapterPosition()) && check_state.get(holder.getAdapterPosition())) {
                        holder.checkUncheckImg.setVisibility(View.GONE);
                        check_state.put(holder.getAdapterPosition(), false);
                        holder.relativeLayout.setPadding(0, 0, 0, 0);
                        // Example: with two rows marked, unmarking one leaves cnt at 1 and nothing
                        // is sent; unmarking the second reaches 0, sends the broadcast and ends
                        // selection.
                        cnt--;
                        if (cnt == 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
                            flag = false;
                        }
                        holder.checkUncheckImg.setImageResource(0);
                    } else {
                        holder.checkUncheckImg.setVisibility(View.VISIBLE);
                        check_state.put(holder.getAdapterPosition(), true);
                        // A marked row is inset by 15 pixels on each side to frame the check mark.
                        holder.relativeLayout.setPadding(15, 15, 15, 15);
                        cnt++;
                        holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                    }
                } else {
                    rclick.onClick(holder.getAdapterPosition());
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press only starts selection mode and marks the pressed row, setting cnt
                // to 1 when starting from zero.
                if (!flag) {
                    flag = true;
                    holder.checkUncheckImg.setVisibility(View.VISIBLE);
                    check_state.put(holder.getAdapterPosition(), true);
                    holder.relativeLayout.setPadding(15, 15, 15, 15);
                    cnt++;
                    holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                }
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });
        // Reapplies marks after recycling and writes false for unmarked positions.
        if (flag) {
            if (check_state.containsKey(position) && check_state.get(position)) {
                holder.relativeLayout.setSelected(true);
                check_state.put(position, true);
                holder.relativeLayout.setPadding(15, 15, 15, 15);
                holder.checkUncheckImg.setVisibility(View.VISIBLE);
                holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
            } else {
                holder.relativeLayout.setSelected(false);
                holder.checkUncheckImg.setVisibility(View.GONE);
                check_state.put(position, false);
                holder.relativeLayout.setPadding(0, 0, 0, 0);
            }
        }

    }

    @Override
    public int getItemCount() {
        return arrayListImage.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        ImageView imageView;
        RelativeLayout relativeLayout;
        ImageView checkUncheckImg;

        public Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
            checkUncheckImg = itemView.findViewById(R.id.img_checked_memory);
            relativeLayout = itemView.findViewById(R.id.rlayout_edt);
        }
    }
}
