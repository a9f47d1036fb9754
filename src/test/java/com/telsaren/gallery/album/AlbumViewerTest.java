/*
 * Exercises the full-screen photo viewer opened from the first album: favourite, delete, hide,
 * move, copy, wallpaper and slideshow. Each action is reached through the viewer's options or its
 * action-bar buttons. Afterwards the tests check the pager's page count and position, the files on
 * storage, and the MainActivity.AryAll album list. startOnCamera places three Camera photos and
 * one older Trip photo, so Camera is album 0 with pages a, b, e in that order. pager finds the
 * ViewPager that each check reads.
 */
package com.telsaren.gallery.album;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.explorer.Screens;
import com.telsaren.gallery.fragment.ViewPhotosFragment;
import com.telsaren.gallery.model.ModelPassword;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.PrefFavourite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewerTest {

    /**
     * These are set by startOnCamera, which every test calls before using them.
     */
    private File a, b, e;

    private MainActivity startOnCamera() throws Exception {
        // a is the newest photo of all, so it puts Camera at album 0 and a at page 0.
        a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        e = AppHost.photo("DCIM/Camera", "e.jpg", 0x2222cc, TODAY - 3 * DAY);
        AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        return AppHost.start();
    }

    private static ViewPager pager(ViewPhotosFragment viewer) {
        return (ViewPager) viewer.getView().findViewById(R.id.vp_photos);
    }

    /** A running slideshow turns one page in its first 2.5 s, and Back stops it there. */
    private static void slideshowMovesOnceThenStopsWithBack(MainActivity activity, ViewPager pager) {
        // 2500 ms lets a show started on page 0 turn exactly one page, so callers must start it on
        // page 0.
        AlbumScreens.later(2500);
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        AppHost.idle();
        // After Back, a further 5 s with the page still at 1 shows that no timer keeps turning
        // pages.
        AlbumScreens.later(5000);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void favouriteThenDeleteDropsThePhotoFromTheAlbumAndFromTheFavourites() throws Exception {
        MainActivity activity = startOnCamera();
        // The viewer opens on album 0 (Camera) at page 1, which is b.
        ViewPhotosFragment viewer = AlbumScreens.openPhoto(activity, AlbumScreens.openFolder(activity, 0), 1);
        assertEquals(1, pager(viewer).getCurrentItem());

        ImageView heart = (ImageView) viewer.getView().findViewById(R.id.btn_favourite);
        heart.performClick();
        // A red SRC_ATOP filter on the heart marks b as a favourite, and its path becomes the only
        // entry in the list.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), heart.getColorFilter());
        assertEquals(Collections.singletonList(b.getAbsolutePath()), new PrefFavourite().getPath(activity));

        AlbumScreens.actionBar(activity, R.id.img_delete_vp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1000 ms lets the confirmed delete end before the checks.
        AlbumScreens.later(1000);

        assertFalse(b.exists());
        assertEquals(Collections.emptyList(), new PrefFavourite().getPath(activity));
        // Camera had three photos, so after b is deleted both the pager and the album at AryAll
        // index 0 hold two.
        assertEquals(2, pager(viewer).getAdapter().getCount());
        assertEquals(2, MainActivity.AryAll.get(0).getTest_all_imgpath().size());
    }

    @Test
    public void hidingThePhotoShownLeavesItWhenAPhotoOfTheSameNameIsHiddenAlready() throws Exception {
        // A Trip photo named b.jpg is already hidden: its encrypted file exists and the hide table
        // has its row.
        File hiddenEnc = new File(AppHost.storage(), "ENCRP/b.enc");
        hiddenEnc.getParentFile().mkdirs();
        Files.write(hiddenEnc.toPath(), "the Trip b.jpg, encrypted".getBytes("UTF-8"));
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertHideImg(new File(AppHost.storage(), "Pictures/Trip/b.jpg").getAbsolutePath(), hiddenEnc.getAbsolutePath());
        db.insertuser(new ModelPassword("1234", "Pet?", "Rex"));
        MainActivity activity = startOnCamera();
        ViewPhotosFragment viewer = AlbumScreens.openPhoto(activity, AlbumScreens.openFolder(activity, 0), 1);

        // The options item is called directly on the viewer with a RoboMenuItem, without opening a
        // menu.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_viewph_private));
        AppHost.idle();
        AlbumScreens.later(1000);

        // Because of the name clash, Camera's b.jpg stays. The earlier encrypted file keeps its
        // contents, the table keeps one row, and the pager keeps three pages.
        assertTrue(b.exists());
        assertEquals("the Trip b.jpg, encrypted", new String(Files.readAllBytes(hiddenEnc.toPath()), "UTF-8"));
        Cursor rows = db.getReadableDatabase().rawQuery("SELECT image FROM tblhideimg", null);
        assertEquals(1, rows.getCount());
        rows.close();
        assertEquals(3, pager(viewer).getAdapter().getCount());
    }

    @Test
    public void movingTheShownPhotoAwayAndCancellingInTheExplorerKeepsThePagerWorking() throws Exception {
        MainActivity activity = startOnCamera();
        ViewPhotosFragment viewer = AlbumScreens.openPhoto(activity, AlbumScreens.openFolder(activity, 0), 1);
        ViewPager pager = pager(viewer);

        // Move starts the explorer for a result, handing it only the shown photo b with "move" as
        // isFrom.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_viewph_move));
        ShadowActivity.IntentForResult explorer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Collections.singletonList(b.getAbsolutePath()), explorer.intent.getStringArrayListExtra("copyimg"));
        assertEquals("move", explorer.intent.getStringExtra("isFrom"));
        // After a fresh layout and 100 ms, the test expects the pager to be down to two pages
        // while the explorer is open.
        pager.requestLayout();
        AlbumScreens.later(100);
        assertEquals(2, pager.getAdapter().getCount());

        // The explorer covers the viewer; the user cancels there and comes back.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The activity is paused and stopped as the covering explorer would cause. It then
        // receives a cancelled result and is brought back with Screens.returnTo.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        shadowOf(activity).receiveResult(explorer.intent, Activity.RESULT_CANCELED, null);
        Screens.returnTo(activity);
        AppHost.idle();

        // After the cancel, b is back: the pager has three pages again, and page 2 can be shown
        // without failing.
        pager.setCurrentItem(2);
        AlbumScreens.later(100);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void slideshowAdvancesAndStopsWhenTheViewerIsLeft() throws Exception {
        MainActivity activity = startOnCamera();
        ViewPhotosFragment viewer = AlbumScreens.openPhoto(activity, AlbumScreens.openFolder(activity, 0), 0);
        ViewPager pager = pager(viewer);

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_slideshow));
        // The toolbar hides while the show runs and is visible again once Back stops it.
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        slideshowMovesOnceThenStopsWithBack(activity, pager);
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
    }

    @Test
    public void aPhotoGoneFromStorageOrBrokenLeavesNoSpinnerNorWallpaperAndASecondSlideshowRunsAlone() throws Exception {
        // This file holds text instead of image data. It is dated 4 days back, the oldest in
        // Camera, so it lands on page 3, where the viewer opens.
        File broken = new File(AppHost.storage(), "DCIM/Camera/broken.jpg");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        broken.setLastModified(TODAY - 4 * DAY);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: it decodes to no bitmap
        MainActivity activity = startOnCamera();
        ViewPhotosFragment viewer = AlbumScreens.openPhoto(activity, AlbumScreens.openFolder(activity, 0), 3);
        ViewPager pager = pager(viewer);

        int toasts = ShadowToast.shownToastCount();
        // Setting the broken photo as wallpaper must show no toast, so the toast count is the same
        // before and after.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_viewph_wallpaper));
        assertEquals(toasts, ShadowToast.shownToastCount());

        pager.setCurrentItem(1);
        // b is removed from storage first and then deleted through the viewer. The test expects no
        // progress dialog to be left showing.
        assertTrue(b.delete());
        AlbumScreens.actionBar(activity, R.id.img_delete_vp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlbumScreens.later(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        pager.setCurrentItem(0);
        // The slideshow is started twice. The helper's check that one page turns in 2.5 s and none
        // after Back shows that only one show is running.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_slideshow));
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_slideshow));
        slideshowMovesOnceThenStopsWithBack(activity, pager);
    }

    @Test
    public void theViewerStaysOnItsAlbumAfterCopyAndMoveToAndLeavesOnceItIsEmpty() throws Exception {
        MainActivity activity = startOnCamera();
        ViewPhotosFragment viewer = AlbumScreens.openPhoto(activity, AlbumScreens.openFolder(activity, 0), 0);

        // Copy to Trip: the copy is the newest photo, so Trip comes first.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_viewph_copy));
        // The explorer is expected to receive only a's path. After the paste into Trip, Trip leads
        // AryAll while the pager stays on Camera's three photos.
        assertEquals(Collections.singletonList(a.getAbsolutePath()), Screens.paste(activity, "Pictures", "Trip"));
        assertEquals("Trip", MainActivity.AryAll.get(0).getStr_folder());
        assertEquals(3, pager(viewer).getAdapter().getCount());

        // Move to moves the shown photo of Camera, each time, until none is left: back to the tabs.
        for (File shown : new File[]{a, b, e}) {
            // Each move pastes the shown photo into DCIM. The next photo is then the one shown, so
            // the loop moves a, then b, then e.
            viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_viewph_move));
            assertEquals(Collections.singletonList(shown.getAbsolutePath()), Screens.paste(activity, "DCIM"));
            assertTrue(new File(AppHost.storage(), "DCIM/" + shown.getName()).exists());
        }
        // After the third move Camera is empty, so the viewer and the grid are both gone and the
        // tabs screen is visible.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ViewPhotosFragment"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AllPhotosFragment"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment").isVisible());
    }
}
