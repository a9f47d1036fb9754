/*
 * Shows favourite images in a ViewPager, with mFavList holding one file path per page. Each page
 * inflates preview_image, registers itself in the caller's pageMap by position, loads its path
 * through Glide and reports taps to previewClick with its position.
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

import java.util.List;
import java.util.Map;

public class PreviewFavouritePageAdapter extends PagerAdapter {
    LayoutInflater mlayoutInflater;
    Context context;
    List<String> mFavList;
    RecyclerClick previewClick;
    /**
     * Filled per position as pages are built; destroyItem leaves entries in place, so the caller
     * sees the last view made for each index.
     */
    private Map<Integer, View> pageMap;

    public PreviewFavouritePageAdapter(Context context, List<String> mFavList, RecyclerClick previewClick, Map<Integer, View> pageMap) {
        this.context = context;
        this.mFavList = mFavList;
        this.previewClick = previewClick;
        this.pageMap = pageMap;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mFavList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mlayoutInflater.inflate(R.layout.preview_image, container, false);
        ImageView previewImage = itemView.findViewById(R.id.preview_image);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when the page was built, not the pager's current
                // item.
                previewClick.onClick(position);
            }
        });
        container.addView(itemView);

        pageMap.put(position, itemView);

        Glide.with(context).load("file://" + mFavList.get(position)).into(previewImage);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Works only while preview_image has a RelativeLayout root; any other root type fails the
        // cast.
        container.removeView((RelativeLayout) object);
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that no page keeps its place, so all are rebuilt on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check, since each page is keyed by the view it returns.
        return (view == object);
    }
}
