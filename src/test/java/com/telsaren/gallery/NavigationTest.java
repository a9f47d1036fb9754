package com.telsaren.gallery;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.telsaren.gallery.activity.FileExploreActivity;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.FavouritFragment;
import com.telsaren.gallery.methods.FragmentPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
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
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MainActivity.toolbar.setVisibility(View.GONE);

        activity.onBackPressed();
        AppHost.idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FavouritFragment"));
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        assertTrue(home.isVisible());
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(intent.getAction() + "/" + intent.getStringExtra("backexit"));
        }
        assertTrue(sent.toString(), sent.contains("BackManageExit/back"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileExploreStartsTheExplorerWithTheBundleAndItsResultRescans() throws IOException {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        MainActivity activity = AppHost.start();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("isFrom", "copy");

        activity.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileExploreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("copy", started.getStringExtra("isFrom"));
        AppHost.photo("Pictures/New", "b.jpg", 0x2222cc, TODAY);
        shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, new Intent());
        AppHost.idle();
        assertEquals(2, MainActivity.AryAll.size());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refreshIconRescansTheStorage() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        MainActivity activity = AppHost.start();
        AppHost.photo("Pictures/New", "b.jpg", 0x2222cc, TODAY);

        activity.getSupportActionBar().getCustomView().findViewById(R.id.img_refresh).performClick();
        for (int i = 0; i < 50 && MainActivity.AryAll.size() < 2; i++) {
            Thread.sleep(100);
            AppHost.idle();
        }

        assertEquals(2, MainActivity.AryAll.size());
    }
}
