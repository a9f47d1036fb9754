/*
 * Pages through the photos of one album, the list at al_menu.get(int_position). Each page inflates
 * viewpager_photo, loads its file with Glide and records its image view in pageMapTap by position.
 * A single tap flips isHideView and reports the new value through imageClick. A double tap, seen
 * by a GestureDetector feeding MyGestureDetector, reports hide on odd double taps and show on even
 * ones, and single taps are ignored in between. isHideView, isDoubleTap and countClick belong to
 * the adapter, so all pages share them.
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
import com.telsaren.gallery.model.Model_Image;
import com.telsaren.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.Map;

public class ViewPhotoPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mlayoutInflater;
    ArrayList<Model_Image> al_menu;
    int int_position;
    TouchImageView imageView1;
    private GestureDetector mDetector;
    FrameLayout frameLayout;
    boolean isHideView = false;
    boolean isDoubleTap = false;
    int countClick = 0;
    SetOnImageClick imageClick;
    private Map<Integer, View> pageMapTap;

    public ViewPhotoPagerAdapter(Context mContext, ArrayList<Model_Image> al_menu, int int_position,SetOnImageClick imageClick ,Map<Integer,View> pageMapTap) {
        this.mContext = mContext;
        this.al_menu = al_menu;
        this.int_position = int_position;
        this.imageClick=imageClick;
        this.pageMapTap=pageMapTap;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // The page count is the size of the chosen album's image list, so int_position must index
        // a valid album.
        return al_menu.get(int_position).getTest_all_imgpath().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == ((object)));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mlayoutInflater.inflate(R.layout.viewpager_photo, container, false);
        // Each page gets a new detector, but its listener works on adapter fields, so hide state
        // carries across pages.
        mDetector = new GestureDetector(mContext, new MyGestureDetector());
        imageView1 = itemView.findViewById(R.id.show_image);
        frameLayout = itemView.findViewById(R.id.frame_layout);
        MainActivity.ActionBarTitle.setText("");
        container.addView(itemView);
        // Lets the caller reach a page's image view by position. An entry is overwritten when that
        // position is instantiated again.
        pageMapTap.put(position,imageView1);

        Glide.with(mContext).load("file://" + al_menu.get(int_position).getTest_all_imgpath().get(position).getStr_path()).apply(new RequestOptions().placeholder(R.drawable.bg_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)).into(imageView1);

        imageView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                // Returning false leaves the event to the view, so clicks and zoom still work
                // while the detector only observes.
                return false;//recieve from view-default false;
            }
        });
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Ignored while a double tap has claimed the toggle. Otherwise it flips the
                    // flag: false becomes true and onImgClick(true) is reported.
                    if (!isDoubleTap) {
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
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page rather than keep
        // existing ones.
        return POSITION_NONE;
    }



    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Returning true claims the double-tap event sequence.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps alternate. The first reports true and then resets isHideView to false
            // with isDoubleTap set. The second reports that false value and clears isDoubleTap, so
            // single taps toggle again.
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
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The viewpager_photo root is cast to RelativeLayout, so that layout's root must remain
        // one.
        container.removeView((RelativeLayout)object);
    }
}
