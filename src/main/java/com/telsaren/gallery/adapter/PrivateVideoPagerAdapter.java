/*
 * Builds pages lazily. instantiateItem inflates a page for a position, adds it to the container
 * and returns the view itself as the page key, which isViewFromObject matches by identity and
 * destroyItem removes. The fields imageView and imgPlaybtn point to the views of the most recently
 * built page.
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
import com.telsaren.gallery.activity.PlayVideoActivity;
import com.telsaren.gallery.model.ModelPrivateVideo;
import com.telsaren.gallery.widget.TouchImageView;

import java.util.ArrayList;

/**
 * One page per video path in hideVideos.get(int_position). The page shows a Glide thumbnail with a
 * play button, and a tap plays the file in PlayVideoActivity.
 */
public class PrivateVideoPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mlayoutInflater;
    ArrayList<ModelPrivateVideo> hideVideos;
    int int_position;
    ImageView imgPlaybtn;
    TouchImageView imageView;

    public PrivateVideoPagerAdapter(Context context, ArrayList<ModelPrivateVideo> hideVideos, int position) {
        this.mContext = context;
        this.hideVideos = hideVideos;
        this.int_position = position;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // There is one page per stored path, and int_position picks the folder, so it must be a
        // valid index into hideVideos.
        return hideVideos.get(int_position).getFolderDestnLocation().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        View itemView = mlayoutInflater.inflate(R.layout.viewpager_photo, container, false);

        imageView = itemView.findViewById(R.id.show_image);
        imgPlaybtn = itemView.findViewById(R.id.btn_play);
        // The play button is made visible on every video page. The photo pager inflates the same
        // layout without touching this button.
        imgPlaybtn.setVisibility(View.VISIBLE);

        container.addView(itemView);



        // Glide is given the video file path itself and draws a frame from it as the thumbnail,
        // showing bg_image until that frame is ready.
        Glide.with(mContext).load(hideVideos.get(int_position).getFolderDestnLocation().get(position))
                .apply(new RequestOptions().placeholder(R.drawable.bg_image))
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hidden copy is a plain path in the app's own files, which the app's own
                // player opens.
                Intent intent = new Intent(mContext, PlayVideoActivity.class);
                // position is captured for each page, so a tap on a page always opens that page's
                // own path.
                intent.putExtra("videoPath", hideVideos.get(int_position).getFolderDestnLocation().get(position));
                mContext.startActivity(intent);
            }
        });


        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and rebuild all pages on notifyDataSetChanged
        // instead of keeping the old views.
        return POSITION_NONE;
    }

}
