/*
 * Shows a list of image file paths as full-screen pages in a ViewPager, inflating one layout per
 * page and loading each file with Glide. A single tap toggles a hide flag and reports it through
 * the SetOnImageClick callback. Each page's touch stream is also fed to a GestureDetector, so
 * double taps are reported separately. The tap state lives in adapter fields and is shared by all
 * pages. The caller supplies the map that records each page's image view by position.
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
import com.telsaren.gallery.widget.TouchImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritViewPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mlayoutInflater;
    List<String> mFavList;
    /**
     * Holds the image view of the most recently instantiated page only; the pager also builds
     * neighbouring pages, so this need not be the visible one.
     */
    TouchImageView imageView1;
    /**
     * Replaced on every instantiateItem; each page's touch listener reads this field when touched,
     * so every page feeds the newest detector.
     */
    private GestureDetector mDetector;

    /**
     * isHideView is the last value reported by a single tap, isDoubleTap makes the click listener
     * ignore taps, and countClick alternates between 0 and 1 across double taps.
     */
    boolean isHideView = false;
    boolean isDoubleTap = false;
    int countClick = 0;

    SetOnImageClick imageClick;

    private Map<Integer,View> pageMapTap = new HashMap<>();

    public FavoritViewPagerAdapter(Context context, List<String> favList, SetOnImageClick imageClick, Map<Integer, View> pageMapTap) {
        this.mContext = context;
        this.mFavList = favList;
        this.imageClick = imageClick;
        // Replaces the empty map from the field initializer, so positions are written into the
        // caller's own map.
        this.pageMapTap = pageMapTap;
        this.mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mFavList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // A page is keyed by the inflated view itself, which instantiateItem returns as its
        // object.
        return view == o;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The first double tap reports true, resets isHideView to false and blocks single-tap
            // toggling. The next double tap reports that false and unblocks clicks. So the
            // sequence double, double, single reports true, false, true.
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
            return super.onSingleTapConfirmed(e);
        }
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        mDetector = new GestureDetector(mContext, new MyGestureDetector());
        View itemView = mlayoutInflater.inflate(R.layout.viewpager_photo, container, false);
        imageView1 = itemView.findViewById(R.id.show_image);

        // Returning false leaves the event unconsumed, so the view's own handling still runs and
        // the click listener below still fires.
        imageView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                return false;
            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped while a double tap has taken over; otherwise each tap flips the flag and
                // reports the new value.
                if (!isDoubleTap) {
                    if (isHideView)
                        isHideView = false;
                    else
                        isHideView = true;
                    imageClick.onImgClick(isHideView);
                }
            }
        });

        container.addView(itemView);
        // Entries are never removed in destroyItem, so a position keeps the last view created for
        // it.
        pageMapTap.put(position,imageView1);
        // The stored path is turned into a file URI; the placeholder shows until the file is
        // decoded.
        Glide.with(mContext).load("file://" + mFavList.get(position)).apply(new RequestOptions()).apply(new RequestOptions().placeholder(R.drawable.bg_image)).into(imageView1);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of viewpager_photo to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so changes to
        // the list are shown.
        return POSITION_NONE;
    }
}
