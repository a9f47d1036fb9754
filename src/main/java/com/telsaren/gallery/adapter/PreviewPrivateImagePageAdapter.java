/*
 * Previews the contents of one private folder in a ViewPager. int_position selects a ModelHideImg
 * in hideImgs, and its getFolderImageBitmap list, the same list whose first entry
 * PhotosPrivateFolderAdapter uses as the folder thumbnail, gives one page per entry. Each page is
 * inflated, recorded in the caller's pageMap by position, loaded by Glide and forwards taps to
 * previewClick.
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
import com.telsaren.gallery.model.ModelHideImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreviewPrivateImagePageAdapter extends PagerAdapter {
    LayoutInflater mlayoutInflater;
    Context context;
    ArrayList<ModelHideImg> hideImgs;
    /**
     * Index of the folder being previewed; it must stay valid in hideImgs for as long as the pager
     * asks for pages.
     */
    int int_position;
    RecyclerClick previewClick;
    /**
     * Overwritten in the constructor with the caller's map.
     */
    private Map<Integer, View> pageMap = new HashMap<>();
    public PreviewPrivateImagePageAdapter(Context context, ArrayList<ModelHideImg> hideImgs, int int_position,RecyclerClick previewClick,Map<Integer, View> pageMap) {
        this.context = context;
        this.hideImgs = hideImgs;
        this.int_position = int_position;
        this.previewClick = previewClick;
        this.pageMap = pageMap;

        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // e.g. a folder with 7 entries gives 7 pages.
        return hideImgs.get(int_position).getFolderImageBitmap().size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mlayoutInflater.inflate(R.layout.preview_image, container, false);
        ImageView previewImage = itemView.findViewById(R.id.preview_image);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position passed on is the index within the selected folder's list.
                previewClick.onClick(position);
            }
        });
        container.addView(itemView);
        pageMap.put(position, itemView);
        Glide.with(context).load("file://" + hideImgs.get(int_position).getFolderImageBitmap().get(position)).into(previewImage);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast needs preview_image to have a RelativeLayout root.
        container.removeView((RelativeLayout) object);
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is keyed by its own view, as instantiateItem returns it.
        return (view == object);
    }
}
