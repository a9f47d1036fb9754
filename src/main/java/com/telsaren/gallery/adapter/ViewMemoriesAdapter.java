/*
 * Shows each memory as a card with a cover photo and a name, and adds a multi-select mode switched
 * by the static flag ViewMemoriesFragment.mFlag. A long press turns the mode on, broadcasts
 * "deleteIntent" and selects that card. While the mode is on, taps toggle entries in the shared
 * check_state map. The running count is read back from the label text each time. When the count
 * drops to zero, the adapter broadcasts "onClickIntent" and leaves the mode. A "BackManageExit"
 * broadcast clears every selection. The receiver is registered in the constructor, and myOnDestroy
 * must be called to unregister it.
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
import com.telsaren.gallery.fragment.ViewMemoriesFragment;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.Memories;

import java.util.ArrayList;
import java.util.Map;

public class ViewMemoriesAdapter extends RecyclerView.Adapter<ViewMemoriesAdapter.Holder> {

    ArrayList<Memories> arrayListImage;
    Context context;
    RecyclerClick rClick;
    /**
     * The count is static, so every adapter instance shares it. Taps re-read it from the label
     * before changing it, while a long press increments the stored value directly.
     */
    public static int countMemory=0;
    int int_position;
    /**
     * Keys are adapter positions and true means selected. A missing key counts as unselected. The
     * caller owns the map, so it sees the same selections the adapter marks.
     */
    Map<Integer, Boolean> check_state;
    /**
     * The label also stores the count: "Gallery" stands for zero and anything else has the form "N
     * Selected".
     */
    TextView txtSelectedImgCnt;

    public ViewMemoriesAdapter(Context context, ArrayList<Memories> arrayListImage, RecyclerClick rClick, Map<Integer, Boolean> check_state, TextView txtSelectedImgCnt) {
        this.context = context;
        this.arrayListImage = arrayListImage;
        this.rClick = rClick;
        this.check_state = check_state;
        this.txtSelectedImgCnt=txtSelectedImgCnt;
        // The receiver is registered with the context passed in and stays registered until
        // myOnDestroy runs.
        context.registerReceiver(bReceiverLongPress,new IntentFilter("BackManageExit"));
    }

    /**
     * On the back/exit broadcast, clears every selection, turns the mode off and rebinds all rows,
     * so the unselected branch of onBindViewHolder removes each checkmark.
     */
    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BackManageExit")) {
                intent.getExtras().getString("backexit");
                check_state.clear();
                ViewMemoriesFragment.mFlag=false;
                notifyDataSetChanged();
            }
            else
            {
                Log.e("delete image value","..wwwwwww");
            }
        }
    };


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_memories_recycleitem, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        // Uses the first path as the cover. A memory whose last photo was just removed has none
        // until the tab reads the memories again, and shows no cover.
        ArrayList<String> paths = arrayListImage.get(holder.getAdapterPosition()).getMemoriesPath();
        Glide.with(context).load(paths.isEmpty() ? null : paths.get(0))
               .into(holder.imageView);
        holder.txtMemoriesName.setText(arrayListImage.get(holder.getAdapterPosition()).getMemoriesName());

        // Recycled holders may still carry a checkmark from an earlier bind, so it is cleared
        // whenever the mode is off.
        if (!ViewMemoriesFragment.mFlag) {
            holder.memoryCheckUncheck.setImageResource(0);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap toggles this card. Otherwise the tap is passed to rClick
                // with the card's position.
                if (ViewMemoriesFragment.mFlag==true) {
                    if (check_state.containsKey(holder.getAdapterPosition()) && check_state.get(holder.getAdapterPosition())) {
                        holder.memoryCheckUncheck.setVisibility(View.GONE);
                        check_state.put(holder.getAdapterPosition(), false);
                        // The count is parsed from the label, then decremented: "3 Selected" gives
                        // 3, then 2, so the label shows "2 Selected".
                        countMemory = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Gallery") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                        countMemory--;

                        // Deselecting the last card tells listeners that nothing is selected and
                        // leaves the mode, so the next tap opens a memory again.
                        if (countMemory == 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", String.valueOf(false)));
                            ViewMemoriesFragment.mFlag = false;
                        }
                        holder.memoryCheckUncheck.setImageResource(0);
                    }
                    else {
                        holder.memoryCheckUncheck.setVisibility(View.VISIBLE);
                        check_state.put(holder.getAdapterPosition(), true);
                        // Same parse, then an increment: "Gallery" gives 0, then 1, so the label
                        // shows "1 Selected".
                        countMemory = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Gallery") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                        countMemory++;
                        holder.memoryCheckUncheck.setImageResource(R.drawable.check_mark);
                        txtSelectedImgCnt.setText(countMemory == 0 ? "Gallery" : countMemory + " Selected");
                    }
                    txtSelectedImgCnt.setText(countMemory == 0 ? "Gallery" : countMemory + " Selected");
                }
                else
                {
                    rClick.onClick(holder.getAdapterPosition());
                }
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a long press outside the mode starts selection. Later long presses change
                // nothing.
                if (ViewMemoriesFragment.mFlag == false) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("deleteIntent").putExtra("deleteImage", String.valueOf(true)));
                    ViewMemoriesFragment.mFlag = true;
                    holder.memoryCheckUncheck.setVisibility(View.VISIBLE);
                    check_state.put(holder.getAdapterPosition(), true);
                    // Starts from the static count without reading the label: from 0 it becomes 1
                    // and the label shows "1 Selected".
                    countMemory++;
                    txtSelectedImgCnt.setText(countMemory + " Selected");
                    holder.memoryCheckUncheck.setImageResource(R.drawable.check_mark);
                }
                // Returning true consumes the long press, so the click listener does not also
                // toggle the same card.
                return true;
            }
        });

        // While the mode is on, rebinding restores the checkmark and selected background from
        // check_state. A position with no entry gets an explicit false written, so every bound
        // card ends up with a key.
        if (ViewMemoriesFragment.mFlag == true) {
            if (check_state.containsKey(holder.getAdapterPosition()) && check_state.get(holder.getAdapterPosition())) {
                holder.relativeLayout.setSelected(true);
                check_state.put(holder.getAdapterPosition(), true);
                holder.memoryCheckUncheck.setVisibility(View.VISIBLE);
                holder.memoryCheckUncheck.setImageResource(R.drawable.check_mark);
            } else {
                holder.relativeLayout.setSelected(false);
                holder.memoryCheckUncheck.setVisibility(View.GONE);
                check_state.put(holder.getAdapterPosition(), false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One card per memory in the list passed to the constructor.
        return arrayListImage.size();
    }

    /**
     * Caches the card's views once per inflated row, so binding only sets their content.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView imageView,imgSelected;
        TextView txtMemoriesName;
        RelativeLayout relativeLayout;
        ImageView memoryCheckUncheck;

        public Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_memories);
            imgSelected=itemView.findViewById(R.id.img_selected_view);
            memoryCheckUncheck = itemView.findViewById(R.id.img_check_uncheck_memory);
            txtMemoriesName = itemView.findViewById(R.id.txt_memories_name);
            relativeLayout = itemView.findViewById(R.id.memory_layout);
        }
    }

    /**
     * Unregisters the receiver added in the constructor. It must run once the owner is finished
     * with the adapter.
     */
    public void myOnDestroy(){
        context.unregisterReceiver(bReceiverLongPress);
    }
}
