/*
 * Previews the images of one folder in a ViewPager: int_position chooses the Model_Image entry in
 * al_menu, and its getTest_all_imgpath list supplies one page per image. Each page is inflated,
 * stored in the caller's pageMap by position, loaded through Glide from getStr_path, and reports
 * taps to previewClick.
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
import com.telsaren.gallery.model.Model_Image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreviewImagePageAdapter extends PagerAdapter {
    LayoutInflater mlayoutInflater;
    Context context;
    ArrayList<Model_Image> al_menu;
    RecyclerClick previewClick;
    /**
     * Index of the chosen folder in al_menu; getCount and instantiateItem both read it, so it must
     * be a valid index into that list.
     */
    int int_position;
    /**
     * This starting map is replaced by the caller's map in the constructor.
     */
    private Map<Integer, View> pageMap = new HashMap<>();


    public PreviewImagePageAdapter(Context context, ArrayList<Model_Image> al_menu, int int_position, RecyclerClick previewClick, Map<Integer, View> pageMap) {
        this.context = context;
        this.al_menu = al_menu;
        this.int_position = int_position;
        this.previewClick = previewClick;
        this.pageMap = pageMap;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count is the chosen folder's image count, e.g. a folder with 12 paths gives 12
        // pages.
        return al_menu.get(int_position).getTest_all_imgpath().size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mlayoutInflater.inflate(R.layout.preview_image, container, false);
        ImageView previewImage = itemView.findViewById(R.id.preview_image);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position here is the index inside the chosen folder, not within al_menu.
                previewClick.onClick(position);
            }
        });
        container.addView(itemView);

        pageMap.put(position, itemView);

        Glide.with(context).load("file://" + al_menu.get(int_position).getTest_all_imgpath().get(position).getStr_path()).into(previewImage);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast assumes preview_image has a RelativeLayout root.
        container.removeView((RelativeLayout) object);
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every page be rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page is its own key, as returned by instantiateItem.
        return (view == object);
    }
}
