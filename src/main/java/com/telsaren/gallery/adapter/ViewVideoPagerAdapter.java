/*
 * Builds each video page from the viewpager_photo layout with its play button shown and a
 * Glide-loaded thumbnail. A tap passes that page's path to PlayVideoActivity under "videoPath".
 * POSITION_NONE makes every page rebuild on notifyDataSetChanged.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.activity.PlayVideoActivity;
import com.telsaren.gallery.widget.TouchImageView;

import java.util.ArrayList;

/**
 * One page per video path in al_menu. Each page shows a thumbnail, and a tap plays the video in
 * PlayVideoActivity.
 */
public class ViewVideoPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mlayoutInflater;
    ArrayList<String> al_menu;
    int int_position;
    /**
     * These fields hold the views of the most recently built page. Each click listener reads its
     * own captured position instead.
     */
    TouchImageView imageView1;
    ImageView imgPlaybtn;

    public ViewVideoPagerAdapter(Context mContext, ArrayList<String> al_menu, int int_position) {
        this.mContext = mContext;
        this.al_menu = al_menu;
        this.int_position = int_position;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // One page per stored path, and an empty list gives an empty pager.
        return al_menu.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == ((object)));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mlayoutInflater.inflate(R.layout.viewpager_photo, container, false);
        imageView1 = itemView.findViewById(R.id.show_image);
        imgPlaybtn = itemView.findViewById(R.id.btn_play);
        // The photo pager uses the same layout and never touches this button. Here it is shown on
        // every video page.
        imgPlaybtn.setVisibility(View.VISIBLE);
        // Clears the activity's action bar title whenever a page is built, as the photo pager
        // does.
        MainActivity.ActionBarTitle.setText("");
        container.addView(itemView);

        // The path is turned into a file URI, and Glide shows a still from the local video as the
        // thumbnail, with the placeholder until it loads.
        Glide.with(mContext).load("file://" + al_menu.get(position)).apply(new RequestOptions().placeholder(R.drawable.bg_image))
                    .into(imageView1);

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is a plain file path, which the app's own player opens.
                Intent intent = new Intent(mContext, PlayVideoActivity.class);
                // Uses the final position captured for this page, so each page opens its own video
                // even though the view fields get overwritten.
                intent.putExtra("videoPath", al_menu.get(position));
                mContext.startActivity(intent);
            }
        });
        return itemView;
    }



    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page root is cast to RelativeLayout, so the shared layout's root must stay one.
        container.removeView((RelativeLayout)object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Forces notifyDataSetChanged to rebuild every page instead of reusing them.
        return POSITION_NONE;
    }

}
