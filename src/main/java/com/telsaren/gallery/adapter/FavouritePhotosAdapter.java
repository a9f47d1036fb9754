/*
 * Shows favourite image files in a grid. Each cell inflates the shared photo layout, takes its
 * height from PrefFavourite, shows the favourite icon and loads the file through Glide while a
 * progress overlay is visible. A tap on a cell is passed to the RecyclerClick callback by
 * position. Paths and the item count are read from the list given to the constructor each time,
 * not from a copy.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.utility.PrefFavourite;

import java.util.List;

public class FavouritePhotosAdapter extends RecyclerView.Adapter<FavouritePhotosAdapter.Holder> {

    Context context;
    RecyclerClick rclick;

    List<String> mFavList;

    public FavouritePhotosAdapter(Context context, RecyclerClick rclick, List<String> favList) {
        this.context = context;
        this.rclick = rclick;
        this.mFavList = favList;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_allphotos,viewGroup,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {

        PrefFavourite prefFavourite = new PrefFavourite();

        ViewGroup.LayoutParams layoutParams = holder.rlayoutMain.getLayoutParams();
        // Every cell gets the same stored height whatever the image size, which keeps the grid
        // rows uniform.
        layoutParams.height = prefFavourite.getImageHeight(context);

        holder.rlayoutMain.setLayoutParams(layoutParams);
        // Every entry of this list is shown with the favourite icon.
        holder.imageFavourite.setVisibility(View.VISIBLE);

        Glide.with(context)
                .load("file://"+mFavList.get(position))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        // Returning false leaves failure handling to Glide; the progress overlay
                        // stays visible when a load fails.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        // The spinner is hidden once the image is ready; returning false still
                        // lets Glide put the drawable into the target.
                        holder.progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .apply(new RequestOptions().placeholder(R.drawable.bg_image))
                .into(holder.iv_image);

        holder.rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, which stays correct only while the list
                // is rebound after every change.
                rclick.onClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFavList.size();
    }

    /**
     * Caches the cell's views once per holder. The layout is shared with FolderAllPhotosAdapter,
     * whose check overlay is not touched here.
     */
    class Holder extends RecyclerView.ViewHolder {

        ImageView iv_image,imageFavourite;
        RelativeLayout rlayout,progress,rlayoutMain;

        public Holder(@NonNull View itemView) {
            super(itemView);

            iv_image = itemView.findViewById(R.id.all_img);
            imageFavourite = itemView.findViewById(R.id.image_favourite);
            rlayout = itemView.findViewById(R.id.layout_allimg);
            progress = itemView.findViewById(R.id.progress_relative);
            rlayoutMain = itemView.findViewById(R.id.rel_layout_main);
        }
    }
}
