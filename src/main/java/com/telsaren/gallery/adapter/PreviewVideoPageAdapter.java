/*
 * Pages through the paths in getAll_videopath of the entry at int_position in al_menu, and shows
 * each one as an image that Glide loads into a page inflated from R.layout.preview_image. The
 * ViewPager reads getCount, then calls instantiateItem and destroyItem as pages enter and leave
 * the view. Each created page is stored by position in the caller's map. A tap on a page sends its
 * index to previewClick.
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
import com.telsaren.gallery.model.Model_Videos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreviewVideoPageAdapter extends PagerAdapter {

    Context context;
    LayoutInflater mlayoutInflater;
    ArrayList<Model_Videos> al_menu;
    /**
     * Index of the entry in al_menu whose paths are paged; it must be in range for getCount and
     * instantiateItem to work.
     */
    int int_position;
    RecyclerClick previewClick;

    public PreviewVideoPageAdapter(Context context, ArrayList<Model_Videos> al_menu, int int_position, RecyclerClick previewClick, Map<Integer,View> pageMap) {
        this.context = context;
        this.al_menu = al_menu;
        this.int_position = int_position;
        this.previewClick = previewClick;
        // The field initializer below runs before this line, so this assignment replaces it with
        // the caller's map.
        this.pageMap = pageMap;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Map<Integer, View> pageMap = new HashMap<Integer, View>();

    @Override
    public int getCount() {
        return al_menu.get(int_position).getAll_videopath().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mlayoutInflater.inflate(R.layout.preview_image, container, false);
        ImageView previewImage = itemView.findViewById(R.id.preview_image);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener keeps the page index from instantiateItem and reports that index,
                // not the view.
                previewClick.onClick(position);
            }
        });
        container.addView(itemView);
        pageMap.put(position, itemView);

        Glide.with(context).load("file://" + al_menu.get(int_position).getAll_videopath().get(position)).into(previewImage);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This cast requires the page layout root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every page be rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }
}
