/*
 * Feeds a ViewPager with full-size previews of the AllImage list, one page per item. Each page is
 * inflated fresh, stored in the caller's pageMap under its position and filled by Glide from the
 * item's file path. Tapping the image reports the page position to previewClick.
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
import com.telsaren.gallery.model.AllImage;

import java.util.ArrayList;
import java.util.Map;

public class PreviewAllImagePageAdapter extends PagerAdapter {
    LayoutInflater mlayoutInflater;
    Context context;
    ArrayList<AllImage> al_menu;
    RecyclerClick previewClick;
    /**
     * Owned by the caller, who can look up the view built for a page; destroyItem leaves it
     * untouched, so it keeps the last view made for each position.
     */
    private Map<Integer, View> pageMap;


    public PreviewAllImagePageAdapter(Context context, ArrayList<AllImage> al_menu, RecyclerClick previewClick, Map<Integer, View> pageMap) {
        this.context = context;
        this.al_menu = al_menu;
        this.previewClick = previewClick;
        this.pageMap = pageMap;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return al_menu.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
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
        Glide.with(context).load("file://" + al_menu.get(position).getListImage()).into(previewImage);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the preview_image layout to have a RelativeLayout as its root.
        container.removeView((RelativeLayout) object);
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // changes to the list show at once.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page's key object is its own view, because instantiateItem returns that view.
        return (view == object);
    }
}
