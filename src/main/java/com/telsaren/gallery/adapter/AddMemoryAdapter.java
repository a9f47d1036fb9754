/*
 * Feeds a date-grouped, selectable photo grid for picking images to add to a memory. The
 * constructor inserts a copy of the first image of each date run into the caller's list, and
 * isPositionHeader turns each copy into a date header, so one list drives both headers and photo
 * cells. A tap on a photo cell toggles its selection in the shared check_state map, keyed by image
 * path. It also reports the change to the SelectedPhotosClick callback and keeps the static
 * AllPicCnt counter and the count label in step. Header cells show the date, or Today or Yesterday
 * when it matches.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.AddPhotosInMemoriesActivity;
import com.telsaren.gallery.fragment.ViewAllPhotosFragment;
import com.telsaren.gallery.methods.SelectedPhotosClick;
import com.telsaren.gallery.model.AllImage;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AddMemoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER1 = 1;
    public static final int TYPE_ITEM1 = 0;
    Context context;
    ArrayList<AllImage> allImageArrayList;
    /**
     * Selection state keyed by image path and shared with the caller; each bind writes an entry
     * for every photo it shows.
     */
    Map<String, Boolean> check_state;
    TextView txtSelectedImgCnt;
    List<String> mList;
    SelectedPhotosClick photosClick;
    /**
     * The last date seen while the constructor scans the list; it is used only there.
     */
    String date = "";

    public AddMemoryAdapter(Context context, ArrayList<AllImage> allImageArrayList, Map<String, Boolean> check_state, TextView txtSelectedImgCnt, SelectedPhotosClick photosClick) {
        this.context = context;
        this.allImageArrayList = allImageArrayList;
        this.check_state = check_state;
        this.txtSelectedImgCnt = txtSelectedImgCnt;
        this.photosClick = photosClick;

        // Inserts a copy of the first image of each new date in front of it, changing the caller's
        // own list. The size grows inside the loop, and the next index lands on the original,
        // whose date now matches, so each run gets one copy. Example: [A d1, B d1, C d2] becomes
        // [A, A, B, C, C], with headers at 0 and 3.
        for (int i = 0; i < allImageArrayList.size(); i++) {
            if (!date.equals(allImageArrayList.get(i).getDateTakenImage())) {
                date = allImageArrayList.get(i).getDateTakenImage();
                allImageArrayList.add(i, allImageArrayList.get(i));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


        // getItemViewType returns only these two types; any other value throws.
        if (viewType == TYPE_ITEM1) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.add_memory, viewGroup, false);

            return new VHItems(v);
        } else if (viewType == TYPE_HEADER1) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.header_date, viewGroup, false);

            return new VHHeader(v);
        }
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {


        if (viewHolder.getItemViewType() == TYPE_ITEM1) {

            final VHItems holder = (VHItems) viewHolder;

            // When sPhotosFlag is false, the check mark and padding are cleared first; the state
            // block at the end of bind sets them again from check_state.
            if (!ViewAllPhotosFragment.sPhotosFlag) {
                holder.checkUncheckImg.setImageResource(0);
                holder.rlayout.setPadding(0, 0, 0, 0);

            }


            new PrefFavourite();
            // Every cell takes the same height, read from stored preferences through
            // PrefFavourite.getImageHeightAll.
            ViewGroup.LayoutParams rl_lprmParams = holder.rlayout.getLayoutParams();
            rl_lprmParams.height = PrefFavourite.getImageHeightAll(context);
            holder.rlayout.setLayoutParams(rl_lprmParams);

            // A row is marked favourite when its path appears in the saved favourites list; a
            // recycled view first loses the mark of its earlier row.
            holder.imageFavIcon.setVisibility(View.GONE);
            // The favourites list is read from preferences again for each bound cell.
            mList = new PrefFavourite().getPath(context);
            if (mList != null) {
                if (mList.size() != 0) {
                    for (String s : mList) {
                        if (s.equals(allImageArrayList.get(position).getListImage())) {
                            holder.imageFavIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // The check mark starts hidden, and the state block after the listener shows it again
            // for a selected path.
            holder.checkUncheckImg.setVisibility(View.GONE);
            Glide
                    .with(context)
                    .load("file://" + allImageArrayList.get(position).getListImage())
                    .apply(new RequestOptions().placeholder(R.drawable.bg_image)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.imageView);


            // The row is read through getAdapterPosition when the tap happens, not from the bound
            // position, so the tap acts on the row the holder shows at that moment.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A path counts as selected only when check_state holds true for it; a missing
                    // key counts as unselected, so the first tap selects.
                    if (check_state.containsKey(allImageArrayList.get(holder.getAdapterPosition()).getListImage()) && Boolean.valueOf(check_state.get(allImageArrayList.get(holder.getAdapterPosition()).getListImage()))) {

                        //UnChecked Image viewer
                        holder.checkUncheckImg.setVisibility(View.GONE);
                        check_state.put(allImageArrayList.get(holder.getAdapterPosition()).getListImage(), false);
                        holder.rlayout.setPadding(0, 0, 0, 0);
                        holder.checkUncheckImg.setImageResource(0);
                        // The callback receives the path and its new state, while the static
                        // AllPicCnt in AddPhotosInMemoriesActivity tracks the count shown in the
                        // label.
                        photosClick.onClick(allImageArrayList.get(holder.getAdapterPosition()).getListImage(), false);

                        AddPhotosInMemoriesActivity.AllPicCnt--;


                    } else {
                        //check checked image viewer
                        holder.checkUncheckImg.setVisibility(View.VISIBLE);

                        check_state.put(allImageArrayList.get(holder.getAdapterPosition()).getListImage(), true);

                        holder.rlayout.setPadding(10, 10, 10, 10);
                        holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
                        photosClick.onClick(allImageArrayList.get(holder.getAdapterPosition()).getListImage(), true);


                        AddPhotosInMemoriesActivity.AllPicCnt++;

                        txtSelectedImgCnt.setText(AddPhotosInMemoriesActivity.AllPicCnt == 0 ? "Select Items" : AddPhotosInMemoriesActivity.AllPicCnt + " Selected");
                    }
                    // This runs after both branches, so the label reads Select Items at 0 and
                    // otherwise, with 3 picked for example, 3 Selected.
                    txtSelectedImgCnt.setText(AddPhotosInMemoriesActivity.AllPicCnt == 0 ? "Select Items" : AddPhotosInMemoriesActivity.AllPicCnt + " Selected");


                }
            });
            // Restores the cell from check_state so a recycled holder shows its current path's
            // state; a path seen for the first time is stored as false.
            if (check_state.containsKey(allImageArrayList.get(holder.getAdapterPosition()).getListImage()) && Boolean.valueOf(check_state.get(allImageArrayList.get(holder.getAdapterPosition()).getListImage()))) {
                holder.rlayout.setSelected(true);
                check_state.put(allImageArrayList.get(holder.getAdapterPosition()).getListImage(), true);
                holder.rlayout.setPadding(10, 10, 10, 10);
                holder.checkUncheckImg.setVisibility(View.VISIBLE);
                holder.checkUncheckImg.setImageResource(R.drawable.check_mark);
            } else {

                holder.rlayout.setSelected(false);
                holder.checkUncheckImg.setVisibility(View.GONE);
                check_state.put(allImageArrayList.get(holder.getAdapterPosition()).getListImage(), false);
                holder.rlayout.setPadding(0, 0, 0, 0);


            }




        }
        else if (viewHolder.getItemViewType() == TYPE_HEADER1) {


            final VHHeader holder = (VHHeader) viewHolder;

            try {

                // Today's date formatted as dd MMMM yyyy; the header reads Today only when the
                // stored date text equals it, reads Yesterday when it equals
                // Util.getYesterdayDateString, and otherwise keeps the date.
                CharSequence dateCurDate = DateFormat.format("dd MMMM yyyy", new Date().getTime());


                // A header row holds the constructor's copy of its run's first image, so its date
                // is the run's date.
                holder.txtHeader.setText(allImageArrayList.get(holder.getAdapterPosition()).getDateTakenImage());
                if (dateCurDate.equals(holder.txtHeader.getText())) {
                    holder.txtHeader.setText("Today");

                } else if (Util.getYesterdayDateString().equals(holder.txtHeader.getText())) {
                    holder.txtHeader.setText("Yesterday");

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }


    }

    @Override
    public int getItemCount() {
        return allImageArrayList.size();
    }


    class VHItems extends RecyclerView.ViewHolder {
        ImageView imageView, imageFavIcon;
        RelativeLayout rlayout;
        ImageView checkUncheckImg;

        public VHItems(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview);
            imageFavIcon = itemView.findViewById(R.id.imageFavIcon);
            checkUncheckImg = itemView.findViewById(R.id.img_checked_memory);
            rlayout = itemView.findViewById(R.id.rlout_add);
        }

    }

    class VHHeader extends RecyclerView.ViewHolder {
        TextView txtHeader;
        LinearLayout layoutHeader;

        public VHHeader(@NonNull View itemView) {
            super(itemView);
            txtHeader = itemView.findViewById(R.id.txt_header);
            layoutHeader = itemView.findViewById(R.id.layout_date_header);

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER1;

        return TYPE_ITEM1;
    }

    /**
     * Position 0 is always a header, and any other position is one when its date differs from the
     * row before. With the constructor's copies, the copy becomes the header and the original
     * right after it stays an item.
     */
    private boolean isPositionHeader(int position) {
        if (position == 0) {
            return true;
        }
        return !allImageArrayList.get(position).getDateTakenImage().equals(allImageArrayList.get(position - 1).getDateTakenImage());
    }

}
