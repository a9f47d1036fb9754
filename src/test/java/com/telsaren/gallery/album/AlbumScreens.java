package com.telsaren.gallery.album;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.AllPhotosFragment;
import com.telsaren.gallery.fragment.PhotoFragment;
import com.telsaren.gallery.fragment.ViewPhotosFragment;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * What a user sees and touches on the Album tab, the folder grid and the album viewer.
 */
final class AlbumScreens {

    private AlbumScreens() {
    }

    /** Lets the given time pass on the main looper (the screens' delayed steps). */
    static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Swipes the home screen to the "Album" tab. */
    static PhotoFragment albumTab(MainActivity activity) {
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        ((ViewPager) home.getView().findViewById(R.id.private_viewpager)).setCurrentItem(1);
        AppHost.idle();
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof PhotoFragment) {
                return (PhotoFragment) tab;
            }
        }
        throw new AssertionError("no Album tab");
    }

    static RecyclerView list(Fragment screen) {
        return (RecyclerView) screen.getView().findViewById(R.id.rv_photos);
    }

    static View item(Fragment screen, int position, int id) {
        return list(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static View actionBar(MainActivity activity, int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Taps the first picture of a folder card's carousel. */
    static AllPhotosFragment openFolder(MainActivity activity, int card) {
        ViewPager carousel = (ViewPager) item(albumTab(activity), card, R.id.viewpager);
        carousel.getChildAt(0).findViewById(R.id.imageview).performClick();
        AppHost.idle();
        return (AllPhotosFragment) activity.getSupportFragmentManager().findFragmentByTag("AllPhotosFragment");
    }

    /** Taps a photo of the open folder grid. */
    static ViewPhotosFragment openPhoto(MainActivity activity, AllPhotosFragment grid, int position) {
        item(grid, position, R.id.layout_allimg).performClick();
        AppHost.idle();
        return (ViewPhotosFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewPhotosFragment");
    }
}
