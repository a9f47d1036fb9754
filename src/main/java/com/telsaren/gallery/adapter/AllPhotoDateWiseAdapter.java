/*
 * Shows a device's photos as a RecyclerView grid grouped by the date each was taken, with a date
 * header row above each group, and lets the user mark photos for sharing or deleting. The
 * constructor reshapes the caller's list so that header rows are ordinary list entries, and
 * getItemViewType later recognises them by comparing neighbouring dates. Selection state lives in
 * the caller's check_state map keyed by image path, in the static sPhotosFlag and cntAllPic of
 * ViewAllPhotosFragment, and in the text of txtSelectedImgCnt, which is read back to get the
 * count. A "BackManageExit" broadcast clears the selection, and myOnDestroy must be called to
 * unregister that receiver.
 */
package com.telsaren.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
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
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.AllPhotosDateWisePagerFragment;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.methods.SelectedPhotosClick;
import com.telsaren.gallery.model.AllImage;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.telsaren.gallery.fragment.MainPhotoVideoFragment.mAllPhotosDelete;
import static com.telsaren.gallery.fragment.MainPhotoVideoFragment.mAllPhotosShare;
import static com.telsaren.gallery.fragment.MainPhotoVideoFragment.mOptionMenu;
import static com.telsaren.gallery.fragment.ViewAllPhotosFragment.cntAllPic;
import static com.telsaren.gallery.fragment.ViewAllPhotosFragment.sPhotosFlag;

public class AllPhotoDateWiseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<AllImage> allImageArrayList;
    List<String> mList;
    /**
     * Marks keyed by image path, shared with the caller; true means marked, and bound items in
     * selection mode always get an entry.
     */
    Map<String, Boolean> check_state;
    /**
     * Label that also stores the selected count, as "Gallery" for zero or "N Selected".
     */
    TextView txtSelectedImgCnt;
    RecyclerClick rclick;
    FragmentManager fragManager;
    /**
     * Date of the last group seen while the constructor inserts header entries.
     */
    String date = "";

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    SelectedPhotosClick photosClick;

    public AllPhotoDateWiseAdapter(Context context, ArrayList<AllImage> allImageArrayList, Map<String, Boolean> check_state, TextView txtSelectedImgCnt, RecyclerClick rclick, SelectedPhotosClick photosClick) {
        this.context = context;
        this.allImageArrayList = allImageArrayList;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;
        this.rclick = rclick;
        this.photosClick = photosClick;
        fragManager = ((AppCompatActivity) context).getSupportFragmentManager();
        // Registered here and unregistered only in myOnDestroy, so each adapter must be paired
        // with that call.
        context.registerReceiver(bReceiverLongPress, new IntentFilter("BackManageExit"));
        // Insert a duplicate entry before the first image of each date to act as its header row
        for (int m = 0; m < allImageArrayList.size(); m++) {
            if (!date.equals(allImageArrayList.get(m).getDateTakenImage())) {
                date = allImageArrayList.get(m).getDateTakenImage();
                allImageArrayList.add(m, allImageArrayList.get(m));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewall_recycler_item, parent, false);
                return new VHItems(view);
            case TYPE_HEADER:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_date, parent, false);
                return new VHHeader(view1);
            default:
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                final VHHeader HeaderHolder = (VHHeader) holder;
                try {
                    // Today is formatted as "dd MMMM yyyy", so the label changes only when
                    // getDateTakenImage returns that exact form.
                    CharSequence todayDate = DateFormat.format("dd MMMM yyyy", new Date().getTime());
                    // A header entry is a copy of its group's first image, so its date is the
                    // group's date.
                    HeaderHolder.txtHeader.setText(allImageArrayList.get(HeaderHolder.getAdapterPosition()).getDateTakenImage());
                    if (todayDate.equals(HeaderHolder.txtHeader.getText())) {
                        HeaderHolder.txtHeader.setText("Today");
                    } else if (Util.getYesterdayDateString().equals(HeaderHolder.txtHeader.getText())) {
                        HeaderHolder.txtHeader.setText("Yesterday");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HeaderHolder.layoutHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the header's adapter position, which counts header rows, to the
                        // caller.
                        rclick.onClick(HeaderHolder.getAdapterPosition());
                    }
                });
                break;

            case TYPE_ITEM:
                final VHItems holder1 = (VHItems) holder;
                // Outside selection mode a recycled holder may still show a mark, so it is reset
                // here.
                if (!sPhotosFlag) {
                    holder1.checkUncheckImg.setImageResource(0);
                    holder1.rlayout.setPadding(0, 0, 0, 0);
                }
                PrefFavourite prefFavourite = new PrefFavourite();
                ViewGroup.LayoutParams param = holder1.rlayout.getLayoutParams();
                // Every item cell takes the height stored by PrefFavourite.
                param.height = PrefFavourite.getImageHeightAll(context);
                holder1.rlayout.setLayoutParams(param);
                mList = new PrefFavourite().getPath(context);
                // A recycled holder's heart is cleared first.
                holder1.imageFavIcon.setVisibility(View.GONE);
                if (mList != null && mList.size() != 0) {
                    for (String s : mList) {
                        // Shows the heart when the saved favourite paths contain this image's
                        // path.
                        if (s.equals(allImageArrayList.get(position).getListImage())) {
                            holder1.imageFavIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
                holder1.checkUncheckImg.setVisibility(View.GONE);
                // Glide loads the file by path; the progress overlay is hidden only once a
                // drawable is ready, so it stays visible after a failed load. Both callbacks
                // return false so Glide still sets the image or placeholder itself.
                Glide.with(context)
                        .load("file://" + allImageArrayList.get(position).getListImage())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder1.progress.setVisibility(View.GONE);
                                return false;
                            }
                        }).apply(new RequestOptions()
                        .placeholder(R.drawable.bg_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(holder1.imageView);
                holder1.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sPhotosFlag) {

                            // Uses getAdapterPosition rather than the bound position because rows
                            // may have moved since binding.
                            if (check_state.containsKey(allImageArrayList.get(holder1.getAdapterPosition()).getListImage()) && check_state.get(allImageArrayList.get(holder1.getAdapterPosition()).getListImage())) {

                                holder1.checkUncheckImg.setVisibility(View.GONE);
                                check_state.put(allImageArrayList.get(holder1.getAdapterPosition()).getListImage(), false);
                                holder1.rlayout.setPadding(0, 0, 0, 0);

                                // The count is parsed from the label: "Gallery" gives 0, "3
                                // Selected" gives 3. After this deselect it becomes 2 and the
                                // label later reads "2 Selected".
                                cntAllPic = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Gallery") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                                photosClick.onClick(allImageArrayList.get(holder1.getAdapterPosition()).getListImage(), false);
                                cntAllPic--;

                                // Unmarking the last photo leaves selection mode and hides the
                                // share, delete and menu controls.
                                if (cntAllPic == 0) {
                                    sPhotosFlag = false;
                                    mAllPhotosShare.setVisibility(View.GONE);
                                    mAllPhotosDelete.setVisibility(View.GONE);
                                    mOptionMenu.setVisibility(View.GONE);

                                }
                                holder1.checkUncheckImg.setImageResource(0);
                            } else {
                                holder1.checkUncheckImg.setVisibility(View.VISIBLE);
                                check_state.put(allImageArrayList.get(holder1.getAdapterPosition()).getListImage(), true);
                                holder1.rlayout.setPadding(10, 10, 10, 10);
                                photosClick.onClick(allImageArrayList.get(holder1.getAdapterPosition()).getListImage(), true);

                                // Example: "Gallery" gives 0, incremented to 1, so the label
                                // becomes "1 Selected".
                                cntAllPic = Integer.parseInt(String.valueOf(txtSelectedImgCnt.getText().toString().equals("Gallery") ? 0 : txtSelectedImgCnt.getText().toString().replace(" Selected", "")));
                                cntAllPic++;

                                holder1.checkUncheckImg.setImageResource(R.drawable.check_mark);
                                txtSelectedImgCnt.setText(cntAllPic == 0 ? "Gallery" : cntAllPic + " Selected");
                            }
                            txtSelectedImgCnt.setText(cntAllPic == 0 ? "Gallery" : cntAllPic + " Selected");
                        } else {
                            // Outside selection mode a tap opens the pager fragment on top of
                            // layout_container, passing the path and the adapter position, which
                            // counts header rows.
                            AllPhotosDateWisePagerFragment fragInfo = new AllPhotosDateWisePagerFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("imgPath", allImageArrayList.get(holder1.getAdapterPosition()).getListImage());
                            bundle.putInt("position", holder1.getAdapterPosition());
                            MainActivity.fab.setVisibility(View.GONE);
                            MainActivity.fabCreateMemories.setVisibility(View.GONE);
                            fragInfo.setArguments(bundle);
                            FragmentTransaction trans = fragManager.beginTransaction();
                            trans.add(R.id.layout_container, fragInfo, "AllPhotosDateWisePagerFragment");
                            trans.commit();
                        }
                    }
                });
                holder1.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press only starts selection mode; during selection it does
                        // nothing.
                        if (!sPhotosFlag) {
                            sPhotosFlag = true;
                            holder1.checkUncheckImg.setVisibility(View.VISIBLE);
                            check_state.put(allImageArrayList.get(holder1.getAdapterPosition()).getListImage(), true);
                            holder1.rlayout.setPadding(10, 10, 10, 10);

                            // Increments the shared cntAllPic as it stands instead of parsing the
                            // label as a tap does.
                            cntAllPic++;
                            photosClick.onClick(allImageArrayList.get(holder1.getAdapterPosition()).getListImage(), true);
                            txtSelectedImgCnt.setText(cntAllPic + " Selected");
                            holder1.checkUncheckImg.setImageResource(R.drawable.check_mark);
                            mAllPhotosShare.setVisibility(View.VISIBLE);
                            mAllPhotosDelete.setVisibility(View.VISIBLE);
                            mOptionMenu.setVisibility(View.VISIBLE);
                        }
                        // Returning true consumes the long press, so no tap follows it.
                        return true;
                    }
                });
                // Reapplies marks from check_state after recycling and writes false for unmarked
                // paths, so every bound path gets an entry.
                if (sPhotosFlag) {
                    if (check_state.containsKey(allImageArrayList.get(position).getListImage()) && check_state.get(allImageArrayList.get(position).getListImage())) {
                        holder1.rlayout.setSelected(true);
                        check_state.put(allImageArrayList.get(position).getListImage(), true);
                        holder1.rlayout.setPadding(10, 10, 10, 10);
                        holder1.checkUncheckImg.setVisibility(View.VISIBLE);
                        holder1.checkUncheckImg.setImageResource(R.drawable.check_mark);
                    } else {
                        holder1.rlayout.setSelected(false);
                        holder1.checkUncheckImg.setVisibility(View.GONE);
                        check_state.put(allImageArrayList.get(position).getListImage(), false);
                        holder1.rlayout.setPadding(0, 0, 0, 0);
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return allImageArrayList.size();
    }

    /**
     * A row is a header when it is first or its date differs from the row before, which matches
     * the copies the constructor inserts.
     */
    private boolean isPositionHeader(int position) {
        return position == 0 || !allImageArrayList.get(position).getDateTakenImage().equals(allImageArrayList.get(position - 1).getDateTakenImage());
    }

    @Override
    public int getItemViewType(int position) {
        // 1 is TYPE_HEADER and 0 is TYPE_ITEM.
        return isPositionHeader(position) ? 1 : 0;
    }

    class VHItems extends RecyclerView.ViewHolder {

        ImageView imageView, imageFavIcon;
        RelativeLayout rlayout;
        ImageView checkUncheckImg;
        RelativeLayout progress;

        public VHItems(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
            imageFavIcon = itemView.findViewById(R.id.imageFavIcon);
            checkUncheckImg = itemView.findViewById(R.id.img_checked_memory);
            rlayout = itemView.findViewById(R.id.rlout_add);
            progress = itemView.findViewById(R.id.progress_relative);
        }
    }

    class VHHeader extends RecyclerView.ViewHolder {

        LinearLayout layoutHeader;
        TextView txtHeader;

        public VHHeader(@NonNull View itemView) {
            super(itemView);
            txtHeader = itemView.findViewById(R.id.txt_header);
            layoutHeader = itemView.findViewById(R.id.layout_date_header);
        }
    }


    public void myOnDestroy() {
        context.unregisterReceiver(bReceiverLongPress);
    }

    /**
     * Handles "BackManageExit" by dropping every mark, leaving selection mode and rebinding all
     * rows.
     */
    private BroadcastReceiver bReceiverLongPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BackManageExit")) {
                String need = intent.getExtras().getString("backexit");
                // The marked paths are also dropped from the caller's list of selected paths.
                for (String path : check_state.keySet()) {
                    if (check_state.get(path)) photosClick.onClick(path, false);
                }
                // Cleared after the loop, since the loop iterates over this map's keys.
                check_state.clear();
                sPhotosFlag = false;
                // Rebinding all rows resets their check marks and padding because sPhotosFlag is
                // now false.
                notifyDataSetChanged();
            } else
                Log.e("delete image value", "..wwwwwww");
        }
    };
}
