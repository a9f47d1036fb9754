/*
 * Pages full-screen images. Each page inflates viewpager_photo, loads its file path with Glide
 * into a TouchImageView, and records that view in the caller's pageMapTap by position. A single
 * tap flips isHideView and reports it through SetOnImageClick. A double tap reports once and
 * blocks the tap toggle until the next double tap. The flags and counter are fields shared by all
 * pages.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.methods.SetOnImageClick;
import com.telsaren.gallery.model.AllImage;
import com.telsaren.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewAllPhotosPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mlayoutInflater;
    ArrayList<AllImage> al_menu;
    SetOnImageClick imageClick;
    /**
     * Holds only the most recently built page's views.
     */
    TouchImageView imageView1;
    FrameLayout frameLayout;

    private GestureDetector mDetector;
    boolean isHideView = false;
    boolean isDoubleTap = false;
    int countClick = 0;
    /**
     * The constructor replaces this map with the caller's, so the caller sees each page's image
     * view.
     */
    private Map<Integer, View> pageMapTap = new HashMap<Integer, View>();
    String date = "";


    public ViewAllPhotosPagerAdapter(Context context, ArrayList<AllImage> al_menu, SetOnImageClick imageClick, Map<Integer, View> pageMapTap) {
        mContext = context;
        this.al_menu = al_menu;
        this.imageClick = imageClick;
        this.pageMapTap = pageMapTap;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return al_menu.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mlayoutInflater.inflate(R.layout.viewpager_photo, container, false);
        // Replaced on each page creation. Touch listeners read the field at touch time, so every
        // page feeds the newest detector.
        mDetector = new GestureDetector(mContext, new MyGestureDetector());

        imageView1 = itemView.findViewById(R.id.show_image);
        frameLayout = itemView.findViewById(R.id.frame_layout);

        MainActivity.ActionBarTitle.setText("");
        container.addView(itemView);
        pageMapTap.put(position, imageView1);

        Glide.with(mContext)
                .load("file://" + al_menu.get(position).getListImage())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.bg_image)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false))

                .into(imageView1);

        imageView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mDetector.onTouchEvent(motionEvent);
                // Returning false lets the click listener below still receive the tap.
                return false;
            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // For example, with both flags false, a tap sets isHideView to true and
                    // reports true. The next tap reports false.
                    if (!isDoubleTap) {
                        if (isHideView == true) {
                            isHideView = false;
                        } else {
                            isHideView = true;
                        }
                        imageClick.onImgClick(isHideView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page root in viewpager_photo must be a RelativeLayout, or this cast throws
        // ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }


    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // First double tap: reports true, resets isHideView to false, and blocks taps. Second
            // double tap: reports false and unblocks.
            if (countClick == 0) {
                isDoubleTap = true;
                isHideView = true;
                imageClick.onImgClick(isHideView);
                isHideView = false;
                countClick++;
            } else {
                isDoubleTap = false;
                imageClick.onImgClick(isHideView);
                countClick = 0;
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return super.onSingleTapConfirmed(ev);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Consumes every event inside a double tap gesture.
            return true;
        }
    }


}
