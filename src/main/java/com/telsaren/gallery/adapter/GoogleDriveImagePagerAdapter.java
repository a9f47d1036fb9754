/*
 * Pages through Google Drive images in a ViewPager, each page a zoomable TouchImageView. Single
 * taps toggle a hide flag and pass it to SetOnImageClick; double taps alternate between reporting
 * hide and show and block the single-tap toggle in between. Every image view created is recorded
 * in the caller's pageMapTap under its position, so the caller can reach a page's view.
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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.SetOnImageClick;
import com.telsaren.gallery.model.ModelDriveImage;
import com.telsaren.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoogleDriveImagePagerAdapter extends PagerAdapter {

    ArrayList<ModelDriveImage> driveImageArrayList;
    Context mContext;
    LayoutInflater mlayoutInflater;
    SetOnImageClick imageClick;
    private GestureDetector mDetector;
    TouchImageView imageView;
    /**
     * Shared by all pages: the last hide state reported to imageClick.
     */
    boolean isHideView = false;
    boolean isDoubleTap = false;
    /**
     * Counts double taps modulo 2; 0 means the next double tap is the first of a pair.
     */
    int countClick = 0;
    private Map<Integer, View> pageMapTap = new HashMap<>();

    public GoogleDriveImagePagerAdapter(Context mContext, ArrayList<ModelDriveImage> driveImageArrayList, SetOnImageClick imageClick, Map<Integer, View> pageMapTap) {
        this.mContext = mContext;
        this.driveImageArrayList = driveImageArrayList;
        this.imageClick = imageClick;
        // The caller's map replaces the initial empty one, so entries written in instantiateItem
        // are visible to the caller.
        this.pageMapTap = pageMapTap;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return driveImageArrayList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The detector is kept in a field shared by all pages, and each touch goes to whatever
        // detector that field holds when the touch arrives.
        mDetector = new GestureDetector(mContext, new MyGestureDetector());
        View itemView = mlayoutInflater.inflate(R.layout.viewpager_photo, container, false);
        imageView = itemView.findViewById(R.id.show_image);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                // Returning false leaves the event to TouchImageView's own zoom handling and to
                // the click listener below.
                return false;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a double-tap pair is open, single taps are ignored; otherwise each tap
                // flips isHideView, e.g. false to true, and reports the new value.
                if (!isDoubleTap) {
                    if (isHideView) {
                        isHideView = false;
                    } else {
                        isHideView = true;
                    }
                    imageClick.onImgClick(isHideView);
                }
            }
        });

        container.addView(itemView);
        // Entries are never removed in destroyItem, so the map keeps views of pages that were torn
        // down.
        pageMapTap.put(position, imageView);
        Glide.with(mContext).load(driveImageArrayList.get(position).getBitmapImagePath())
                .apply(new RequestOptions().placeholder(R.drawable.bg_image))
                .into(imageView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Assumes the page root inflated from viewpager_photo is a RelativeLayout; any other root
        // type throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a
        // changed list is always redrawn.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // First double tap: reports true (hide), then resets isHideView to false and opens the
            // pair; the second reports false (show), clears isDoubleTap and sets countClick back
            // to 0.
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
        public boolean onSingleTapUp(MotionEvent e) {
            // Returns the base listener's result, which is false.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Tells the detector every event of the double-tap gesture is handled; the view's
            // touch listener still returns false regardless.
            return true;
        }
    }
}
