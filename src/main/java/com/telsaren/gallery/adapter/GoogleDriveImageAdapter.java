/*
 * Shows images fetched from Google Drive as a thumbnail grid and reports a tapped cell's position
 * to a RecyclerClick callback. Each cell reuses the gallery layout but loads the path stored in
 * its ModelDriveImage.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.request.target.Target;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.ModelDriveImage;

import java.util.ArrayList;

public class GoogleDriveImageAdapter extends RecyclerView.Adapter<GoogleDriveImageAdapter.Holder> {
    Context context;
    ArrayList<ModelDriveImage> driveImages;
    RecyclerClick rclick;

    public GoogleDriveImageAdapter(Context context, ArrayList<ModelDriveImage> driveImages, RecyclerClick rclick) {
        this.context = context;
        this.driveImages = driveImages;
        this.rclick = rclick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int i) {
        // Same cell layout as the local galleries, so the Holder looks up the same view ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final GoogleDriveImageAdapter.Holder holder, final int position) {
        // The progress overlay is hidden before loading starts, so no spinner is shown for Drive
        // images.
        holder.progress.setVisibility(View.GONE);
        // Loads whatever getBitmapImagePath returns; with no placeholder set, a recycled cell may
        // show its old picture until the load finishes.
        Glide.with(context).load(driveImages.get(position).getBitmapImagePath()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.progress.setVisibility(View.GONE);
                return false;

            }
        }).into(holder.iv_image);
        holder.rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the cell was bound, not the holder's current
                // adapter position.
                rclick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Item count is the size of the list passed to the constructor; the adapter reads that
        // same list, so changes to it show up after a notify call.
        return driveImages.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        RelativeLayout rlayout, progress;

        public Holder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.all_img);
            progress = itemView.findViewById(R.id.progress_relative);
            rlayout = itemView.findViewById(R.id.layout_allimg);
        }
    }
}
