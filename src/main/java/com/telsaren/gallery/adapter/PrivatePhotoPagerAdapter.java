/*
 * Pages through the images of one folder, hideImgs.get(int_position), with a zoomable image view
 * on each page that Glide fills. Single taps and double taps on a page both report a show-or-hide
 * flag to the SetOnImageClick callback. Single taps arrive through the click listener, and double
 * taps through a GestureDetector that is fed the same view's touch events. The fields isHideView,
 * isDoubleTap and countClick are shared by every page, so the toggle state carries over when the
 * user swipes. Each page's image view is also stored in the caller's pageMapTap under its
 * position.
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
import com.telsaren.gallery.model.ModelHideImg;
import com.telsaren.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrivatePhotoPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mlayoutInflater;
    ArrayList<ModelHideImg> hideImgs;
    int int_position;
    SetOnImageClick imageClick;
    TouchImageView imageView1;
    boolean isHideView = false;
    boolean isDoubleTap= false;
    int countClick=0;
    /**
     * The constructor replaces this with the caller's map, which then receives the page views.
     */
    private Map<Integer, View> pageMapTap = new HashMap<>();

    private GestureDetector mDetector;





    public PrivatePhotoPagerAdapter(Context context, ArrayList<ModelHideImg> hideImg, int position, SetOnImageClick imageClick, Map<Integer, View> pageMapTap) {
        this.mContext = context;
        this.hideImgs = hideImg;
        this.int_position = position;
        this.imageClick = imageClick;
        this.pageMapTap=pageMapTap;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count is the number of images in the chosen folder, so int_position must be a
        // valid index into hideImgs.
        return hideImgs.get(int_position).getFolderImageBitmap().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        mDetector = new GestureDetector(mContext, new MyGestureDetector());
        View itemView = mlayoutInflater.inflate(R.layout.viewpager_photo, container, false);

        imageView1 = itemView.findViewById(R.id.show_image);

        // Returning false lets the view still run its own touch handling, so the click listener
        // below still fires after the detector has seen the event.
        imageView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                return false;
            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click that follows a double tap is ignored and clears isDoubleTap, so the tap
                // that belongs to a double tap does not also toggle the UI, and later taps do.
                if (!isDoubleTap) {
                    if (isHideView) {
                        isHideView = false;
                    } else {
                        isHideView = true;
                    }
                    imageClick.onImgClick(isHideView);
                } else {
                    isDoubleTap = false;
                }
            }
        });


        container.addView(itemView);
        // Keyed by pager position, so a later build of the same position overwrites the entry.
        pageMapTap.put(position, imageView1);

        Glide.with(mContext).load(hideImgs.get(int_position).getFolderImageBitmap().get(position))
                .apply(new RequestOptions().placeholder(R.drawable.bg_image))
                .into(imageView1);
        return itemView;
    }



    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // changes to the folder's list show up.
        return POSITION_NONE;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
          return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
                 // Double taps alternate on countClick. Starting from countClick 0, the first
                 // double tap sets isDoubleTap, reports true, resets isHideView to false and sets
                 // countClick to 1. The next double tap clears isDoubleTap, reports the current
                 // isHideView and sets countClick back to 0.
                 if (countClick==0) {
                     isDoubleTap=true;
                     isHideView = true;
                     imageClick.onImgClick(isHideView);
                     isHideView = false;
                      countClick++;
                 } else {
                     isDoubleTap=false;
                        imageClick.onImgClick(isHideView);
                    countClick=0;
                 }
            return super.onDoubleTap(e);
        }
    }

}
