/*
 * Drives MainActivity under Robolectric through the vault and checks the results on disk, in the
 * database tables tblhideimg and tablevideo, and in the adapters. Photos are hidden through the
 * home screen's card menu, while videos are mostly written straight into the hidden state by
 * hiddenVideo. The tests then open the private tab, act on folders, grids and pagers, and assert
 * which originals, encrypted files, plain copies and rows remain. Media must exist before
 * startWithPin, because the activity is started there. Every UI step is followed by
 * AppHost.idle(), and work the app posts with a delay needs later() before its effects can be
 * asserted.
 */
package com.telsaren.gallery.vault;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.activity.PlayVideoActivity;
import com.telsaren.gallery.adapter.PhotosPrivateFolderAdapter;
import com.telsaren.gallery.adapter.PrivateAllPhotosAdapter;
import com.telsaren.gallery.adapter.PrivateAllVideoAdapter;
import com.telsaren.gallery.adapter.VideoPrivateFolderAdapter;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.fragment.PhotoFragment;
import com.telsaren.gallery.fragment.PhotosPrivateFolderFragment;
import com.telsaren.gallery.fragment.PrivatePhotoFragment;
import com.telsaren.gallery.fragment.VideoFragment;
import com.telsaren.gallery.fragment.VideosPrivateFolderFragment;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.model.ModelPassword;
import com.telsaren.gallery.model.ModelPrivateVideo;
import com.telsaren.gallery.utility.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vault's contents: hidden photos and videos listed by folder, viewed, unhidden and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultContentsTest {

    /**
     * Set only by startWithPin. rows, screen, actionBar and back all use it, so a test must call
     * startWithPin before any of them.
     */
    private MainActivity activity;

    /**
     * The app keeps its password, view mode, hidden lists and adapter counters in static fields,
     * which outlive a single test in the same JVM. Each test therefore starts from no password,
     * not in private view, empty hidden lists and zero counters.
     */
    @Before
    public void resetStatics() {
        MainPhotoVideoFragment.securityPwd = null;
        MainActivity.isPrivateView = false;
        MainActivity.hideImgArrayList = new ArrayList<>();
        MainActivity.hideVideoArrayList = new ArrayList<>();
        PhotosPrivateFolderAdapter.privateCountPhoto = 0;
        VideoPrivateFolderAdapter.privateCountVid = 0;
        PrivateAllPhotosAdapter.pCounttPhoto = 0;
        PrivateAllVideoAdapter.pCounttVid = 0;
    }

    private void startWithPin() {
        // The password row is written before AppHost.start(), so the database already holds a PIN
        // when the activity comes up.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertuser(new ModelPassword("1234", "q", "a"));
        activity = AppHost.start();
    }

    private static void later() {
        // Moves the main looper's clock forward by 1000 ms and runs the tasks that fall due in
        // that window. Actions that finish through a delayed post are asserted only after this
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static File file(String path) {
        return new File(AppHost.storage(), path);
    }

    private static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    private int rows(String table) {
        // Counts every row of the table, then closes the cursor before returning. It is only ever
        // called with the table names tblhideimg and tablevideo.
        Cursor cursor = new DatabaseHelper(activity).getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Screens are found by the fragment tag they were added under. The result is null if no
     * fragment with that tag is present.
     */
    private Fragment screen(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment child(Fragment parent, Class<?> type) {
        // Returns the first child fragment of the given type. If there is none, it throws an
        // AssertionError naming the type, so a missing tab fails with a readable message.
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment fragment) {
        // The home tabs, the vault folder lists and the grids all use the same id, rv_photos, so
        // this one lookup serves every list.
        return (RecyclerView) fragment.getView().findViewById(R.id.rv_photos);
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out. Such
        // a position ends in a NullPointerException here, so only on-screen items can be reached.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The item of the list whose text view shows the name. */
    private static View item(RecyclerView list, int nameView, String name) {
        // Scans the positions in order and returns the first item whose name view matches the text
        // exactly. Because it goes through item(list, i), every position it passes on the way must
        // be laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = item(list, i);
            if (name.equals(((TextView) item.findViewById(nameView)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no item " + name);
    }

    private View actionBar(int id) {
        // Actions such as copy, delete and edit are buttons in the action bar's custom view, not
        // menu items, so they are found by id there.
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    private static void click(View view) {
        view.performClick();
        AppHost.idle();
    }

    /** A second long-press on an item counts it once: the title reads "1 Selected". */
    private void longPressTwiceSelectsOne(View item) {
        // Both long-presses land before the looper idles, so the second one finds the item already
        // selected.
        item.performLongClick();
        item.performLongClick();
        AppHost.idle();
        assertEquals("1 Selected", ((TextView) actionBar(R.id.txt_title_ac)).getText().toString());
    }

    private static void confirm() {
        // Presses the positive button of the most recent dialog. The delete actions ask for
        // confirmation before doing anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private void back() {
        activity.onBackPressed();
        AppHost.idle();
    }

    /** Hides a whole album from the home screen's card menu: tab 1 "Album" for photos, tab 2 "Videos" for videos. */
    private void hideAlbum(int tab, Class<?> tabType, String folder, int menuItem) {
        // Switches the home pager to the tab, finds the album card by its folder name and taps its
        // menu icon. It then picks the hide item from the popup and waits 1000 ms, so the hide is
        // done when this returns.
        Fragment home = screen("MainPhotoVideoFragment");
        ((ViewPager) home.getView().findViewById(R.id.private_viewpager)).setCurrentItem(tab);
        AppHost.idle();
        click(item(list(child(home, tabType)), R.id.txt_folder_name, folder).findViewById(R.id.iv_menu));
        AppHost.popupItem(menuItem);
        later();
    }

    private Fragment openVault() {
        // Opens the private tab through the activity's fragment switch and returns its screen,
        // which holds the photo and video folder pagers.
        activity.onFragmentChange(FragmentPosition.PRIVATE_TAB, null);
        AppHost.idle();
        return screen("PrivatePhotoFragment");
    }

    @Test
    public void hiddenPhotosOfTwoFoldersAreUnhiddenOneByOneAndDeletedByFolder() throws IOException {
        // Two photos sit in different folders and carry different dates. Their bytes are kept so
        // the restored files can be compared exactly.
        byte[] beach = bytes(AppHost.photo("DCIM/Camera", "beach.jpg", 0xcc2222, TODAY));
        byte[] oldBeach = bytes(AppHost.photo("Pictures/Trips", "old_beach.jpg", 0x2222cc, TODAY - AppHost.DAY));
        startWithPin();
        hideAlbum(1, PhotoFragment.class, "Camera", R.id.mopt_private);
        hideAlbum(1, PhotoFragment.class, "Trips", R.id.mopt_private);
        assertFalse(file("Pictures/Trips/old_beach.jpg").exists());
        assertEquals(2, rows("tblhideimg"));

        // one card per folder, each with its own photo only ("old_beach.jpg" holds the name "beach.jpg")
        RecyclerView folders = list(child(openVault(), PhotosPrivateFolderFragment.class));
        // Each hidden album gives its own card, so two folders give two cards.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("1", ((TextView) item(folders, R.id.txt_fname, "Camera").findViewById(R.id.txt_fsize)).getText());
        click(item(folders, R.id.txt_fname, "Trips"));
        RecyclerView trips = list(screen("PrivateAllPhotosFragment"));
        assertEquals(1, trips.getAdapter().getItemCount());

        // A long-press selects the only photo in Trips, and img_copy unhides it.
        item(trips, 0).findViewById(R.id.layout_allimg).performLongClick();
        AppHost.idle();
        click(actionBar(R.id.img_copy));
        later();

        // Unhiding Trips restores the original byte for byte and removes that photo's .enc file
        // and plain copy. Camera's photo keeps both of its files and its row, which leaves one
        // row.
        assertArrayEquals(oldBeach, bytes(file("Pictures/Trips/old_beach.jpg")));
        assertFalse(file("ENCRP/old_beach.enc").exists());
        assertFalse(new File(AppHost.appFiles(), ".ENCFOLDER/old_beach.jpg").exists());
        assertTrue(file("ENCRP/beach.enc").exists());
        assertArrayEquals(beach, bytes(new File(AppHost.appFiles(), ".ENCFOLDER/beach.jpg")));
        assertEquals(1, rows("tblhideimg"));

        // Back at the folder list, only Camera is left.
        back();
        folders = list(child(screen("PrivatePhotoFragment"), PhotosPrivateFolderFragment.class));
        assertEquals(1, folders.getAdapter().getItemCount());
        // Deleting a folder removes its rows, encrypted files and plain copies, and does not bring
        // the original back. The Trips photo restored earlier is not touched.
        item(folders, R.id.txt_fname, "Camera").performLongClick();
        AppHost.idle();
        click(actionBar(R.id.img_delete));
        confirm();
        later();

        assertEquals(0, rows("tblhideimg"));
        assertFalse(file("ENCRP/beach.enc").exists());
        assertFalse(new File(AppHost.appFiles(), ".ENCFOLDER/beach.jpg").exists());
        assertFalse(file("DCIM/Camera/beach.jpg").exists());
        assertTrue(file("Pictures/Trips/old_beach.jpg").exists());
    }

    /** Hides the album Camera of three photos a, b, c and opens the vault's pager on its photo at the position. */
    private Fragment openHiddenPhoto(int position) throws IOException {
        // The three photos are dated today, one day ago and two days ago. The caller indexes
        // getFolderImageBitmap and getFolderImagePath with the same position it taps in the grid.
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - AppHost.DAY);
        AppHost.photo("DCIM/Camera", "c.jpg", 0x2222cc, TODAY - 2 * AppHost.DAY);
        startWithPin();
        hideAlbum(1, PhotoFragment.class, "Camera", R.id.mopt_private);
        click(item(list(child(openVault(), PhotosPrivateFolderFragment.class)), 0));
        click(item(list(screen("PrivateAllPhotosFragment")), position).findViewById(R.id.layout_allimg));
        return screen("PrivatePhotoPagerFragment");
    }

    @Test
    public void photoPagerActsOnThePhotoShownAlsoAfterAnEarlierDeleteInItsFolder() throws IOException {
        // The photo at grid position 1 is opened, and the pager shows page 1.
        Fragment pager = openHiddenPhoto(1);
        ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.vp_photos);
        assertEquals(1, pages.getCurrentItem());
        // The lists are copied before any action, because the app changes
        // MainActivity.hideImgArrayList in place. "shown" holds the plain copies and "originals"
        // holds the paths they came from, both at the same index.
        List<String> shown = new ArrayList<>(MainActivity.hideImgArrayList.get(0).getFolderImageBitmap());
        List<String> originals = new ArrayList<>(MainActivity.hideImgArrayList.get(0).getFolderImagePath());

        // Set-as starts an activity whose intent carries the real ACTION_ATTACH_DATA intent in
        // EXTRA_INTENT. Its data names the plain copy of the page shown.
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.opt_psetas));
        Intent setAs = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertTrue(setAs.getData().toString(), setAs.getData().getPath().endsWith("/" + new File(shown.get(1)).getName()));
        // a copy that no longer decodes sets no wallpaper
        Files.write(new File(shown.get(1)).toPath(), "not a picture".getBytes("UTF-8"));
        // With invalid image data disallowed, Robolectric's BitmapFactory fails to decode the text
        // bytes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The toast count is taken before the action, so the equality after it means no toast
        // appeared.
        int toasts = ShadowToast.shownToastCount();
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.opt_psetwp));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // delete the photo shown; the next one slides into its place and is the one unhidden
        click(actionBar(R.id.img_delete_vp));
        confirm();
        later();
        // The encrypted file is named after the original, with .jpg replaced by .enc; for example,
        // a.jpg maps to ENCRP/a.enc.
        String deleted = new File(originals.get(1)).getName();
        assertFalse(new File(shown.get(1)).exists());
        assertFalse(file("ENCRP/" + deleted.replace(".jpg", ".enc")).exists());
        assertFalse(new File(originals.get(1)).exists());
        // After the delete, the current page index points to the photo that was third,
        // shown.get(2).
        assertEquals(shown.get(2), MainActivity.hideImgArrayList.get(0).getFolderImageBitmap().get(pages.getCurrentItem()));

        // Unhide acts on that current photo: its original comes back, and its plain copy and .enc
        // file go.
        click(actionBar(R.id.img_edit_vp));
        later();
        assertTrue(new File(originals.get(2)).exists());
        assertFalse(new File(shown.get(2)).exists());
        assertFalse(file("ENCRP/" + new File(originals.get(2)).getName().replace(".jpg", ".enc")).exists());
        // the first photo is still hidden, with its files
        assertEquals(1, rows("tblhideimg"));
        assertTrue(new File(shown.get(0)).exists());
        assertTrue(file("ENCRP/" + new File(originals.get(0)).getName().replace(".jpg", ".enc")).exists());
        assertEquals(Arrays.asList(originals.get(0)), MainActivity.hideImgArrayList.get(0).getFolderImagePath());
    }

    /** The photo is still hidden: its row, its encrypted file and its plain copy are kept, and it is not back. */
    private void stillHidden(File copy, byte[] photo) throws IOException {
        // Fixed to trip.jpg in Pictures/Trips, so it only fits the test below. All four checks
        // hold only if the unhide wrote nothing and removed nothing.
        assertEquals(1, rows("tblhideimg"));
        assertTrue(file("ENCRP/trip.enc").exists());
        assertArrayEquals(photo, bytes(copy));
        assertFalse(file("Pictures/Trips/trip.jpg").exists());
    }

    @Test
    public void unhidingAPhotoWhoseFolderIsGoneKeepsItHiddenFromTheFolderListTheGridAndThePager() throws IOException {
        byte[] trip = bytes(AppHost.photo("Pictures/Trips", "trip.jpg", 0x2222cc, TODAY));
        startWithPin();
        hideAlbum(1, PhotoFragment.class, "Trips", R.id.mopt_private);
        // the user has removed the emptied folder, so the copy back cannot be written
        assertTrue(file("Pictures/Trips").delete());
        // The plain copy is kept so stillHidden can compare its bytes with the photo taken before
        // hiding.
        File copy = new File(AppHost.appFiles(), ".ENCFOLDER/trip.jpg");

        // The first attempt is an unhide from the folder list by long-press.
        item(list(child(openVault(), PhotosPrivateFolderFragment.class)), 0).performLongClick();
        AppHost.idle();
        click(actionBar(R.id.img_copy));
        later();
        stillHidden(copy, trip);

        // The vault is opened again so the grid is built from the state left by the failed
        // attempt.
        click(item(list(child(openVault(), PhotosPrivateFolderFragment.class)), 0));
        RecyclerView grid = list(screen("PrivateAllPhotosFragment"));
        item(grid, 0).findViewById(R.id.layout_allimg).performLongClick();
        AppHost.idle();
        click(actionBar(R.id.img_copy));
        later();
        stillHidden(copy, trip);
        // The failed unhide leaves the photo in the grid.
        assertEquals(1, grid.getAdapter().getItemCount());

        // The last attempt is from the pager; its page count stays at one.
        click(item(grid, 0).findViewById(R.id.layout_allimg));
        ViewPager pages = (ViewPager) screen("PrivatePhotoPagerFragment").getView().findViewById(R.id.vp_photos);
        click(actionBar(R.id.img_edit_vp));
        later();
        stillHidden(copy, trip);
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void aSecondLongPressCountsTheItemOnceAndTheItemLeftAfterADeleteShowsNoSelection() throws IOException {
        // Camera gets two photos and Trips one, so after one delete each list still holds an item
        // to check.
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - AppHost.DAY);
        AppHost.photo("Pictures/Trips", "trip.jpg", 0x2222cc, TODAY);
        startWithPin();
        hideAlbum(1, PhotoFragment.class, "Camera", R.id.mopt_private);
        hideAlbum(1, PhotoFragment.class, "Trips", R.id.mopt_private);

        click(item(list(child(openVault(), PhotosPrivateFolderFragment.class)), R.id.txt_fname, "Camera"));
        RecyclerView grid = list(screen("PrivateAllPhotosFragment"));
        longPressTwiceSelectsOne(item(grid, 0).findViewById(R.id.layout_allimg));
        click(actionBar(R.id.img_delete));
        confirm();
        later();
        // The grid keeps one item. The test reads a top padding of 0 on it as showing no
        // selection.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(0, item(grid, 0).findViewById(R.id.layout_allimg).getPaddingTop());

        back();
        RecyclerView folders = list(child(screen("PrivatePhotoFragment"), PhotosPrivateFolderFragment.class));
        // Deleting Camera's folder leaves Trips, whose check mark must be GONE.
        longPressTwiceSelectsOne(item(folders, 0));
        click(actionBar(R.id.img_delete));
        confirm();
        later();
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals(View.GONE, item(folders, 0).findViewById(R.id.check_folder_private).getVisibility());
    }

    @Test
    public void leavingWithinTheDelayAfterADeleteEndsTheTaskQuietly() throws IOException {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - AppHost.DAY);
        startWithPin();
        hideAlbum(1, PhotoFragment.class, "Camera", R.id.mopt_private);

        click(item(list(child(openVault(), PhotosPrivateFolderFragment.class)), 0));
        item(list(screen("PrivateAllPhotosFragment")), 0).findViewById(R.id.layout_allimg).performLongClick();
        AppHost.idle();
        click(actionBar(R.id.img_delete));
        // Back is pressed right after confirming, before later() lets the delayed task run. The
        // delete still happens, and the task ending after the screen is left must not fail.
        confirm();
        back();
        later();
        // Camera held two photos and one was deleted, so one row remains.
        assertEquals(1, rows("tblhideimg"));

        item(list(child(screen("PrivatePhotoFragment"), PhotosPrivateFolderFragment.class)), 0).performLongClick();
        AppHost.idle();
        click(actionBar(R.id.img_delete));
        confirm();
        back();
        later();
        // The folder delete after leaving also completes, which leaves no rows.
        assertEquals(0, rows("tblhideimg"));
        // the closed vault's action bar views are let go, and with them the activity
        assertNull(PrivatePhotoFragment.textViewTitlePrivate);
        assertNull(PrivatePhotoFragment.mDeleteFolderPrivate);
    }

    private static void tap(View view, long at) {
        // Sends a down event and, 50 ms later, an up event at the same point, both stamped with
        // the given uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void viewerTapsToggleTheBarsAfterADoubleTapAndASlideshowStartedTwiceStopsWithTheScreen() throws IOException {
        Fragment pager = openHiddenPhoto(0);
        ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.vp_photos);

        View image = pages.getChildAt(0).findViewById(R.id.show_image);
        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart form a double tap. later() then lets any pending tap timeout pass
        // before the single taps are checked.
        tap(image, now);
        tap(image, now + 100);
        later();
        tap(image, SystemClock.uptimeMillis());
        later();
        // The visibility after one tap is only a reference value. The next tap must change it,
        // whichever state came first.
        int afterOneTap = MainActivity.toolbar.getVisibility();
        tap(image, SystemClock.uptimeMillis());
        later();
        assertNotEquals(afterOneTap, MainActivity.toolbar.getVisibility());

        // The slideshow is started twice and then the viewer is closed.
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.opt_psetslideshow));
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.opt_psetslideshow));
        back();
        // The page is read after leaving; six more seconds of clock must not move it.
        int left = pages.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(left, pages.getCurrentItem());
    }

    @Test
    public void hiddenVideosOfTwoFoldersAreUnhiddenFromTheViewerAndDeletedFromTheGrid() throws IOException {
        AppHost.video("DCIM/Camera", "clip.mp4", TODAY);
        // Only Trips' bytes are kept, because only that video is unhidden and compared.
        byte[] trip = bytes(AppHost.video("Movies/Trips", "trip.mp4", TODAY - AppHost.DAY));
        startWithPin();
        hideAlbum(2, VideoFragment.class, "Camera", R.id.mopt_private_video);
        hideAlbum(2, VideoFragment.class, "Trips", R.id.mopt_private_video);
        assertFalse(file("Movies/Trips/trip.mp4").exists());
        // Hiding from the video tab removes the original and writes one tablevideo row per video.
        assertEquals(2, rows("tablevideo"));

        Fragment vault = openVault();
        ((ViewPager) vault.getView().findViewById(R.id.private_viewpager)).setCurrentItem(1);
        AppHost.idle();
        RecyclerView folders = list(child(vault, VideosPrivateFolderFragment.class));
        assertEquals(2, folders.getAdapter().getItemCount());
        click(item(folders, R.id.txt_fname, "Trips"));
        click(item(list(screen("PrivateAllVideosFragment")), 0).findViewById(R.id.layout_allimg));
        // a tap on the video plays its hidden copy in the app's player
        click(screen("PrivateVideosPagerFragment").getView().findViewById(R.id.vp_photos).findViewById(R.id.show_image));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the plain copy's absolute path in the "videoPath" extra.
        assertEquals(new File(AppHost.appFiles(), ".VideoFolder/trip.mp4").getAbsolutePath(), play.getStringExtra("videoPath"));
        click(actionBar(R.id.img_edit_vp));
        later();

        // The unhide restores Trips' original byte for byte and removes its copy. Camera's copy
        // stays, which leaves one row.
        assertArrayEquals(trip, bytes(file("Movies/Trips/trip.mp4")));
        assertFalse(new File(AppHost.appFiles(), ".VideoFolder/trip.mp4").exists());
        assertTrue(new File(AppHost.appFiles(), ".VideoFolder/clip.mp4").exists());
        assertEquals(1, rows("tablevideo"));

        // Two backs lead from the viewer to the grid and then to the vault's folder list.
        back();
        back();
        click(item(list(child(screen("PrivatePhotoFragment"), VideosPrivateFolderFragment.class)), R.id.txt_fname, "Camera"));
        item(list(screen("PrivateAllVideosFragment")), 0).findViewById(R.id.layout_allimg).performLongClick();
        AppHost.idle();
        click(actionBar(R.id.img_delete));
        confirm();
        later();

        // After deleting its only video, the grid still shows Camera's title.
        assertEquals("Camera", ((TextView) actionBar(R.id.txt_title_ac)).getText().toString());
        assertEquals(0, rows("tablevideo"));
        assertFalse(new File(AppHost.appFiles(), ".VideoFolder/clip.mp4").exists());
        assertFalse(file("DCIM/Camera/clip.mp4").exists());
    }

    private RecyclerView videoFolders() {
        // Opens the vault and shows its video tab, page 1, before returning that tab's folder
        // list.
        Fragment vault = openVault();
        ((ViewPager) vault.getView().findViewById(R.id.private_viewpager)).setCurrentItem(1);
        AppHost.idle();
        return list(child(vault, VideosPrivateFolderFragment.class));
    }

    @Test
    public void anUnhideThatCannotWriteTheOriginalKeepsTheHiddenVideo() throws IOException {
        // Each call leaves its folder empty, because hiddenVideo deletes the original.
        hiddenVideo("Movies/Trips", "trip.mp4");
        hiddenVideo("DCIM/Camera", "clip.mp4");
        hiddenVideo("DCIM/Camera", "b.mp4");
        // The original folders are gone, so nothing can be written back.
        assertTrue(file("Movies/Trips").delete() && file("DCIM/Camera").delete());
        startWithPin();
        File trip = new File(AppHost.appFiles(), ".VideoFolder/trip.mp4");
        File clip = new File(AppHost.appFiles(), ".VideoFolder/clip.mp4");

        // the folder list
        RecyclerView folders = videoFolders();
        // The folder-list unhide goes through the static mRemovePrivateVid view instead of the
        // action bar.
        item(folders, R.id.txt_fname, "Trips").performLongClick();
        AppHost.idle();
        click(PrivatePhotoFragment.mRemovePrivateVid);
        later();
        // Nothing could be written back, so the copy, all three rows and both folders remain.
        assertTrue(trip.exists());
        assertEquals(3, rows("tablevideo"));
        assertEquals(2, folders.getAdapter().getItemCount());

        // the folder's grid
        click(item(folders, R.id.txt_fname, "Camera"));
        RecyclerView grid = list(screen("PrivateAllVideosFragment"));
        item(grid, 0).findViewById(R.id.layout_allimg).performLongClick();
        AppHost.idle();
        click(actionBar(R.id.img_copy));
        later();
        assertTrue(clip.exists());
        assertEquals(3, rows("tablevideo"));
        // Camera's grid keeps both of its videos.
        assertEquals(2, grid.getAdapter().getItemCount());

        // the viewer
        click(item(grid, 0).findViewById(R.id.layout_allimg));
        click(actionBar(R.id.img_edit_vp));
        later();
        assertTrue(clip.exists());
        assertEquals(3, rows("tablevideo"));
        // The viewer's page count stays two.
        assertEquals(2, ((ViewPager) screen("PrivateVideosPagerFragment").getView().findViewById(R.id.vp_photos)).getAdapter().getCount());
    }

    @Test
    public void aSecondLongPressDoesNotCountAVideoOrFolderTwiceAndAnEndedSelectionLeavesNoMarks() throws IOException {
        // Camera plus eight single-video folders make nine folders. That is enough to scroll, so
        // some rows are rebuilt off screen.
        hiddenVideo("DCIM/Camera", "clip.mp4");
        hiddenVideo("DCIM/Camera", "b.mp4");
        for (int i = 0; i < 8; i++) {
            hiddenVideo("Folders/F" + i, "f" + i + ".mp4");
        }
        startWithPin();

        RecyclerView folders = videoFolders();
        View camera = item(folders, R.id.txt_fname, "Camera");
        camera.performLongClick();
        camera.performLongClick();
        AppHost.idle();
        // Two long-presses on the same card give a count of one.
        assertEquals("1 Selected", PrivatePhotoFragment.textViewTitlePrivate.getText().toString());
        // All, scrolled down, then none: the rows scrolled back into view show no mark.
        click(PrivatePhotoFragment.mCheckAllVideo);
        // Select-all is pressed, the list scrolls to the last folder, and the second press clears
        // the selection while the first rows are off screen.
        folders.scrollToPosition(8);
        AppHost.idle();
        click(PrivatePhotoFragment.mCheckAllVideo);
        folders.scrollToPosition(0);
        AppHost.idle();
        // Only the attached children are checked: the rows back in view after scrolling to the
        // top.
        for (int i = 0; i < folders.getChildCount(); i++) {
            assertEquals(View.GONE, folders.getChildAt(i).findViewById(R.id.check_folder_private).getVisibility());
        }

        // The grid of the first folder must also count a twice-pressed video once.
        click(item(folders, 0));
        longPressTwiceSelectsOne(item(list(screen("PrivateAllVideosFragment")), 0).findViewById(R.id.layout_allimg));
    }

    @Test
    public void leavingTheVaultWhileATaskEndsOrTheSlideshowRunsIsSafe() throws IOException {
        // Camera's three videos give the pager room to move. Trips gives a folder to restore.
        hiddenVideo("DCIM/Camera", "clip.mp4");
        hiddenVideo("DCIM/Camera", "b.mp4");
        hiddenVideo("DCIM/Camera", "c.mp4");
        hiddenVideo("Movies/Trips", "trip.mp4");
        startWithPin();
        Application app = RuntimeEnvironment.getApplication();

        // The slideshow, started twice, moves one page a tick; it stops with the viewer.
        RecyclerView folders = videoFolders();
        click(item(folders, R.id.txt_fname, "Camera"));
        click(item(list(screen("PrivateAllVideosFragment")), 0).findViewById(R.id.layout_allimg));
        Fragment pager = screen("PrivateVideosPagerFragment");
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.opt_pvidslideshow));
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.opt_pvidslideshow));
        // Two starts and 2.5 s of clock leave the pager on index 1: one page moved, not two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.vp_photos)).getCurrentItem());
        back();

        // The grid is left before its delete ends.
        item(list(screen("PrivateAllVideosFragment")), 0).findViewById(R.id.layout_allimg).performLongClick();
        AppHost.idle();
        click(actionBar(R.id.img_delete));
        confirm();
        // The grid is left before later() runs the delete. The delete still completes, taking four
        // rows down to three.
        back();
        later();
        assertEquals(3, rows("tablevideo"));

        // The vault is left before its restore ends; it leaves no receiver behind.
        folders = list(child(screen("PrivatePhotoFragment"), VideosPrivateFolderFragment.class));
        item(folders, R.id.txt_fname, "Trips").performLongClick();
        AppHost.idle();
        // Restore is pressed and the vault is left before the restore finishes. The original still
        // comes back, which leaves two rows.
        click(PrivatePhotoFragment.mRemovePrivateVid);
        back();
        later();
        assertTrue(file("Movies/Trips/trip.mp4").exists());
        assertEquals(2, rows("tablevideo"));
        // No receiver is left registered for either action used by the vault's lists.
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("onClickIntentVideo")).size());
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("LongPressIntentVideo")).size());
    }

    /** Writes a hidden video as the app's hide actions do: a copy in .VideoFolder and a row, the original gone. */
    private static void hiddenVideo(String folder, String name) throws IOException {
        // The order follows the hide: create the original, copy it into .VideoFolder, store a row
        // with the original's absolute path, then delete the original. Files.copy throws if the
        // copy already exists, so names must differ across calls in one test.
        File original = AppHost.video(folder, name, TODAY);
        File copy = new File(AppHost.appFiles(), ".VideoFolder/" + name);
        // mkdirs is needed on the first call, when .VideoFolder does not yet exist.
        copy.getParentFile().mkdirs();
        Files.copy(original.toPath(), copy.toPath());
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertHideVideo(original.getAbsolutePath());
        original.delete();
    }

    @Test
    public void aVideoHiddenWithItsCopyInSharedStorageHasItMovedIntoTheAppFiles() throws IOException {
        hiddenVideo("DCIM/Camera", "clip.mp4");
        // The copy is moved from the app files into a .VideoFolder in shared storage before the
        // activity starts.
        File shared = file(".VideoFolder/clip.mp4");
        shared.getParentFile().mkdirs();
        assertTrue(new File(AppHost.appFiles(), ".VideoFolder/clip.mp4").renameTo(shared));
        startWithPin();

        // Opening the video tab still counts Camera's one video. Afterwards the copy is back in
        // the app files and gone from shared storage.
        assertEquals("1", ((TextView) item(videoFolders(), R.id.txt_fname, "Camera").findViewById(R.id.txt_fsize)).getText());
        assertTrue(new File(AppHost.appFiles(), ".VideoFolder/clip.mp4").exists());
        assertFalse(shared.exists());
    }

    @Test
    public void videoFoldersListTheirOwnCopiesInStepAndThePagerActsOnTheVideoShown() throws IOException {
        // myclip is inserted between Camera's videos, and the lists must still group by folder in
        // insertion order.
        hiddenVideo("DCIM/Camera", "clip.mp4");
        hiddenVideo("Movies/Trips", "myclip.mp4");
        hiddenVideo("DCIM/Camera", "b.mp4");
        hiddenVideo("DCIM/Camera", "c.mp4");
        startWithPin();
        Fragment vault = openVault();

        // Both prefixes end in "/" so the expected paths can be built by concatenation.
        String root = AppHost.storage().getAbsolutePath() + "/";
        String copies = AppHost.appFiles() + "/";
        // Two folders means one entry per folder, with Camera first. Its source and copy lists run
        // in step: index 0 is clip, 1 is b and 2 is c.
        assertEquals(2, MainActivity.hideVideoArrayList.size());
        ModelPrivateVideo camera = MainActivity.hideVideoArrayList.get(0);
        assertEquals("Camera", camera.getFolderName());
        assertEquals(Arrays.asList(root + "DCIM/Camera/clip.mp4", root + "DCIM/Camera/b.mp4", root + "DCIM/Camera/c.mp4"),
                camera.getFolderSourceLocation());
        assertEquals(Arrays.asList(copies + ".VideoFolder/clip.mp4", copies + ".VideoFolder/b.mp4", copies + ".VideoFolder/c.mp4"),
                camera.getFolderDestnLocation());
        // "myclip.mp4" holds the name "clip.mp4": Trips still lists its own copy only
        assertEquals(Arrays.asList(copies + ".VideoFolder/myclip.mp4"), MainActivity.hideVideoArrayList.get(1).getFolderDestnLocation());
        RecyclerView folders = list(child(vault, VideosPrivateFolderFragment.class));
        // Trips' card counts only myclip.
        assertEquals("1", ((TextView) item(folders, R.id.txt_fname, "Trips").findViewById(R.id.txt_fsize)).getText());

        click(item(folders, R.id.txt_fname, "Camera"));
        // Position 1 of Camera's grid is b.mp4. Deleting it removes both the copy and the
        // original.
        click(item(list(screen("PrivateAllVideosFragment")), 1).findViewById(R.id.layout_allimg));
        click(actionBar(R.id.img_delete_vp));
        confirm();
        later();
        assertFalse(new File(AppHost.appFiles(), ".VideoFolder/b.mp4").exists());
        assertFalse(file("DCIM/Camera/b.mp4").exists());

        // "c.mp4" now shows in the second place, the last: unhide brings back that one
        click(actionBar(R.id.img_edit_vp));
        later();
        assertTrue(file("DCIM/Camera/c.mp4").exists());
        assertFalse(new File(AppHost.appFiles(), ".VideoFolder/c.mp4").exists());
        assertTrue(new File(AppHost.appFiles(), ".VideoFolder/clip.mp4").exists());
        assertTrue(new File(AppHost.appFiles(), ".VideoFolder/myclip.mp4").exists());
        // Only clip and myclip are still hidden, leaving two rows.
        assertEquals(2, rows("tablevideo"));
    }
}
