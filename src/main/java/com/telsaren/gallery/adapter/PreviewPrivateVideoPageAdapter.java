/*
 * Pages through the paths stored in one entry of hideVideos, the entry at int_position, and shows
 * each path as an image that Glide loads into a page inflated from R.layout.preview_image. The
 * ViewPager reads getCount, calls instantiateItem for each page it shows and calls destroyItem
 * when a page leaves. Each created page view is also stored under its position in the map the
 * caller passes in. Tapping a page reports its index to previewClick.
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
import com.telsaren.gallery.model.ModelPrivateVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreviewPrivateVideoPageAdapter extends PagerAdapter {

    Context context;
    LayoutInflater mlayoutInflater;
    ArrayList<ModelPrivateVideo> hideVideos;
    /**
     * Index of the entry in hideVideos whose paths are paged; if it is out of range, getCount and
     * instantiateItem throw IndexOutOfBoundsException.
     */
    int int_position;
    RecyclerClick previewClick;

    public PreviewPrivateVideoPageAdapter(Context context, ArrayList<ModelPrivateVideo> hideVideos, int int_position, RecyclerClick previewClick, Map<Integer,View> pageMap) {
        this.context = context;
        this.hideVideos = hideVideos;
        this.int_position = int_position;
        this.previewClick = previewClick;
        // Field initializers run before the constructor body, so this replaces the empty HashMap
        // declared below with the caller's map.
        this.pageMap = pageMap;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Map<Integer, View> pageMap = new HashMap<Integer, View>();

    @Override
    public int getCount() {
        return hideVideos.get(int_position).getFolderDestnLocation().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // The page is attached to the container by the addView below, so attachToRoot is false
        // here.
        View itemView = mlayoutInflater.inflate(R.layout.preview_image, container, false);
        ImageView previewImage = itemView.findViewById(R.id.preview_image);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewClick.onClick(position);
            }
        });
        container.addView(itemView);

        pageMap.put(position, itemView);
        Glide.with(context).load("file://" + hideVideos.get(int_position).getFolderDestnLocation().get(position)).into(previewImage);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This cast assumes the root of R.layout.preview_image is a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // With POSITION_NONE, notifyDataSetChanged makes the pager drop and rebuild every page.
        return POSITION_NONE;
    }
}
