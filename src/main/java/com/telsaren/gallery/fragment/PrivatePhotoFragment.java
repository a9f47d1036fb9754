/*
 * Hosts the private Photos and Videos tabs in a ViewPager and sets up the action bar they share: a
 * custom bar with a title and two sets of selection icons, one set per tab. These views are kept
 * in public static fields, so other classes can change the title and icons without a reference to
 * this fragment. When the user switches tab, the page listener reads the selection counts kept as
 * statics on the two private folder adapters. It then shows the count and the icon set that belong
 * to the visible tab. The statics are cleared in onDestroy.
 */
package com.telsaren.gallery.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.adapter.PhotosPrivateFolderAdapter;
import com.telsaren.gallery.adapter.TabViewPagerAdapter;
import com.telsaren.gallery.adapter.VideoPrivateFolderAdapter;

public class PrivatePhotoFragment extends Fragment {

    TabLayout tabsPrivate;
    ViewPager tabPrivatePager;
    /**
     * Because these are static, they point at the views from the latest onCreateView and are null
     * after onDestroy, so readers may only use them within that span.
     */
    public static TextView textViewTitlePrivate;
    public static ImageView mDeleteFolderPrivate,mCheckAllPrivate,mRemovePrivate,
            mCheckAllVideo,mRemovePrivateVid,mDelFolderPrivateVid;

    public PrivatePhotoFragment() {
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears all existing items, so only the custom bar actions show on this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Like the pin screen, this assumes an AppCompatActivity host with a support action bar.
        View view = inflater.inflate(R.layout.private_photo_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        LayoutInflater li = LayoutInflater.from(getActivity());
        View customView = li.inflate(R.layout.custom_actionbar, null);
        textViewTitlePrivate = customView.findViewById(R.id.txt_title_ac);
        textViewTitlePrivate.setText("Private");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customView);
        customView.findViewById(R.id.layout).setVisibility(View.GONE);
        // Unlike the pin screen, the multi-select group stays visible; its icons are shown or
        // hidden per tab below.
        customView.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);

        mDeleteFolderPrivate = customView.findViewById(R.id.img_delete);
        mCheckAllPrivate = customView.findViewById(R.id.img_check);
        // mRemovePrivate uses the bar's img_copy view and gets the unlocked icon here;
        // mRemovePrivateVid gets the same icon below.
        mRemovePrivate = customView.findViewById(R.id.img_copy);
        mRemovePrivate.setImageResource(R.drawable.ic_unlocked);

        mCheckAllVideo = customView.findViewById(R.id.vp_folder_check);
        mRemovePrivateVid = customView.findViewById(R.id.vp_folder_private);
        mDelFolderPrivateVid = customView.findViewById(R.id.vp_folder_delete);
        mRemovePrivateVid.setImageResource(R.drawable.ic_unlocked);

        tabsPrivate = view.findViewById(R.id.tabs_private);
        tabPrivatePager = view.findViewById(R.id.private_viewpager);
        // The adapter is set before setupWithViewPager, so the tabs are linked to a pager that
        // already has its pages.
        setupViewPager(tabPrivatePager);
        tabsPrivate.setupWithViewPager(tabPrivatePager);

        tabPrivatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Show the selection actions of the tab that became visible
                if (position == 0) {

                    // Example on the Photos tab: a photo count of 0 shows Private and hides the
                    // video icons. Photo 3 with video 2 shows 3 Selected and only the photo icons.
                    // Photo 3 with video 0 shows 3 Selected and makes the photo icons visible
                    // without touching the video icons.
                    if (PhotosPrivateFolderAdapter.privateCountPhoto == 0) {

                        textViewTitlePrivate.setText("Private");
                        mDelFolderPrivateVid.setVisibility(View.GONE);
                        mCheckAllVideo.setVisibility(View.GONE);
                        mRemovePrivateVid.setVisibility(View.GONE);

                    } else if ((PhotosPrivateFolderAdapter.privateCountPhoto != 0) &&
                            (VideoPrivateFolderAdapter.privateCountVid != 0)) {
                        textViewTitlePrivate.setText(PhotosPrivateFolderAdapter.privateCountPhoto + " Selected");


                        mDeleteFolderPrivate.setVisibility(View.VISIBLE);
                        mCheckAllPrivate.setVisibility(View.VISIBLE);
                        mRemovePrivate.setVisibility(View.VISIBLE);

                        mDelFolderPrivateVid.setVisibility(View.GONE);
                        mCheckAllVideo.setVisibility(View.GONE);
                        mRemovePrivateVid.setVisibility(View.GONE);

                    } else {
                        textViewTitlePrivate.setText(PhotosPrivateFolderAdapter.privateCountPhoto + " Selected");


                        mDeleteFolderPrivate.setVisibility(View.VISIBLE);
                        mCheckAllPrivate.setVisibility(View.VISIBLE);
                        mRemovePrivate.setVisibility(View.VISIBLE);
                    }

                } else {

                    // The Videos branch mirrors the Photos one with the roles swapped, reading
                    // privateCountVid for the title.
                    if (VideoPrivateFolderAdapter.privateCountVid == 0) {

                        textViewTitlePrivate.setText("Private");

                        mDeleteFolderPrivate.setVisibility(View.GONE);
                        mCheckAllPrivate.setVisibility(View.GONE);
                        mRemovePrivate.setVisibility(View.GONE);

                    } else if ((PhotosPrivateFolderAdapter.privateCountPhoto != 0) &&
                            (VideoPrivateFolderAdapter.privateCountVid != 0)) {

                        textViewTitlePrivate.setText(VideoPrivateFolderAdapter.privateCountVid + " Selected");

                        mDelFolderPrivateVid.setVisibility(View.VISIBLE);
                        mCheckAllVideo.setVisibility(View.VISIBLE);
                        mRemovePrivateVid.setVisibility(View.VISIBLE);

                        mDeleteFolderPrivate.setVisibility(View.GONE);
                        mCheckAllPrivate.setVisibility(View.GONE);
                        mRemovePrivate.setVisibility(View.GONE);

                    } else {

                        textViewTitlePrivate.setText(VideoPrivateFolderAdapter.privateCountVid + " Selected");

                        mDelFolderPrivateVid.setVisibility(View.VISIBLE);
                        mCheckAllVideo.setVisibility(View.VISIBLE);
                        mRemovePrivateVid.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The action bar views hold the activity; the static fields let them go with the screen.
        // The child fragments that read them are destroyed before this runs.
        textViewTitlePrivate = null;
        mDeleteFolderPrivate = mCheckAllPrivate = mRemovePrivate = null;
        mCheckAllVideo = mRemovePrivateVid = mDelFolderPrivateVid = null;
    }

    /**
     * The order of the addFragment calls sets the page positions that onPageSelected relies on:
     * Photos at 0, Videos at 1. The child fragment manager makes both pages children of this
     * fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabViewPagerAdapter adapter = new TabViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new PhotosPrivateFolderFragment(), "Photos");
        adapter.addFragment(new VideosPrivateFolderFragment(), "Videos");
        viewPager.setAdapter(adapter);
    }
}
