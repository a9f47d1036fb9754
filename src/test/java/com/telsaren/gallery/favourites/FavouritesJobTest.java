/*
 * Drives the favourites screen of MainActivity under Robolectric. Each test stores photo paths
 * with PrefFavourite (and sometimes a user row with DatabaseHelper) before AppHost starts the
 * activity, then opens the favourites grid from the drawer and acts on the grid or on the viewer a
 * tap opens. The private helpers find fragments by tag after letting queued work run, lay out the
 * grid so a tile can be tapped, and pause and resume the activity to stand for leaving it.
 * Assertions read the stored favourites, files on disk, rows of tblhideimg, pager counts, toasts
 * and the views shown for an empty grid.
 */
package com.telsaren.gallery.favourites;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.model.ModelPassword;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.PrefFavourite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites grid (drawer nav_favourite) and its viewer. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest {

    /**
     * The application context, used to write favourites and database rows before the activity
     * starts so they are in place when it first loads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // securityPwd is static, so a value set during one test would still be there in the next;
        // clearing it before each test gives every test the same start.
        MainPhotoVideoFragment.securityPwd = null;
    }

    /**
     * Favourites are a and b; the test removes one from the viewer, then hides the other and
     * checks the vault and the screens left behind.
     */
    @Test
    public void twoFavouritesOpenOneUnfavouriteItAndHideTheOther() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        new PrefFavourite().addImagePath(ctx, a.getAbsolutePath());
        new PrefFavourite().addImagePath(ctx, b.getAbsolutePath());
        // The user row is written before start, as in the other hiding test below; the test that
        // only shares stores none.
        new DatabaseHelper(ctx).insertuser(new ModelPassword("1234", "Pet?", "Rex"));
        MainActivity activity = AppHost.start();

        Fragment grid = openFavourites(activity);
        // Two existing favourites give two tiles; the adapter count is read without laying the
        // grid out.
        assertEquals(2, tiles(grid).getAdapter().getItemCount());
        // Position 0 opens the viewer on a, as the removal below shows: after it only b's path is
        // left.
        tap(grid, 0);
        Fragment viewer = screen(activity, "FavouritViewPagerFragment");
        ViewPager pager = pager(activity);

        // The favourite button drops the shown photo's path from PrefFavourite and its page from
        // the pager, yet a.exists() shows the file itself stays on disk.
        viewer.getView().findViewById(R.id.btn_favourite).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList(b.getAbsolutePath()), new PrefFavourite().getPath(ctx));
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(a.exists());

        // With b now the only page, the edit icon of the custom action bar hides it.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.img_edit_vp).performClick();
        AppHost.idle();
        // A further second on the main looper lets delayed posts of the hide run before anything
        // is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Hiding moves b out of DCIM/Camera into ENCRP/b.enc under storage, and one tblhideimg row
        // maps the old path to the new location.
        assertFalse(b.exists());
        File enc = new File(AppHost.storage(), "ENCRP/b.enc");
        assertTrue(enc.exists());
        Cursor row = new DatabaseHelper(ctx).getReadableDatabase().rawQuery("SELECT image, location FROM tblhideimg", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(b.getAbsolutePath(), row.getString(0));
        assertEquals(enc.getAbsolutePath(), row.getString(1));
        row.close();

        // With no favourite left the viewer fragment is gone and the grid, found again by tag,
        // shows noimage_layout.
        assertNull(screen(activity, "FavouritViewPagerFragment"));
        grid = screen(activity, "FavouritFragment");
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.noimage_layout).getVisibility());
    }

    @Test
    public void aFavouriteWhoseNameHasNoExtensionIsHiddenWholeIntoTheVault() throws Exception {
        File jpeg = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY);
        // Renaming the generated photo to a bare "b" gives a favourite with no dot in its name;
        // asserting renameTo keeps a failed rename from going unnoticed.
        File b = new File(jpeg.getParentFile(), "b");
        assertTrue(jpeg.renameTo(b));
        // The bytes before hiding, compared below with the copy in the vault.
        byte[] original = Files.readAllBytes(b.toPath());
        new PrefFavourite().addImagePath(ctx, b.getAbsolutePath());
        new DatabaseHelper(ctx).insertuser(new ModelPassword("1234", "Pet?", "Rex"));
        MainActivity activity = AppHost.start();
        tap(openFavourites(activity), 0);

        activity.getSupportActionBar().getCustomView().findViewById(R.id.img_edit_vp).performClick();
        AppHost.idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertFalse(b.exists());
        // The file lands byte for byte at .ENCFOLDER/b under the app's files, while the table row
        // still points to ENCRP/b.enc, which must exist as well.
        assertArrayEquals(original, Files.readAllBytes(new File(AppHost.appFiles(), ".ENCFOLDER/b").toPath()));
        Cursor row = new DatabaseHelper(ctx).getReadableDatabase().rawQuery("SELECT image, location FROM tblhideimg", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(b.getAbsolutePath(), row.getString(0));
        assertEquals(new File(AppHost.storage(), "ENCRP/b.enc").getAbsolutePath(), row.getString(1));
        assertTrue(new File(row.getString(1)).exists());
        row.close();
    }

    @Test
    public void theTappedFavouriteOpensPastAGoneFileAndStaysAfterTheShareChooser() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        // This path names a file never created, so only a and b make tiles: two, not three.
        new PrefFavourite().addImagePath(ctx, new File(AppHost.storage(), "DCIM/Camera/gone.jpg").getAbsolutePath());
        new PrefFavourite().addImagePath(ctx, a.getAbsolutePath());
        new PrefFavourite().addImagePath(ctx, b.getAbsolutePath());
        MainActivity activity = AppHost.start();

        Fragment grid = openFavourites(activity);
        assertEquals(2, tiles(grid).getAdapter().getItemCount());
        // Position 1 is b, since share below hands over b.jpg.
        tap(grid, 1);
        // shared taps share and returns the photo from the chooser's inner intent.
        assertEquals("b.jpg", shared(activity).getLastPathSegment());

        pager(activity).setCurrentItem(0); // swipe back to a
        // A null task only pauses and resumes, as when a share chooser covers the activity; the
        // viewer must still be on a afterwards.
        leaveAndReturn(activity, null);
        assertEquals("a.jpg", shared(activity).getLastPathSegment());
    }

    @Test
    public void aBrokenFavouriteSetsNoWallpaperAndTheSlideshowStartedTwiceRunsOnceUntilTheViewerIsLeft() throws Exception {
        File broken = new File(AppHost.storage(), "DCIM/Camera/broken.jpg");
        broken.getParentFile().mkdirs();
        // A file of text, not image data, under a picture name.
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: it decodes to no bitmap
        new PrefFavourite().addImagePath(ctx, broken.getAbsolutePath());
        // Three real photos follow the broken one, i = 0, 1, 2.
        for (int i = 0; i < 3; i++) {
            new PrefFavourite().addImagePath(ctx, AppHost.photo("DCIM/Camera", i + ".jpg", 0x445566, TODAY - i * DAY).getAbsolutePath());
        }
        MainActivity activity = AppHost.start();
        // Position 0 is the broken file, added first, so the viewer opens on it.
        tap(openFavourites(activity), 0);
        Fragment viewer = screen(activity, "FavouritViewPagerFragment");
        ViewPager pager = pager(activity);

        // The toast count is read before and after set-as; an equal count means the broken file
        // produced no toast.
        int toasts = ShadowToast.shownToastCount();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_favsetimgas));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Chosen twice, then 2.5 s on the looper: the pager stands on page 1, one step from 0, not
        // two.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_favslideshow));
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_favslideshow));
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        // Back leaves the viewer; five more seconds leave the page at 1, so the stepping stopped
        // with the viewer.
        activity.onBackPressed();
        AppHost.idle();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theGridFollowsFilesGoneAndBackWhileAway() throws Exception {
        // final because the anonymous Runnable below deletes it.
        final File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        new PrefFavourite().addImagePath(ctx, a.getAbsolutePath());
        MainActivity activity = AppHost.start();
        Fragment grid = openFavourites(activity);
        View none = grid.getView().findViewById(R.id.noimage_layout);
        assertEquals(1, shown(grid));

        // a is deleted while the activity is paused; on resume the grid has no tile and shows
        // noimage_layout.
        leaveAndReturn(activity, new Runnable() {
            public void run() {
                a.delete();
            }
        });
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(0, shown(grid));

        // Writing a.jpg again while away brings its tile back and sets noimage_layout to GONE.
        leaveAndReturn(activity, new Runnable() {
            public void run() {
                try {
                    AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
                } catch (Exception e) {
                    // Runnable.run cannot throw checked exceptions, so the failure of photo is
                    // wrapped.
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(1, shown(grid));
    }

    /**
     * Runs queued main-thread work first so a fragment just added is found; returns null when no
     * fragment has that tag.
     */
    private static Fragment screen(MainActivity activity, String tag) {
        AppHost.idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment openFavourites(MainActivity activity) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Calls the activity's listener directly with the drawer item, without opening the drawer.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_favourite));
        return screen(activity, "FavouritFragment");
    }

    private static RecyclerView tiles(Fragment grid) {
        return (RecyclerView) grid.getView().findViewById(R.id.rv_photos);
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) screen(activity, "FavouritViewPagerFragment").getView().findViewById(R.id.vp_photos);
    }

    private static int shown(Fragment grid) {
        RecyclerView.Adapter adapter = tiles(grid).getAdapter();
        // The grid may have no adapter set, which counts as no tile shown.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static void tap(Fragment grid, int position) {
        RecyclerView rv = tiles(grid);
        // Measuring and laying out at 480x800 creates the view holders; without it
        // findViewHolderForAdapterPosition can return null and the click line throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_allimg).performClick();
        AppHost.idle();
    }

    /** Taps share in the viewer and returns the photo handed to the chooser. */
    private static Uri shared(MainActivity activity) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.img_share_vp).performClick();
        // Share starts a chooser; the photo is the EXTRA_STREAM of the send intent inside its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The activity goes to the background (another app, a chooser) and comes back. */
    private static void leaveAndReturn(MainActivity activity, Runnable meanwhile) {
        // Only pause and resume are called, no stop or restart, unlike Screens.returnTo.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        // meanwhile runs while the activity is paused, so the resume sees what it changed.
        if (meanwhile != null) {
            meanwhile.run();
        }
        instrumentation.callActivityOnResume(activity);
        // onPostResume is protected in Activity, hence the reflective call.
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume");
        AppHost.idle();
    }
}
