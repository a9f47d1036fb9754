/*
 * Pages through a list of video file paths and shows a Glide thumbnail for each one. Tapping a
 * page opens AllVideosFragment in layout_container. It passes the pager's int_position as
 * "position" and the tapped page index as "position_video", and it hides the floating action
 * button of MainActivity first.
 */
package com.telsaren.gallery.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.AllVideosFragment;

import java.util.ArrayList;

public class VideoPageAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mlayoutInflater;
    ArrayList<String> al_menu;
    int int_position;
    ImageView imageViewHighLight;
    FragmentManager fragManager;


    public VideoPageAdapter(Context context, ArrayList<String> arraylist, int position) {
        this.mContext = context;
        this.al_menu = arraylist;
        this.int_position = position;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be an AppCompatActivity, because this cast throws otherwise. Its
        // fragment manager is kept for the transactions run on each tap.
        fragManager = ((AppCompatActivity) mContext).getSupportFragmentManager();

    }

    @Override
    public int getCount() {
        return al_menu.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        View itemView = mlayoutInflater.inflate(R.layout.view_image, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageview);
        imageViewHighLight = itemView.findViewById(R.id.iv_highlight);
        // The highlight overlay of view_image is hidden on every page, and the field keeps only
        // the last page's view.
        imageViewHighLight.setVisibility(View.GONE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AllVideosFragment fragment = new AllVideosFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", int_position);
                    bundle.putInt("position_video", position);
                    fragment.setArguments(bundle);
                    MainActivity.fab.setVisibility(View.GONE);

                    FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
                    // add places the fragment over whatever the container already holds, under the
                    // tag "AllVideosFragment". Each tap adds another instance instead of replacing
                    // the previous one.
                    fragmentTransaction.add(R.id.layout_container, fragment, "AllVideosFragment");
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        container.addView(itemView);

        Glide.with(mContext)
                .load("file://" + al_menu.get(position))
                .apply(new RequestOptions().placeholder(R.drawable.bg_image).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);


        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged, so an edited
        // al_menu is shown at once.
        return POSITION_NONE;
    }

}
