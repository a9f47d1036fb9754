/*
 * Robolectric tests that drive MainActivity through the drawer, the back key, the file-explorer
 * result and the refresh button, each starting from photos and videos freshly written by AppHost.
 * Assertions read fragments by tag, the activity's static lists, views inside the home screen's
 * tabs and the broadcasts the app sent. Actions are followed by AppHost.idle wherever queued
 * main-looper work must run first.
 */
package com.telsaren.gallery;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telsaren.gallery.activity.FileExploreActivity;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.explorer.Screens;
import com.telsaren.gallery.fragment.FavouritFragment;
import com.telsaren.gallery.fragment.PhotoFragment;
import com.telsaren.gallery.fragment.VideoFragment;
import com.telsaren.gallery.fragment.ViewAllPhotosFragment;
import com.telsaren.gallery.methods.FragmentPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void drawerOpensAScreenAndBackClosesItRestoringTheHomeScreen() throws IOException {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        MainActivity activity = AppHost.start();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);

        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_favourite));
        AppHost.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FavouritFragment") instanceof FavouritFragment);
        // Puts the screen into the state a full-screen viewer would leave, so the back press below
        // must be what restores the toolbar and clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MainActivity.toolbar.setVisibility(View.GONE);

        activity.onBackPressed();
        AppHost.idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FavouritFragment"));
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        assertTrue(home.isVisible());
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
        // Masking with the flag isolates it from the window's other flags; zero means full screen
        // was cleared.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Each broadcast is recorded as its action and its backexit extra, so one check matches
        // both parts.
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(intent.getAction() + "/" + intent.getStringExtra("backexit"));
        }
        assertTrue(sent.toString(), sent.contains("BackManageExit/back"));

        // With the home screen back, a second back leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileExploreStartsTheExplorerWithTheBundleAndItsResultRescans() throws IOException {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        MainActivity activity = AppHost.start();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("isFrom", "copy");

        // The test expects the bundle's isFrom entry to arrive as an extra of an activity started
        // for a result.
        activity.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileExploreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("copy", started.getStringExtra("isFrom"));
        // Written after launch, so a second folder can only be counted if the result triggers a
        // new scan.
        AppHost.photo("Pictures/New", "b.jpg", 0x2222cc, TODAY);
        shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, new Intent());
        AppHost.idle();
        assertEquals(2, MainActivity.AryAll.size());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refreshShowsTheRescannedPhotosAndVideosOnTheOpenTabs() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY - AppHost.DAY);
        AppHost.video("Movies", "one.mp4", TODAY);
        MainActivity activity = AppHost.start();
        // The home screen is fetched to make Album (tab 1) current, between the Photos and Videos
        // tabs that the checks below also read.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        ((ViewPager) home.getView().findViewById(R.id.private_viewpager)).setCurrentItem(1);
        AppHost.idle();
        AppHost.photo("Pictures/New", "b.jpg", 0x2222cc, TODAY);
        AppHost.video("Clips", "two.mp4", TODAY);

        View refresh = activity.getSupportActionBar().getCustomView().findViewById(R.id.img_refresh);
        refresh.performClick();
        // Polls up to 50 × 100 ms = 5 s until the new folder appears, idling the main looper
        // between checks so results posted to it are applied.
        for (int i = 0; i < 50 && MainActivity.AryAll.size() < 2; i++) {
            Thread.sleep(100);
            AppHost.idle();
        }
        AppHost.idle();

        // An animation still attached would show the refresh had not run its end step.
        assertNull(refresh.getAnimation());
        List<String> rows = new ArrayList<>();
        ViewGroup photos = (ViewGroup) tab(home, ViewAllPhotosFragment.class).findViewById(R.id.rv_photos);
        for (int i = 0; i < photos.getChildCount(); i++) {
            rows.add(photos.getChildAt(i).findViewById(R.id.txt_header) != null ? "header" : "photo");
        }
        // The two photos, taken a day apart, fall under two date headers with one photo each.
        assertEquals(Arrays.asList("header", "photo", "header", "photo"), rows);
        assertTrue(Screens.texts(tab(home, PhotoFragment.class), R.id.txt_folder_name).contains("New"));
        assertTrue(Screens.texts(tab(home, VideoFragment.class), R.id.txt_folder_name).contains("Clips"));
    }

    @Test
    public void aRefreshThatEndsAfterTheHomeScreenIsRebuiltIsLeftAlone() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        MainActivity activity = AppHost.start();
        View refresh = activity.getSupportActionBar().getCustomView().findViewById(R.id.img_refresh);
        int scans = scansRequested();

        // The device turns as the refresh is tapped: the activity is rebuilt before the scan's end reaches the screen.
        activity.recreate();
        refresh.performClick();
        // Waits up to 5 s for the tap's media-scan broadcast; the extra sleep and idle then give
        // the refresh time to end and post to the old activity.
        for (int i = 0; i < 50 && scansRequested() == scans; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(100);
        AppHost.idle();

        // Exactly one new scan request shows that the tap on the old activity's button still ran
        // the refresh.
        assertEquals(scans + 1, scansRequested());
        // No photo was added, so one folder is still expected after the late end has run.
        assertEquals(1, MainActivity.AryAll.size());
    }

    /**
     * Counts every media-scanner request sent so far in the test, including any from startup, so
     * callers compare the count before and after.
     */
    private static int scansRequested() {
        int scans = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                scans++;
            }
        }
        return scans;
    }

    /**
     * Finds a home-screen tab's view by fragment type among the child fragments; a tab the pager
     * has not created fails the test.
     */
    private static View tab(Fragment home, Class<?> type) {
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }
}
