/*
 * Pages through ModelDriveImage items in a ViewPager, showing each item's getBitmapImagePath file
 * at full size. instantiateItem builds a page, records it in the caller's pageMap under its
 * position, and forwards taps on the image to previewClick with that position. destroyItem only
 * detaches the view.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.model.ModelDriveImage;

import java.util.ArrayList;
import java.util.Map;

public class PreviewDrivePageAdapter extends PagerAdapter {
    LayoutInflater mlayoutInflater;
    Context context;
    ArrayList<ModelDriveImage> driveImageArrayList;
    RecyclerClick previewClick;
    /**
     * Shared with the caller; pages are added here and never removed, so a position maps to its
     * most recently built view.
     */
    private Map<Integer, View> pageMap;

    public PreviewDrivePageAdapter(Context context, ArrayList<ModelDriveImage> driveImageArrayList, RecyclerClick previewClick, Map<Integer, View> pageMap) {
        this.context = context;
        this.driveImageArrayList = driveImageArrayList;
        this.previewClick = previewClick;
        this.pageMap = pageMap;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return driveImageArrayList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // A new view is inflated for every page; nothing is reused between pages.
        View itemView = mlayoutInflater.inflate(R.layout.preview_image, container, false);
        ImageView previewImage = itemView.findViewById(R.id.preview_image);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewClick.onClick(position);
            }
        });
        container.addView(itemView);
        pageMap.put(position, itemView);
        Glide.with(context).load("file://" + driveImageArrayList.get(position).getBitmapImagePath()).into(previewImage);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Casting to RelativeLayout relies on the root of preview_image being one.
        container.removeView((RelativeLayout) object);
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // Always reporting POSITION_NONE forces the pager to recreate each page when the data set
        // changes.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches because instantiateItem returns the page view itself as its key.
        return (view == object);
    }
}
