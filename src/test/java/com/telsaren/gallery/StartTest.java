/*
 * Checks the home screen built from three photos in two folders and one video: four titled tabs,
 * MainActivity's static photo, folder and video lists, and a visible toolbar and fab.
 */
package com.telsaren.gallery;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telsaren.gallery.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeScreenShowsFourTabsOverThePhotosAndVideosOfTwoFolders() throws IOException {
        // Camera holds the two newest photos and Trip holds one from two days earlier, so the
        // photo count and the folder count differ.
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        // The video sits in its own folder, so it forms the one video folder and is not counted
        // among the photos.
        AppHost.video("Movies", "clip.mp4", TODAY);

        MainActivity activity = AppHost.start();

        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        assertNotNull(home);
        TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.tabs_private);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Photos", "Album", "Videos", "Memories"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // Counts photos across all folders, while AryAll counts folders.
        assertEquals(3, MainActivity.AllImagesList.size());
        assertEquals(2, MainActivity.AryAll.size());
        assertEquals("Camera", MainActivity.AryAll.get(0).getStr_folder());
        assertEquals(1, MainActivity.ArrayListVideo.size());
        assertEquals("Movies", MainActivity.ArrayListVideo.get(0).getStr_foldername());
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
    }
}
