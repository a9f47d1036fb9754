/*
 * Checks hiding videos into .VideoFolder under the app's files directory from three places: the
 * folder grid's menu, a card's popup menu and the Videos tab's folder action; it also checks
 * deleting a folder. A hide is judged by its effects: the source file is gone, a copy exists in
 * .VideoFolder, and a tablevideo row holds the source's absolute path. With a null vault PIN, a
 * hide leads to the PIN screen instead. The VideosJourneyTest helpers reach the Videos tab and the
 * folder grid, and their settle() lets the media scanner and delayed main-looper work finish.
 */
package com.telsaren.gallery.video;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.HandlerExecutor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;
import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.FolderAllVideoAdapter;
import com.telsaren.gallery.fragment.AllVideosFragment;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.fragment.PrivateFragment;
import com.telsaren.gallery.fragment.VideoFragment;
import com.telsaren.gallery.utility.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoHideTest {

    @Before
    public void reset() {
        // The selection counters and the PIN are statics, so they are cleared here; a PIN left by
        // one test would skip the no-password path in another.
        VideoFragment.countSelectedVid = 0;
        FolderAllVideoAdapter.counttVideo = 0;
        MainPhotoVideoFragment.securityPwd = null;
    }

    /**
     * Lists every tablevideo imagepath in cursor order; callers compare it with source paths, and
     * the folder-hide test sorts it first.
     */
    static List<String> rows(MainActivity activity) {
        List<String> paths = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT imagepath FROM tablevideo", null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    /** Ticks the folder grid's first video and hides it from the grid's menu. */
    private static void hideFirst(MainActivity activity, RecyclerView grid) {
        // A long click on the first cell starts a selection with that video ticked; the menu
        // option is then passed straight to AllVideosFragment's onOptionsItemSelected.
        grid.getChildAt(0).findViewById(R.id.layout_allimg).performLongClick();
        ((AllVideosFragment) activity.getSupportFragmentManager().findFragmentByTag("AllVideosFragment"))
                .onOptionsItemSelected(new RoboMenuItem(R.id.opt_video_private));
        // settle() is used rather than a plain idle, so the scanner's background work and the
        // delayed main-thread steps after the hide also run.
        VideosJourneyTest.settle();
    }

    @Test
    public void hideAsksForTheVaultFirstThenCopiesIntoVideoFolderWithARow() throws Exception {
        File a = AppHost.video("Movies", "a.mp4", TODAY);
        File b = AppHost.video("Movies", "b.mp4", TODAY - DAY);
        // Durations are in milliseconds; b's 5000 is later shown as 00:05 in the grid.
        ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(b.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // The original bytes are kept to show that the hidden copy matches them after a is
        // removed.
        byte[] bytes = Files.readAllBytes(a.toPath());
        MainActivity activity = AppHost.start();

        // No vault password: hiding selected folders on the Videos tab leads to the PIN screen and moves nothing.
        VideosJourneyTest.cards(activity).getChildAt(0).findViewById(R.id.check_folder).performClick();
        MainPhotoVideoFragment.mPrivateFolderVideo.performClick();
        // Confirms the hide dialog; with securityPwd null this opens PrivateFragment and moves
        // nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PrivateFragment") instanceof PrivateFragment);
        assertTrue(a.exists());
        assertEquals(Collections.<String>emptyList(), rows(activity));
        // Back leaves the PIN screen for the tabs.
        activity.onBackPressed();
        AppHost.idle();

        // With a password: the selected video of the folder grid goes into .VideoFolder with a row; the rest stays.
        MainPhotoVideoFragment.securityPwd = "1234";
        // Card 0 is Movies, the only folder.
        RecyclerView grid = VideosJourneyTest.openFolder(activity, 0);
        hideFirst(activity, grid);

        File copy = new File(AppHost.appFiles(), ".VideoFolder/a.mp4");
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        // The copy goes under the app files directory, not the shared storage root.
        assertFalse(new File(AppHost.storage(), ".VideoFolder/a.mp4").exists());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(Collections.singletonList(a.getAbsolutePath()), rows(activity));
        // The grid keeps b with its own duration.
        assertEquals("Movies", VideosJourneyTest.title(activity));
        // One cell remains, and it shows b's 5000 ms as 00:05.
        assertEquals(1, grid.getChildCount());
        assertEquals("00:05", ((TextView) grid.getChildAt(0).findViewById(R.id.txtvideo_duration)).getText().toString());

        // Hiding the folder's last video leaves the emptied grid for the tabs.
        hideFirst(activity, grid);
        // Rows follow the order of the hides: a first, then b.
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), rows(activity));
        // Once the folder is empty its grid fragment is removed and no video folder remains
        // listed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AllVideosFragment"));
        assertEquals(0, MainActivity.ArrayListVideo.size());
    }

    @Test
    public void aHideWhoseCopyFailsKeepsTheVideoWhereItIs() throws Exception {
        File a = AppHost.video("Movies", "a.mp4", TODAY);
        File c = AppHost.video("Clips", "c.mp4", TODAY - DAY);
        // No copy can be written: a plain file stands where the .VideoFolder directory goes.
        AppHost.appFiles().mkdirs();
        // createNewFile returns true only if the file did not exist before, so the blocking file
        // is in place before startup.
        assertTrue(new File(AppHost.appFiles(), ".VideoFolder").createNewFile());
        MainActivity activity = AppHost.start();
        MainPhotoVideoFragment.securityPwd = "1234";

        // From the folder grid: the video stays, with no row, and the grid keeps it.
        RecyclerView grid = VideosJourneyTest.openFolder(activity, 0);
        // With the copy failing, the grid's hide leaves the file, the table and the grid
        // unchanged.
        hideFirst(activity, grid);
        assertTrue(a.exists());
        assertEquals(Collections.<String>emptyList(), rows(activity));
        assertEquals(1, grid.getChildCount());
        activity.onBackPressed();
        AppHost.idle();

        // From the Videos tab's folder card: the same.
        tickAndRelayout(activity, "Clips", MainPhotoVideoFragment.mPrivateFolderVideo);
        assertTrue(c.exists());
        assertEquals(Collections.<String>emptyList(), rows(activity));
    }

    /** A video of the given name and bytes, taken at the given time. */
    private static File video(String folder, String name, String bytes, long taken) throws Exception {
        // The file is overwritten with the given text so that copies can be told apart by content;
        // the modification time is set again afterwards because writing changes it.
        File file = AppHost.video(folder, name, taken);
        Files.write(file.toPath(), bytes.getBytes("UTF-8"));
        file.setLastModified(taken);
        return file;
    }

    @Test
    public void aVideoNamedLikeAHiddenOneStaysOutAndTheHiddenCopyIsKept() throws Exception {
        // Every folder holds a clip.mp4; the dates put Camera's card first, then Trips, then
        // Lecture.
        File camera = video("Camera", "clip.mp4", "camera", TODAY);
        File trips = video("Trips", "clip.mp4", "trips", TODAY - DAY);
        File lecture = video("Lecture", "clip.mp4", "lecture", TODAY - 2 * DAY);
        MainActivity activity = AppHost.start();
        MainPhotoVideoFragment.securityPwd = "1234";
        File copy = new File(AppHost.appFiles(), ".VideoFolder/clip.mp4");

        // The card's menu hides Camera while the cards are laid out again.
        RecyclerView cards = VideosJourneyTest.cards(activity);
        cards.getChildAt(0).findViewById(R.id.iv_menu).performClick();
        // The popup option hides Camera; the layout pass during the hide checks that cards stay
        // matched to their folders while the list changes.
        AppHost.popupItem(R.id.mopt_private_video);
        cards.requestLayout();
        VideosJourneyTest.settle();
        assertFalse(camera.exists());
        assertEquals("camera", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

        // Trips from its grid, and Lecture from its card, hold the same name: they stay, and the hidden copy stays Camera's.
        RecyclerView grid = VideosJourneyTest.openFolder(activity, 0);
        assertEquals("Trips", VideosJourneyTest.title(activity));
        hideFirst(activity, grid);
        activity.onBackPressed();
        AppHost.idle();
        tickAndRelayout(activity, "Lecture", MainPhotoVideoFragment.mPrivateFolderVideo);
        assertTrue(trips.exists() && lecture.exists());
        // The copy still holds "camera", so neither later hide overwrote it, and only Camera's
        // path has a row.
        assertEquals("camera", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertEquals(Collections.singletonList(camera.getAbsolutePath()), rows(activity));
    }

    /** Ticks the named folder's card, taps the action, then lets the cards be laid out again, as a thumbnail's load does. */
    static void tickAndRelayout(MainActivity activity, String folder, View action) {
        RecyclerView cards = VideosJourneyTest.cards(activity);
        // Every card whose name matches is ticked; a name with no card ticks nothing, and the
        // action then runs anyway.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (folder.equals(((TextView) cards.getChildAt(i).findViewById(R.id.txt_folder_name)).getText().toString())) {
                cards.getChildAt(i).findViewById(R.id.check_folder).performClick();
            }
        }
        action.performClick();
        // Only the delete action has its dialog confirmed by this helper.
        if (action == MainPhotoVideoFragment.mDeleteFolderVideo) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        cards.requestLayout();
        VideosJourneyTest.settle();
    }

    @Test
    public void deletingThenHidingASelectedFolderOnTheVideosTabKeepsTheCardsInStep() throws Exception {
        List<File> concert = new ArrayList<>();
        // Concert's three videos are dated today and the two days before, and Lecture's are older,
        // so Concert's card comes first.
        for (int i = 0; i < 3; i++) {
            concert.add(AppHost.video("Recordings/Concert", "c" + i + ".mp4", TODAY - i * DAY));
        }
        File l0 = AppHost.video("Lessons/Lecture", "l0.mp4", TODAY - 5 * DAY);
        File l1 = AppHost.video("Lessons/Lecture", "l1.mp4", TODAY - 6 * DAY);
        MainActivity activity = AppHost.start();

        // Delete: the cards are laid out again while the videos go, before the tab is rebuilt.
        tickAndRelayout(activity, "Lecture", MainPhotoVideoFragment.mDeleteFolderVideo);
        assertFalse(l0.exists() || l1.exists());
        for (File file : concert) {
            assertTrue(file.exists());
        }
        // The title returns to Gallery and only Concert's card remains.
        assertEquals("Gallery", VideosJourneyTest.title(activity));
        RecyclerView cards = VideosJourneyTest.cards(activity);
        assertEquals(1, cards.getChildCount());
        assertEquals("Concert", ((TextView) cards.getChildAt(0).findViewById(R.id.txt_folder_name)).getText().toString());

        // Hide, with a PIN: the folder's videos go into .VideoFolder, each with its row.
        MainPhotoVideoFragment.securityPwd = "1234";
        tickAndRelayout(activity, "Concert", MainPhotoVideoFragment.mPrivateFolderVideo);
        List<String> paths = new ArrayList<>();
        for (File file : concert) {
            assertFalse(file.exists());
            assertTrue(new File(AppHost.appFiles(), ".VideoFolder/" + file.getName()).exists());
            paths.add(file.getAbsolutePath());
        }
        List<String> rows = rows(activity);
        // The rows are sorted because the three inserts may land in any order; paths is already in
        // c0, c1, c2 order, which is also sorted order.
        Collections.sort(rows);
        assertEquals(paths, rows);
    }

    @Test
    public void hidingAFolderRescansWhenTheScannerAnswersBeforeConnectReturns() throws Exception {
        AppHost.video("Recordings/Concert", "c0.mp4", TODAY);
        File l0 = AppHost.video("Lessons/Lecture", "l0.mp4", TODAY - DAY);
        MainActivity activity = AppHost.start();
        // The scanner's background work runs at once, inside connect(), as it may on a device.
        ReflectionHelpers.setStaticField(BackgroundThread.class, "sHandlerExecutor",
                new HandlerExecutor(BackgroundThread.getHandler()) {
                    @Override
                    public void execute(Runnable command) {
                        command.run();
                    }
                });

        MainPhotoVideoFragment.securityPwd = "1234";
        tickAndRelayout(activity, "Lecture", MainPhotoVideoFragment.mPrivateFolderVideo);
        // The hide still records its row and the cards refresh to Concert alone, so an answer that
        // comes early is not lost.
        assertEquals(Collections.singletonList(l0.getAbsolutePath()), rows(activity));
        assertEquals("Gallery", VideosJourneyTest.title(activity));
        RecyclerView cards = VideosJourneyTest.cards(activity);
        assertEquals(1, cards.getChildCount());
        assertEquals("Concert", ((TextView) cards.getChildAt(0).findViewById(R.id.txt_folder_name)).getText().toString());
    }
}
