package com.telsaren.gallery.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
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
import com.telsaren.gallery.fragment.AllPhotosFragment;

import java.util.ArrayList;

public class PhotoPageAdapter extends PagerAdapter {

    /**
     * imageViewHighLight and cardView are reassigned for each page built, so they refer only to
     * the latest page.
     */
    ImageView imageViewHighLight;
    Context mContext;
    /**
     * This is the index of the folder row this pager belongs to; it is forwarded as the "position"
     * argument.
     */
    int int_position;
    CardView cardView;
    LayoutInflater mlayoutInflater;
    ArrayList<String> al_menu;
    FragmentManager fragManager;

    public PhotoPageAdapter(Context context, ArrayList<String> al_menu, int int_position) {
        mContext = context;
        this.al_menu = al_menu;
        this.int_position = int_position;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
    }

    @Override
    public int getCount() {
        return al_menu.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mlayoutInflater.inflate(R.layout.view_image, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageview);
        imageViewHighLight = itemView.findViewById(R.id.iv_highlight);
        cardView = itemView.findViewById(R.id.cardview_img);
        // The highlight overlay is hidden on every page this adapter creates.
        imageViewHighLight.setVisibility(View.GONE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The fragment receives two indexes. For example, tapping page 5 of folder row
                    // 3 gives position=3 and position_image=5. The page index comes from the value
                    // captured when this page was instantiated.
                    AllPhotosFragment fragment = new AllPhotosFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", int_position);
                    bundle.putInt("position_image", position);
                    // The shared floating button in MainActivity is hidden while the full photo
                    // list is open.
                    MainActivity.fab.setVisibility(View.GONE);
                    fragment.setArguments(bundle);
                    FragmentTransaction ft = fragManager.beginTransaction();
                    // add, rather than replace, stacks the fragment over what is already in
                    // layout_container; this transaction adds no back-stack entry.
                    ft.add(R.id.layout_container, fragment, "AllPhotosFragment");
                    ft.commit();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        container.addView(itemView);
        // Unlike the memories pager, this one lets Glide keep the images in its disk cache, and
        // the placeholder shows until loading finishes.
        Glide.with(mContext).load("file://" + al_menu.get(position))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.bg_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The root of view_image must be a RelativeLayout for this cast to work.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes a data change rebuild every page.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
