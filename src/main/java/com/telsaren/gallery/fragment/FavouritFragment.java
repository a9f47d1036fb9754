/*
 * Shows the favourite photo paths saved in preferences as a grid, keeping only files that still
 * exist, and lets a pinch change the column count between 2 and 5. onCreateView sets up the action
 * bar, writes the shared image sizes into AllPhotosFragment's static fields and restores the saved
 * column count. onResume rebuilds the list on every return and shows either the empty layout or a
 * fresh adapter. A tap passes the index to the host through OnFragmentChange. The scale listener
 * records the pinch direction, and onScaleEnd steps the column count by one, saves it through
 * imageviewSize and installs a new layout manager.
 */
package com.telsaren.gallery.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.FavouritePhotosAdapter;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.methods.RecyclerClick;
import com.telsaren.gallery.utility.PrefFavourite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavouritFragment extends Fragment {

    /**
     * Holds only paths whose files exist and is rebuilt in place on every resume; mFavListTemp is
     * the raw list read from preferences.
     */
    List<String> mFavList = new ArrayList<>();
    List<String> mFavListTemp = new ArrayList<>();
    /**
     * pf is only used in onResume; favourite is created in onCreateView and used by imageviewSize,
     * so a pinch relies on onCreateView having run.
     */
    PrefFavourite pf, favourite;
    /**
     * Default column count; onScaleEnd keeps it between 2 and 5.
     */
    int SpanCount = 3;
    RecyclerView recyclerView;
    OnFragmentChange fragmentChange;
    RecyclerClick rclick;
    TextView textViewTitle;
    RelativeLayout noImgLayout;
    FavouritePhotosAdapter adapter;
    TextView txtNotFound;
    ScaleGestureDetector gestureDetector;
    GridLayoutManager gridLayoutManager;
    /**
     * Overwritten on every scale event, so the direction at gesture end is that of the last event.
     */
    boolean isZoom = false;

    public FavouritFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the items already added to the menu before this fragment's turn, so they do not
        // show here.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The casts below need the host to be an AppCompatActivity with a support action bar set.
        View view = inflater.inflate(R.layout.favourite_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        LayoutInflater inflater1 = LayoutInflater.from(getActivity());
        // The custom bar is inflated without a parent; only its title is used, and its two other
        // sections are hidden.
        View view1 = inflater1.inflate(R.layout.custom_actionbar, null);
        textViewTitle = view1.findViewById(R.id.txt_title_ac);
        textViewTitle.setText("Favourite");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view1);
        view1.findViewById(R.id.layout).setVisibility(View.GONE);
        view1.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.rv_photos);
        noImgLayout = view.findViewById(R.id.noimage_layout);
        txtNotFound = view.findViewById(R.id.txt_fnotfound);
        gestureDetector = new ScaleGestureDetector(getContext(), new MyOnScaleGestureListener());
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Writes shared static sizes; valueInPixel starts at the three-column size, which matches
        // the default span.
        AllPhotosFragment.valueInPixel = (int) getResources().getDimension(R.dimen.imageview_size3);
        AllPhotosFragment.valueInPixel4 = (int) getResources().getDimension(R.dimen.imageview_size4);
        AllPhotosFragment.valueInPixel3 = (int) getResources().getDimension(R.dimen.imageview_size3);
        AllPhotosFragment.valueInPixel5 = (int) getResources().getDimension(R.dimen.imageview_size5);
        AllPhotosFragment.valueInPixel2 = (int) getResources().getDimension(R.dimen.imageview_size2);

        favourite = new PrefFavourite();
        // A stored count of 0 means nothing was saved yet, so the default 3 and its height are
        // stored; otherwise the saved count is used, for example 5 after an earlier pinch-out.
        if (favourite.getSpanCount(getContext()) == 0) {
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());
        } else {
            SpanCount = favourite.getSpanCount(getContext());
        }

        rclick = new RecyclerClick() {
            @Override
            public void onClick(int pos) {
                Bundle bundle = new Bundle();
                // The position is an index into mFavList, which holds only files that still exist.
                // FavouritViewPagerFragment skips the same missing files, so it opens this one.
                bundle.putInt("pos", pos);
                fragmentChange.onFragmentChange(FragmentPosition.FULL_VIEW_FAVOURITE, bundle);
            }
        };

        // Every touch goes to the scale detector, and returning false leaves scrolling and item
        // touches to the RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Built with the span count restored above.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SpanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    @Override
    public void onResume() {
        super.onResume();
        pf = new PrefFavourite();
        // Re-read on each resume so that favourites changed on other screens show on return.
        mFavListTemp = pf.getPath(getContext());
        // Cleared first so repeated resumes do not append duplicates.
        mFavList.clear();
        if (mFavListTemp != null && mFavListTemp.size() != 0) {
            for (int k = 0; k < mFavListTemp.size(); k++) {
                String mTempPath = mFavListTemp.get(k);
                File file = new File(mTempPath);

                // Missing files are skipped: 5 stored paths with 2 deleted give 3 items at
                // positions 0 to 2.
                if (file.exists()) {
                    mFavList.add(file.getAbsolutePath().toString());
                }else{
                    Log.e("not", "---------not exist---------");
                }
            }
        }


        // An empty list shows the empty layout and removes the adapter so stale thumbnails are not
        // left on screen.
        if (mFavList == null || mFavList.size() == 0) {
            noImgLayout.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(null);

        } else {
            noImgLayout.setVisibility(View.GONE);
            // A new adapter is made on each resume over the freshly rebuilt list.
            adapter = new FavouritePhotosAdapter(getContext(), rclick, mFavList);
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnFragmentChange or this cast throws; clicks reach the
        // host through fragmentChange.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }

    }

    /**
     * Reloads the sizes, picks the one for the current SpanCount and saves both through favourite;
     * for example a span of 4 stores the imageview_size4 height. A count outside 2 to 5 changes
     * nothing.
     */
    public void imageviewSize() {
        AllPhotosFragment.valueInPixel4 = (int) getResources().getDimension(R.dimen.imageview_size4);
        AllPhotosFragment.valueInPixel3 = (int) getResources().getDimension(R.dimen.imageview_size3);
        AllPhotosFragment.valueInPixel5 = (int) getResources().getDimension(R.dimen.imageview_size5);
        AllPhotosFragment.valueInPixel2 = (int) getResources().getDimension(R.dimen.imageview_size2);

        if (SpanCount == 4) {
            AllPhotosFragment.valueInPixel = AllPhotosFragment.valueInPixel4;
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());
        } else if (SpanCount == 5) {
            AllPhotosFragment.valueInPixel = AllPhotosFragment.valueInPixel5;
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());
        } else if (SpanCount == 2) {
            AllPhotosFragment.valueInPixel = AllPhotosFragment.valueInPixel2;
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());
        } else if (SpanCount == 3) {
            AllPhotosFragment.valueInPixel = AllPhotosFragment.valueInPixel3;
            favourite.storeSpanCount(SpanCount, getContext());
            favourite.storeImageHeight(AllPhotosFragment.valueInPixel, getContext());
        }
    }

    /**
     * Turns a pinch into one column step, applied only when the gesture ends rather than on each
     * scale event.
     */
    public class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // A factor above 1 means the fingers are moving apart.
            if (detector.getScaleFactor() > 1) {
                //zoom in
                isZoom = true;
            } else //zoom out
            {
                isZoom = false;
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on sending onScale and onScaleEnd for this
            // gesture.
            return true;
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zooming in means fewer, larger columns, with 2 as the floor; zooming out means more
            // columns, up to 5. From 3, two zoom-ins give 2, then the count stays at 2.
            if (isZoom) {
                if (SpanCount > 2) {
                    SpanCount = SpanCount - 1;
                    imageviewSize();
                    // A new manager with the new span replaces the old one, so the grid lays out
                    // again with the new column count.
                    gridLayoutManager= new GridLayoutManager(getContext(), SpanCount, GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
            } else {
                if (SpanCount < 5) {
                    SpanCount = SpanCount + 1;
                    imageviewSize();
                    gridLayoutManager= new GridLayoutManager(getContext(), SpanCount, GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
            }

        }
    }
}
