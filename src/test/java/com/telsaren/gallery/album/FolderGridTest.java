/*
 * Exercises the photo grid of a single album. A long-press starts a selection, taps toggle photos,
 * and the action-bar buttons select all, copy, delete or move; Screens.paste completes the
 * explorer side. The tests check that the grid and its title stay on their own album while rescans
 * reorder MainActivity.AryAll. They also check that the grid closes to the tabs once its album is
 * empty. The adapter's static selection count is reset before each test.
 */
package com.telsaren.gallery.album;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.FileExploreActivity;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.FolderAllPhotosAdapter;
import com.telsaren.gallery.explorer.Screens;
import com.telsaren.gallery.fragment.AllPhotosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderGridTest {

    @Before
    public void noSelection() {
        // The count of selected photos is static on the adapter, so each test starts with it at
        // zero.
        FolderAllPhotosAdapter.countPhoto = 0;
    }

    @Test
    public void selectAllThenCopyHandsEveryPhotoToTheExplorerAndSelectAllWorksAgainAfterwards() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        File e = AppHost.photo("DCIM/Camera", "e.jpg", 0x2222cc, TODAY - 3 * DAY);
        AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        MainActivity activity = AppHost.start();

        AllPhotosFragment grid = AlbumScreens.openFolder(activity, 0);
        TextView title = (TextView) AlbumScreens.actionBar(activity, R.id.txt_title_ac);
        assertEquals("Camera", title.getText().toString());
        // The long-press on photo 1 starts a selection holding that one photo.
        AlbumScreens.item(grid, 1, R.id.layout_allimg).performLongClick();
        assertEquals("1 Selected", title.getText().toString());
        AlbumScreens.actionBar(activity, R.id.img_check).performClick();
        assertEquals("3 Selected", title.getText().toString());
        // Copy opens FileExploreActivity with every selected path, in grid order from newest to
        // oldest, as "copy" in the "photo" category.
        AlbumScreens.actionBar(activity, R.id.img_copy).performClick();

        Intent explorer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileExploreActivity.class.getName(), explorer.getComponent().getClassName());
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath(), e.getAbsolutePath()),
                explorer.getStringArrayListExtra("copyimg"));
        assertEquals("copy", explorer.getStringExtra("isFrom"));
        assertEquals("photo", explorer.getStringExtra("isCat"));
        // Once the photos are handed over, the title shows the album name again.
        assertEquals("Camera", title.getText().toString());

        // A new selection starts from one photo, and select all selects them all again.
        AlbumScreens.later(100);
        // After 100 ms, a new long-press starts a new selection, and select all must again give 3
        // rather than build on the earlier one.
        AlbumScreens.item(grid, 0, R.id.layout_allimg).performLongClick();
        AlbumScreens.actionBar(activity, R.id.img_check).performClick();
        assertEquals("3 Selected", title.getText().toString());
    }

    @Test
    public void selectionMessagesOfTheSameNamesFromElsewhereChangeNothing() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        MainActivity activity = AppHost.start();
        AllPhotosFragment grid = AlbumScreens.openFolder(activity, 0);

        // These broadcasts use the same action names as the grid's selection messages but come
        // from outside the grid, and they must not show the delete button.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("deleteIntent"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("onClickIntent"));
        AppHost.idle();
        assertEquals(View.GONE, AlbumScreens.actionBar(activity, R.id.img_delete).getVisibility());

        // The grid's own long-press still shows it, and unticking the photo hides it.
        AlbumScreens.item(grid, 0, R.id.layout_allimg).performLongClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, AlbumScreens.actionBar(activity, R.id.img_delete).getVisibility());
        // Tapping the only selected photo unticks it, which ends the selection and hides the
        // delete button again.
        AlbumScreens.item(grid, 0, R.id.layout_allimg).performClick();
        AppHost.idle();
        assertEquals(View.GONE, AlbumScreens.actionBar(activity, R.id.img_delete).getVisibility());
    }

    @Test
    public void leavingTheGridWhileItsDeleteEndsTakesTheSpinnerDownAndKeepsTheHomeScreen() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        MainActivity activity = AppHost.start();
        AllPhotosFragment grid = AlbumScreens.openFolder(activity, 0);

        AlbumScreens.item(grid, 0, R.id.layout_allimg).performLongClick();
        AlbumScreens.actionBar(activity, R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back is pressed right after the delete is confirmed, so the grid is left while the
        // delete may still be running.
        activity.onBackPressed();
        AppHost.idle();
        AlbumScreens.later(1000);

        assertFalse(a.exists());
        // The spinner dialog must not be left showing, and the grid is removed while the tabs
        // screen stays visible.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AllPhotosFragment"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment").isVisible());
    }

    @Test
    public void theGridStaysOnItsAlbumWhenRescansPutAnotherFirstAndLeavesOnceItIsEmpty() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        // e is 5 days old, older than Trip's c at 2 days, so once a and b are deleted Trip leads
        // AryAll.
        File e = AppHost.photo("DCIM/Camera", "e.jpg", 0x2222cc, TODAY - 5 * DAY);
        AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        AppHost.photo("Pictures/Zoo", "z.jpg", 0x222222, TODAY - 9 * DAY);
        MainActivity activity = AppHost.start();
        AllPhotosFragment grid = AlbumScreens.openFolder(activity, 0);
        TextView title = (TextView) AlbumScreens.actionBar(activity, R.id.txt_title_ac);

        // Deleting its two newest photos: the rescan puts Trip first.
        AlbumScreens.item(grid, 0, R.id.layout_allimg).performLongClick();
        AlbumScreens.item(grid, 1, R.id.layout_allimg).performClick();
        AlbumScreens.actionBar(activity, R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test polls up to 50 times at 100 ms intervals, about 5 s in all, for the rescan to
        // put Trip first, and idles the looper after each wait.
        for (int i = 0; i < 50 && !MainActivity.AryAll.get(0).getStr_folder().equals("Trip"); i++) {
            Thread.sleep(100);
            AppHost.idle();
        }
        AlbumScreens.later(1000);
        // The grid keeps its Camera title and shows only e, even though AryAll index 0 is now
        // Trip.
        assertEquals("Camera", title.getText().toString());
        assertEquals(1, AlbumScreens.list(grid).getAdapter().getItemCount());

        // A copy into Zoo, from the explorer: Zoo comes first.
        AlbumScreens.item(grid, 0, R.id.layout_allimg).performLongClick();
        AlbumScreens.actionBar(activity, R.id.img_copy).performClick();
        Screens.paste(activity, "Pictures", "Zoo");
        // After the paste into Zoo, Zoo leads AryAll, yet the title still names Camera.
        assertEquals("Zoo", MainActivity.AryAll.get(0).getStr_folder());
        assertEquals("Camera", title.getText().toString());

        // Moving its last photo hands over its own file, and the grid leaves for the tabs.
        AlbumScreens.item(grid, 0, R.id.layout_allimg).performLongClick();
        // Move is chosen through the options item rather than an action-bar button.
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.action_move));
        // Only e's own path is handed to the explorer, and once it is pasted into Trip the file is
        // gone from Camera.
        assertEquals(Arrays.asList(e.getAbsolutePath()), Screens.paste(activity, "Pictures", "Trip"));
        assertFalse(e.exists());
        // With Camera empty, the grid is removed and the tabs screen is visible.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AllPhotosFragment"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment").isVisible());
    }
}
