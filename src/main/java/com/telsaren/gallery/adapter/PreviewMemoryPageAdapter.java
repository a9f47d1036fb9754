/*
 * Shows a flat list of image paths in a ViewPager, one page per string in al_menu. Each page is
 * inflated from preview_image, put into the caller's pageMap under its position, loaded by Glide
 * from its path and reports taps to previewClick with that position.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreviewMemoryPageAdapter extends PagerAdapter {
    LayoutInflater mlayoutInflater;
    Context context;
    ArrayList<String> al_menu;
    RecyclerClick previewClick;
    int int_position;
    /**
     * Replaced in the constructor by the map the caller passes in, so the caller can reach the
     * pages it shows.
     */
    private Map<Integer, View> pageMap = new HashMap<>();

    public PreviewMemoryPageAdapter(Context context, ArrayList<String> al_menu, int int_position, RecyclerClick previewClick, Map<Integer, View> pageMap) {
        this.context = context;
        this.al_menu = al_menu;
        this.int_position = int_position;
        this.previewClick = previewClick;
        this.pageMap = pageMap;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count follows al_menu directly, so adding or removing a path changes the pages
        // after notifyDataSetChanged.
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

        // Entries are only ever overwritten here; destroyItem does not remove them.
        pageMap.put(position, itemView);

        Glide.with(context).load("file://" + al_menu.get(position)).into(previewImage);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Relies on preview_image having a RelativeLayout root for the cast.
        container.removeView((RelativeLayout) object);
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE forces the pager to recreate all pages whenever the data set changes.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object returned by instantiateItem is the page view itself.
        return (view == object);
    }
}
