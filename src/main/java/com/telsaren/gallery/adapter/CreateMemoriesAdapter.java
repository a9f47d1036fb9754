/*
 * Shows a list of image paths or URIs as a grid of Glide-loaded thumbnails, with the check mark
 * overlay of the shared item layout always hidden, so rows are for display only.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telsaren.gallery.R;

import java.util.ArrayList;

public class CreateMemoriesAdapter extends RecyclerView.Adapter<CreateMemoriesAdapter.Holder> {
    ArrayList<String> arrayListImage;
    Context context;

    public CreateMemoriesAdapter(Context context, ArrayList<String> arrayListImage) {
        this.context = context;
        this.arrayListImage = arrayListImage;
        // Stable ids are off, so rows are matched by position.
        setHasStableIds(false);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memories_recycler_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // The layout carries a check mark view, which this adapter never shows.
        holder.checkUncheckImg.setVisibility(View.GONE);
        // Each path is loaded as given, with Glide caching both source and resized images on disk.
        Glide.with(context).load(arrayListImage.get(position)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return arrayListImage.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkUncheckImg;

        public Holder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview);
            checkUncheckImg = itemView.findViewById(R.id.img_checked_memory);
        }
    }
}
