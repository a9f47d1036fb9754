/*
 * Shows the images of one folder, chosen by int_position from al_menu, in a grid that supports a
 * selection mode. Outside that mode a tap goes to the RecyclerClick callback. A long press enters
 * the mode, after which taps toggle entries in the caller's check_state map, and the header
 * TextView holds the selected count. Local broadcasts announce entering and leaving the mode, and
 * app-wide countAllIntent broadcasts say whether every image is selected. An incoming
 * LongPressIntent broadcast resets the mode and the count, and the owner must call myOnDestroy to
 * unregister that receiver.
 */
package com.telsaren.gallery.adapter;

import android.app.Activity;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.Model_Image;
import com.telsaren.gallery.utility.PrefFavourite;

import java.util.ArrayList;
import java.util.Map;

public class FolderAllPhotosAdapter extends RecyclerView.Adapter<FolderAllPhotosAdapter.Holder> {

    Activity context;
    ArrayList<Model_Image> al_menu;
    /**
     * Index of the folder inside al_menu; every image lookup goes through
     * al_menu.get(int_position).getTest_all_imgpath().
     */
    int int_position;
    /**
     * Static, so the count is shared by all instances of this adapter.
     */
    public static int countPhoto;
    /**
     * True while selection mode is active; it changes how taps, long presses and rebinding behave.
     */
    boolean flag = false;
    RecyclerClick rclick;
    /**
     * Maps an adapter position to whether it is checked; a missing key counts as unchecked.
     */
    Map<Integer, Boolean> check_state;
    TextView txtSelectedImgCnt;

    public FolderAllPhotosAdapter(Activity context, ArrayList<Model_Image> al_menu, int int_position, RecyclerClick rclick, Map<Integer, Boolean> check_state, TextView txtSelectedImgCnt) {
        this.context = context;
        this.al_menu = al_menu;
        this.int_position = int_position;
        this.rclick = rclick;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;
        // The receiver is registered on the Activity for as long as the adapter exists, until
        // myOnDestroy unregisters it.
        context.registerReceiver(bReceiverLongPress, new IntentFilter("LongPressIntent"));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_allphotos,viewGroup,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {

        PrefFavourite prefFavourite = new PrefFavourite();

        ViewGroup.LayoutParams layoutParams = holder.rlayoutMain.getLayoutParams();
        layoutParams.height = prefFavourite.getImageHeight(context);

        holder.rlayoutMain.setLayoutParams(layoutParams);

        // The favourite mark comes from the model's flag for each image.
        if (al_menu.get(int_position).getTest_all_imgpath().get(position).isFav()) {
            holder.imgFavIcon.setVisibility(View.VISIBLE);
        }else {
            holder.imgFavIcon.setVisibility(View.GONE);
        }

        // Outside selection mode a recycled cell loses any check image and padding left from
        // earlier use.
        if (!flag) {
            holder.checkUncheckImg.setImageResource(0);
            holder.rlayout.setPadding(0, 0, 0, 0);
        }

        Glide.with(context)
                .load(al_menu.get(int_position).getTest_all_imgpath().get(position).getStr_path())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        holder.progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .apply(new RequestOptions().placeholder(R.drawable.bg_image).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.iv_image);

        holder.rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flag) {

                    // Unchecking: the cell loses its inset and check image, and the count is taken
                    // from the header, then lowered by one.
                    if (check_state.containsKey(holder.getAdapterPosition()) && check_state.get(holder.getAdapterPosition())) {

                        holder.checkUncheckImg.setVisibility(View.GONE);
                        check_state.put(holder.getAdapterPosition(), false);
                        holder.rlayout.setPadding(0,0,0,0);

                        // Current count is read back from the header; the folder name there means nothing is selected
                        countPhoto = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals(al_menu.get(int_position).getStr_folder()) ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected","")));
                        // For example, a header of "3 Selected" parses to 3 and becomes 2.
                        countPhoto = countPhoto - 1;

                        // Reaching zero tells listeners to deselect and leaves selection mode, so
                        // the next tap opens the image.
                        if (countPhoto == 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage","false"));
                            flag = false;
                        }
                        holder.checkUncheckImg.setImageResource(0);

                    }else {

                        holder.checkUncheckImg.setVisibility(View.VISIBLE);
                        check_state.put(holder.getAdapterPosition(), true);
                        holder.rlayout.setPadding(15,15,15,15);

                        // Checking: a header equal to the folder name parses as 0, so the first
                        // tap makes it "1 Selected".
                        countPhoto = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals(al_menu.get(int_position).getStr_folder()) ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected","")));
                        countPhoto = countPhoto + 1;


                        holder.checkUncheckImg.setImageResource(R.drawable.check_mark);

                        txtSelectedImgCnt.setText(countPhoto == 0 ? al_menu.get(int_position).getStr_folder() : countPhoto+" Selected");

                    }

                    // Runs after both branches; a count of 0 puts the folder name back, which the
                    // parse above reads as zero next time.
                    txtSelectedImgCnt.setText(countPhoto == 0 ? al_menu.get(int_position).getStr_folder() : countPhoto+" Selected");

                }else {
                    // Outside selection mode the tap reports the holder's current adapter
                    // position, not the bound one.
                    rclick.onClick(holder.getAdapterPosition());
                }

                // Runs after every tap in either mode, through the app-wide broadcast unlike the
                // local ones. For example, 12 selected out of 12 images sends "true".
                if (countPhoto == al_menu.get(int_position).getTest_all_imgpath().size()) {
                    context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage","true"));
                }else {
                    context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage","false"));
                }
            }
        });

        holder.rlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only enters selection mode when not already in it; it returns true in every
                // case, so no click follows the long press.
                if (!flag) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("deleteIntent").putExtra("deleteImage","true"));
                    flag = true;
                    holder.checkUncheckImg.setVisibility(View.VISIBLE);
                    check_state.put(holder.getAdapterPosition(),true);
                    holder.rlayout.setPadding(15,15,15,15);

                    // Here the static count is incremented directly instead of being parsed from
                    // the header.
                    countPhoto++;

                    if (countPhoto == al_menu.get(int_position).getTest_all_imgpath().size()) {
                        context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage","true"));
                    }else {
                        context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage","false"));
                    }
                    // The header switches from the folder name to the count as soon as selection
                    // starts.
                    txtSelectedImgCnt.setText(countPhoto+" Selected");
                    holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                }
                return true;
            }
        });

        // On rebind in selection mode, the check visuals are restored from check_state; unchecked
        // positions are written back as false, so every bound position gets a key.
        if (flag) {
            if (check_state.containsKey(position) && check_state.get(position)) {
                holder.rlayout.setSelected(true);
                check_state.put(position, true);
                holder.rlayout.setPadding(15,15,15,15);
                holder.checkUncheckImg.setVisibility(View.VISIBLE);
                holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
            }
            else{
                holder.rlayout.setSelected(false);
                holder.checkUncheckImg.setVisibility(View.GONE);
                check_state.put(position, false);
                holder.rlayout.setPadding(0,0,0,0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the number of images in the chosen folder.
        return al_menu.get(int_position).getTest_all_imgpath().size();
    }

    /**
     * Must be called by the owner before the Activity goes away, because the constructor
     * registered the receiver on it.
     */
    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPress);
    }

    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LongPressIntent")) {
                intent.getExtras().getString("longPress");
                // Resets to normal mode with a zero count; this receiver does not clear
                // check_state or redraw cells.
                flag = false;
                countPhoto = 0;
            }else {
                Log.e("delete image value","..wwwwwww");
            }
        }
    };

    /**
     * Holds the cell's views, including the check overlay that only this adapter uses.
     */
    class Holder extends RecyclerView.ViewHolder {

        ImageView iv_image,imgFavIcon;
        RelativeLayout rlayout,progress,rlayoutMain;
        ImageView checkUncheckImg;

        public Holder(@NonNull View itemView) {
            super(itemView);

            iv_image = itemView.findViewById(R.id.all_img);
            imgFavIcon = itemView.findViewById(R.id.image_favourite);
            rlayout = itemView.findViewById(R.id.layout_allimg);
            rlayoutMain = itemView.findViewById(R.id.rel_layout_main);
            progress = itemView.findViewById(R.id.progress_relative);
            checkUncheckImg = itemView.findViewById(R.id.check_uncheck_img);
        }
    }
}
