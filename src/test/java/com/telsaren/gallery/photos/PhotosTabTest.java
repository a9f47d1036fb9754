/*
 * Exercises the Photos tab of the main screen and the media scan behind it, using files seeded
 * through AppHost. Grid tests start the main activity and find the tab's RecyclerView. They select
 * photos by long press and tap, then act through the delete button or the popup menu, checking the
 * title, files on disk, started activities and the static lists on MainActivity. Two tests rebuild
 * the activity while a delete or hide is still running. The scan tests register a provider for the
 * "media" authority, call the Util scan methods directly and check grouping by day and by folder.
 */
package com.telsaren.gallery.photos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.FileExploreActivity;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.ViewMemoriesAdapter;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.fragment.PhotoFragment;
import com.telsaren.gallery.fragment.VideoFragment;
import com.telsaren.gallery.fragment.ViewAllPhotosFragment;
import com.telsaren.gallery.model.ModelPassword;
import com.telsaren.gallery.model.Model_Image;
import com.telsaren.gallery.stubs.MediaStoreStandIn;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Photos tab (ViewAllPhotosFragment): date grid, selection, delete, popup actions, hide, and the scan it shows. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTabTest {

    @Before
    public void resetSelection() {
        // Selection counts, span count and the security password are statics shared by the app's
        // fragments and adapters. Each test therefore starts from zero, four columns and null
        // rather than from what an earlier test left.
        ViewAllPhotosFragment.cntAllPic = 0;
        ViewAllPhotosFragment.sPhotosFlag = false;
        ViewAllPhotosFragment.SpanCountAll = 4;
        PhotoFragment.count = 0;
        VideoFragment.countSelectedVid = 0;
        ViewMemoriesAdapter.countMemory = 0;
        MainPhotoVideoFragment.securityPwd = null;
    }

    /**
     * Finds the Photos tab among the home fragment's children and returns its grid, or null if
     * that tab is not attached. Tests call it again after a back press, delete or rebuild, since
     * an older grid reference may belong to a replaced view.
     */
    private static RecyclerView grid(MainActivity activity) {
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof ViewAllPhotosFragment) {
                return (RecyclerView) tab.getView().findViewById(R.id.rv_photos);
            }
        }
        return null;
    }

    private static void press(RecyclerView grid, int position, boolean longPress) {
        // The position must be laid out: findViewHolderForAdapterPosition returns null otherwise,
        // and this line then throws.
        View photo = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview);
        if (longPress) {
            photo.performLongClick();
        } else {
            photo.performClick();
        }
    }

    private static String title() {
        // Reads "Gallery" with nothing selected and "N Selected" during a selection.
        return MainPhotoVideoFragment.textViewTitleMain.getText().toString();
    }

    /** Taps the ⋮ icon, then the item of its popup menu. */
    private static void popupItem(int id) {
        MainPhotoVideoFragment.mOptionMenu.performClick();
        // Idles the main looper so the popup opened by the click exists before AppHost picks an
        // item from it.
        AppHost.idle();
        AppHost.popupItem(id);
    }

    @Test
    public void selectionLeftByBackIsNotDeletedAndThePopupCopiesTheNewOne() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        File c = AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        MainActivity activity = AppHost.start();
        RecyclerView grid = grid(activity);
        // Three photos on three days give six items, with a header before each photo. So positions
        // 1, 3 and 5 are a, b and c.
        assertEquals(6, grid.getAdapter().getItemCount());

        press(grid, 1, true);
        press(grid, 3, false);
        assertEquals("2 Selected", title());
        // Back ends the selection of a and b, so the later delete must leave a alone.
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("Gallery", title());

        grid = grid(activity);
        press(grid, 3, true);
        assertEquals("1 Selected", title());
        MainPhotoVideoFragment.mAllPhotosDelete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the delete; idling two seconds lets the work it posted to the
        // main looper finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        grid = grid(activity);
        // With b gone, its day header goes too, leaving header, a, header, c.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Gallery", title());

        press(grid, 1, true);
        // Position 1 is still a, so the copy intent must carry only a's path.
        popupItem(R.id.action_copy);
        Intent explore = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileExploreActivity.class.getName(), explore.getComponent().getClassName());
        assertEquals(Arrays.asList(a.getAbsolutePath()), explore.getStringArrayListExtra("copyimg"));
        assertEquals("copy", explore.getStringExtra("isFrom"));
        assertEquals("photo", explore.getStringExtra("isCat"));
    }

    @Test
    public void aDeleteThatEndsAfterTheScreenIsRebuiltLeavesTheNewOneAlone() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        MainActivity activity = AppHost.start();
        press(grid(activity), 1, true);
        MainPhotoVideoFragment.mAllPhotosDelete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The device turns while the spinner shows.
        activity.recreate();
        // The looper is idled only after the rebuild, so the delete finishes against the new
        // activity. a, chosen before the rebuild, must go, while b must stay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(Arrays.asList(b.getAbsolutePath()), MainActivity.AryAll.get(0).getAll_imgpath());
    }

    @Test
    public void aHideThatEndsAfterTheScreenIsRebuiltLeavesTheNewOneAlone() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        // A PIN row is stored first, so the hide goes straight to the vault instead of asking for
        // a password.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertuser(new ModelPassword("1234", "Your first pet?", "Rex"));
        MainActivity activity = AppHost.start();
        press(grid(activity), 1, true);
        popupItem(R.id.action_private);

        // The device turns while the spinner shows.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(a.exists());
        // The hidden photo ends up as ENCRP/a.enc in shared storage.
        assertTrue(new File(AppHost.storage(), "ENCRP/a.enc").exists());
    }

    @Test
    public void aFavouriteHeartStaysOnItsOwnPhotoWhenTheGridScrolls() throws Exception {
        fortyPhotosTheNewestAFavourite();
        RecyclerView grid = grid(AppHost.start());
        favouriteMarkStaysOnItsOwnPhoto(grid);
    }

    /** Forty photos of one album a minute apart; the newest is a favourite. */
    public static void fortyPhotosTheNewestAFavourite() throws Exception {
        // p0 has the newest time, so it follows the first header at position 1, which the next
        // method expects.
        File favourite = AppHost.photo("DCIM/Camera", "p0.jpg", 0x445566, TODAY);
        for (int i = 1; i < 40; i++) {
            AppHost.photo("DCIM/Camera", "p" + i + ".jpg", 0x445566, TODAY - i * 60000L);
        }
        new PrefFavourite().addImagePath(RuntimeEnvironment.getApplication(), favourite.getAbsolutePath());
    }

    /** The favourite mark shows on the grid's second item, and no longer shows once the grid has scrolled past it. */
    public static void favouriteMarkStaysOnItsOwnPhoto(RecyclerView grid) {
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageFavIcon).getVisibility());
        for (int i = 0; i < 3; i++) {
            // Three scrolls of 300 pixels move p0 off screen. RecyclerView reuses item views as it
            // scrolls, so a mark set for p0 must not appear on a view now bound to another photo.
            grid.scrollBy(0, 300);
            AppHost.idle();
        }
        assertTrue(grid.getChildAdapterPosition(grid.getChildAt(0)) > 1);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View heart = grid.getChildAt(i).findViewById(R.id.imageFavIcon);
            assertTrue(heart == null || heart.getVisibility() != View.VISIBLE);
        }
    }

    @Test
    public void photosAreGroupedByDayNewestFirstAndByFolderWithTheUndatedOneOnItsOwnDay() throws Exception {
        String a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY).getAbsolutePath();
        String c = AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - 60000).getAbsolutePath();
        String b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - 120000).getAbsolutePath();
        String e = AppHost.photo("DCIM/Camera", "e.jpg", 0x888888, TODAY - DAY).getAbsolutePath();
        String undated = AppHost.photo("Pictures/Trip", "d.jpg", 0x000000, 0).getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

        Util.GetAllImagesScanne(RuntimeEnvironment.getApplication());
        // A second scan must still leave five images, so scanning replaces the lists rather than
        // adding to them.
        Util.GetAllImagesScanne(RuntimeEnvironment.getApplication());

        assertEquals(5, MainActivity.AllImages.size());
        SimpleDateFormat day = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
        // Day titles use the "dd MMMM yyyy" pattern. The photo with time 0 is filed under the day
        // of time 0, not dropped.
        String[] days = {day.format(TODAY), day.format(TODAY - DAY), day.format(0L)};
        // Within a day, photos are ordered newest first across folders: a, then c one minute older
        // from Trip, then b two minutes older.
        List<?>[] groups = {Arrays.asList(a, c, b), Arrays.asList(e), Arrays.asList(undated)};
        assertEquals(3, MainActivity.AllImagesList.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(days[i], MainActivity.AllImagesList.get(i).getDateTakenImage());
            assertEquals(groups[i], MainActivity.AllImagesList.get(i).getAllimage());
        }
        // Entry 4 of the flat list is the undated photo, and it carries the same day title.
        assertEquals(days[2], MainActivity.AllImages.get(4).getDateTakenImage());

        assertEquals(2, MainActivity.AryAll.size());
        // Albums are keyed by folder name and Camera comes first. It lists a, b, e in time order,
        // and Trip lists c and then the undated photo.
        Model_Image camera = MainActivity.AryAll.get(0);
        Model_Image trip = MainActivity.AryAll.get(1);
        assertEquals("Camera", camera.getStr_folder());
        assertEquals(Arrays.asList(a, b, e), camera.getAll_imgpath());
        assertEquals(e, camera.getTest_all_imgpath().get(2).getStr_path());
        assertEquals("Trip", trip.getStr_folder());
        assertEquals(Arrays.asList(c, undated), trip.getAll_imgpath());
    }

    /** A media store that names no bucket for the files of the storage root and gives no date taken for "undated" files. */
    public static class RowsWithoutNames extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only getString is overridden, so every other getter returns MediaStoreStandIn's
            // values unchanged.
            return new CursorWrapper(super.query(uri, projection, selection, args, sortOrder)) {
                @Override
                public String getString(int column) {
                    String value = super.getString(column);
                    // The bucket name is nulled only when it equals the storage root's own name,
                    // which is the case for files placed directly in the root.
                    boolean root = getColumnName(column).equals("bucket_display_name") && AppHost.storage().getName().equals(value);
                    // The date taken is nulled only for rows whose _data path contains "undated".
                    boolean undated = getColumnName(column).equals("datetaken") && super.getString(getColumnIndex("_data")).contains("undated");
                    return root || undated ? null : value;
                }
            };
        }
    }

    @Test
    public void theScanFilesAPhotoWithoutADateTakenOnItsFilesDayAndNamesTheStorageRootsAlbum() throws Exception {
        // An empty folder places root.jpg, and below root.mp4, directly in the storage root, where
        // the wrapper drops the bucket name.
        String root = AppHost.photo("", "root.jpg", 0xcc2222, TODAY).getAbsolutePath();
        String a = AppHost.photo("DCIM/Camera", "a.jpg", 0x22cc22, TODAY - 60000).getAbsolutePath();
        String undated = AppHost.photo("DCIM/Camera", "undated.jpg", 0x2222cc, TODAY - 3 * DAY).getAbsolutePath();
        String rootVideo = AppHost.video("", "root.mp4", TODAY).getAbsolutePath();
        String clip = AppHost.video("Movies", "clip.mp4", TODAY - DAY).getAbsolutePath();
        Robolectric.setupContentProvider(RowsWithoutNames.class, "media");

        Util.GetAllImagesScanne(RuntimeEnvironment.getApplication());
        Util.GetAllVideosScanne(RuntimeEnvironment.getApplication());

        SimpleDateFormat day = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
        assertEquals(2, MainActivity.AllImagesList.size());
        assertEquals(day.format(TODAY), MainActivity.AllImagesList.get(0).getDateTakenImage());
        assertEquals(Arrays.asList(root, a), MainActivity.AllImagesList.get(0).getAllimage());
        // undated.jpg was created at TODAY - 3 * DAY. Without a date taken, the scan must file it
        // on that day.
        assertEquals(day.format(TODAY - 3 * DAY), MainActivity.AllImagesList.get(1).getDateTakenImage());
        assertEquals(Arrays.asList(undated), MainActivity.AllImagesList.get(1).getAllimage());
        assertEquals(2, MainActivity.AryAll.size());
        // The root's album is named after the storage directory itself and holds only root.jpg; a
        // and undated share the next album.
        assertEquals(AppHost.storage().getName(), MainActivity.AryAll.get(0).getStr_folder());
        assertEquals(Arrays.asList(root), MainActivity.AryAll.get(0).getAll_imgpath());
        assertEquals(Arrays.asList(a, undated), MainActivity.AryAll.get(1).getAll_imgpath());
        assertEquals(2, MainActivity.ArrayListVideo.size());
        // The video scan names the root's album the same way, giving two video albums: the root's
        // and Movies'.
        assertEquals(AppHost.storage().getName(), MainActivity.ArrayListVideo.get(0).getStr_foldername());
        assertEquals(Arrays.asList(rootVideo), MainActivity.ArrayListVideo.get(0).getAll_videopath());
        assertEquals(Arrays.asList(clip), MainActivity.ArrayListVideo.get(1).getAll_videopath());
    }

    @Test
    public void hidingWithoutAPinLeadsToTheVaultAndWithOneMovesEachPhotoIntoIt() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("Pictures/Trip", "b.jpg", 0x22cc22, TODAY - DAY);
        byte[][] originals = {Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath())};
        MainActivity activity = AppHost.start();
        press(grid(activity), 1, true);
        popupItem(R.id.action_private);
        AlertDialog noPin = ShadowAlertDialog.getLatestAlertDialog();
        // With no PIN stored, the hide asks for one to be set first. Accepting opens the private
        // section and leaves a in place.
        assertEquals("You want to save image in private, First set Security password.", shadowOf(noPin).getMessage());
        noPin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PrivateFragment").isVisible());
        assertTrue(a.exists());

        // Storing a PIN now lets the second attempt go ahead. Back returns to the grid, which is
        // then fetched again.
        new DatabaseHelper(activity).insertuser(new ModelPassword("1234", "Your first pet?", "Rex"));
        activity.onBackPressed();
        AppHost.idle();
        RecyclerView grid = grid(activity);
        press(grid, 1, true);
        // Positions 1 and 3 are a and b, so both are hidden in one action.
        press(grid, 3, false);
        popupItem(R.id.action_private);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        File root = AppHost.storage();
        Cursor rows = new DatabaseHelper(activity).getReadableDatabase()
                .rawQuery("SELECT image, location FROM tblhideimg ORDER BY image", null);
        assertEquals(2, rows.getCount());
        File[] photos = {a, b};
        for (int i = 0; i < 2; i++) {
            String name = photos[i].getName();
            File enc = new File(root, "ENCRP/" + name.replace(".jpg", ".enc"));
            assertFalse(photos[i].exists());
            assertTrue(enc.exists());
            // The .enc file must differ from the original, and the plain copy in the app's own
            // .ENCFOLDER must match it byte for byte. Shared storage must hold no such copy.
            assertFalse(Arrays.equals(originals[i], Files.readAllBytes(enc.toPath())));
            assertArrayEquals(originals[i], Files.readAllBytes(new File(AppHost.appFiles(), ".ENCFOLDER/" + name).toPath()));
            assertFalse(new File(root, ".ENCFOLDER/" + name).exists());
            rows.moveToNext();
            assertEquals(photos[i].getAbsolutePath(), rows.getString(0));
            assertEquals(enc.getAbsolutePath(), rows.getString(1));
        }
        rows.close();
        // With both photos hidden, the grid has no items at all, not even headers.
        assertEquals(0, grid(activity).getAdapter().getItemCount());
    }
}
