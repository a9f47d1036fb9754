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
import com.telsaren.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MemoriesPagerAdapter extends PagerAdapter {
    FrameLayout frameLayout;
    /**
     * frameLayout and imageView1 are overwritten by every instantiateItem call, so they hold the
     * views of the page created most recently, not of the page on screen.
     */
    TouchImageView imageView1;
    /**
     * This is the last hide state sent to imageClick; it flips on each accepted single click.
     */
    boolean isHideView = false;
    /**
     * This is true between the first and second double tap of a pair, and it blocks the
     * single-click toggle during that time.
     */
    boolean isDoubleTap = false;

    private GestureDetector mDetector;
    /**
     * This counter alternates between 0 and 1 to choose which branch of onDoubleTap runs.
     */
    int countClick = 0;

    Context mContext;
    LayoutInflater mlayoutInflater;
    ArrayList<String> arrayListImage;
    int int_position;
    SetOnImageClick imageClick;
    /**
     * The constructor replaces this map with the caller's map, so the caller can look up each
     * page's image view by position.
     */
    private Map<Integer, View> pageMapTap = new HashMap<>();


    public MemoriesPagerAdapter(Context context, ArrayList<String> arrayListImg, int int_position, SetOnImageClick imageClick, Map<Integer, View> pageMapTap) {
        this.mContext = context;
        this.arrayListImage = arrayListImg;
        this.int_position = int_position;
        this.imageClick = imageClick;
        this.pageMapTap = pageMapTap;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayListImage.size();
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View itemView = mlayoutInflater.inflate(R.layout.viewpager_photo, container, false);
        // The touch listener reads this shared field when a touch arrives, so every page feeds
        // whichever detector was created last.
        mDetector = new GestureDetector(mContext, new MyGestureDetector());

        imageView1 = itemView.findViewById(R.id.show_image);

        frameLayout = itemView.findViewById(R.id.frame_layout);
        // The static title in MainActivity is cleared each time any page is built.
        MainActivity.ActionBarTitle.setText("");
        container.addView(itemView);
        // The image view, not the whole page, is stored; re-creating a position overwrites its
        // entry, and destroyItem does not remove it.
        pageMapTap.put(position, imageView1);
        Glide.with(mContext).load("file://" + arrayListImage.get(position))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.bg_image)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false))
                .into(imageView1);

        imageView1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the view's own handling, so the click
                // listener below still fires after the detector has seen the touch.
                mDetector.onTouchEvent(event);
                return false;
            }
        });
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clicks that arrive between the two double taps of a pair are ignored.
                    if (!isDoubleTap) {

                        // For example, if isHideView is false, a click sets it to true and
                        // imageClick receives true; the next click sends false.
                        if (isHideView) {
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
        // The object is the root view returned by instantiateItem, so the root of viewpager_photo
        // must be a RelativeLayout for this cast to work.
        container.removeView((RelativeLayout) object);

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
        // keeping existing ones.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated view itself as the page key.
        return view == object;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            // The first double tap sends true (hide), resets isHideView to false and sets
            // countClick to 1. The next double tap clears isDoubleTap, sends that false (show) and
            // sets countClick back to 0.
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
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // This returns the superclass's onSingleTapConfirmed result; SimpleOnGestureListener
            // returns false for both.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Returning true claims every event inside the double-tap gesture.
            return true;
        }
    }
}
