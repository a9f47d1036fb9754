/*
 * Walks the Videos tab as a user would: opening a folder grid from its card, playing a video,
 * selecting and deleting, and coming back from the vault. It checks files on disk, the action-bar
 * title and the intents that are started. Its static helpers are also used by VideoHideTest.
 * cards() swipes the home pager to the Videos tab before searching, so callers get a list that is
 * laid out. The selection counters are statics and are reset before each test.
 */
package com.telsaren.gallery.video;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.internal.os.BackgroundThread;
import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.activity.PlayVideoActivity;
import com.telsaren.gallery.adapter.FolderAllVideoAdapter;
import com.telsaren.gallery.explorer.Screens;
import com.telsaren.gallery.fragment.PrivatePhotoFragment;
import com.telsaren.gallery.fragment.VideoFragment;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.utility.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideosJourneyTest {

    @Before
    public void reset() {
        VideoFragment.countSelectedVid = 0;
        FolderAllVideoAdapter.counttVideo = 0;
    }

    /** Swipes the home screen to the Videos tab; returns its cards, one per video folder. */
    static RecyclerView cards(MainActivity activity) {
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        ((ViewPager) home.getView().findViewById(R.id.private_viewpager)).setCurrentItem(2);
        AppHost.idle();
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            // The view is checked, so a tab fragment that is attached but has no view is passed
            // over.
            if (tab instanceof VideoFragment && tab.getView() != null) {
                return (RecyclerView) tab.getView().findViewById(R.id.rv_photos);
            }
        }
        throw new AssertionError("no Videos tab");
    }

    /** Taps the first page of the carousel on the Videos tab's card for the given folder; returns the grid. */
    static RecyclerView openFolder(MainActivity activity, int card) {
        ((ViewPager) cards(activity).getChildAt(card).findViewById(R.id.viewpager)).getChildAt(0)
                .findViewById(R.id.imageview).performClick();
        AppHost.idle();
        return grid(activity);
    }

    /** The folder grid on screen. */
    static RecyclerView grid(MainActivity activity) {
        // The fragment is looked up by tag on every call, because it can be replaced; callers
        // fetch it again after a delete, and this throws if no grid is attached.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("AllVideosFragment").getView()
                .findViewById(R.id.rv_photos);
    }

    /** Taps the action bar's delete and confirms it. */
    static void deleteSelection(MainActivity activity) {
        // Delete lives in the action bar's custom view, which is shown while a selection is
        // active.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main looper, lets the media scanner's background thread finish, then runs what is due in 2 s. */
    static void settle() {
        AppHost.idle();
        // The scanner works on the framework's background thread, which may not be looping yet.
        shadowOf(BackgroundThread.get().getLooper()).idle();
        // The other loopers are drained before the main clock moves, so anything they post is
        // queued in time for the 2 s run.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.txt_title_ac)).getText().toString();
    }

    @Test
    public void openFolderPlayThenSelectAndDeleteOne() throws Exception {
        // Movies holds the newest video, so its card is first; Clips' single video falls between a
        // and b.
        File a = AppHost.video("Movies", "a.mp4", TODAY);
        File b = AppHost.video("Movies", "b.mp4", TODAY - 3 * DAY);
        AppHost.video("Clips", "c.mp4", TODAY - DAY);
        MainActivity activity = AppHost.start();

        RecyclerView grid = openFolder(activity, 0);
        assertEquals("Movies", title(activity));
        // There are two cells, newest first: a at 0 and b at 1.
        assertEquals(2, grid.getChildCount());
        // The media-store stand-in reports duration 0, shown as 00:00.
        assertEquals("00:00", ((TextView) grid.getChildAt(1).findViewById(R.id.txtvideo_duration)).getText().toString());

        // A short click starts PlayVideoActivity with videoPath; building it from that intent
        // checks that the VideoView receives the same path.
        grid.getChildAt(0).findViewById(R.id.layout_allimg).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(a.getAbsolutePath(), play.getStringExtra("videoPath"));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals(a.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());

        // Back during a selection returns to the tabs; the next selection counts from 0 again.
        grid.getChildAt(1).findViewById(R.id.layout_allimg).performLongClick();
        activity.onBackPressed();
        AppHost.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AllVideosFragment"));
        assertEquals("Gallery", title(activity));
        grid = openFolder(activity, 0);
        grid.getChildAt(0).findViewById(R.id.layout_allimg).performLongClick();
        // The counter starts from 0 again, so a single long click reads "1 Selected", not 2.
        assertEquals("1 Selected", title(activity));

        deleteSelection(activity);
        settle();
        assertFalse(a.exists());
        assertTrue(b.exists());
        // The rescan puts Clips first now; the grid stays on Movies.
        assertEquals("Clips", MainActivity.ArrayListVideo.get(0).getStr_foldername());
        assertEquals("Movies", title(activity));
        grid = grid(activity);
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.layout_allimg).performClick();
        assertEquals(b.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));
    }

    @Test
    public void leavingTheGridWhileItsDeleteEndsKeepsTheHomeScreen() throws Exception {
        File a = AppHost.video("Movies", "a.mp4", TODAY);
        AppHost.video("Movies", "b.mp4", TODAY - DAY);
        MainActivity activity = AppHost.start();
        openFolder(activity, 0).getChildAt(0).findViewById(R.id.layout_allimg).performLongClick();
        deleteSelection(activity);
        // Back is pressed before settle(), so the delete's background and delayed steps finish
        // after the grid has gone, and the home screen must still be there.
        activity.onBackPressed();
        settle();

        assertFalse(a.exists());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AllVideosFragment"));
        assertEquals("Gallery", title(activity));
    }

    @Test
    public void aSelectionEndedByTheVaultDoesNotComeBackIntoTheNextDelete() throws Exception {
        File a = AppHost.video("Movies", "a.mp4", TODAY);
        File b = AppHost.video("Movies", "b.mp4", TODAY - DAY);
        // One hidden video, so that the vault lists a folder.
        File hidden = new File(AppHost.appFiles(), ".VideoFolder/h.mp4");
        hidden.getParentFile().mkdirs();
        Files.write(hidden.toPath(), new byte[] {1});
        // The row's path points under shared storage while the file sits in the app's
        // .VideoFolder, which is the layout a hide leaves.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertHideVideo(AppHost.storage() + "/Clips/h.mp4");
        MainActivity activity = AppHost.start();

        RecyclerView grid = openFolder(activity, 0);
        grid.getChildAt(0).findViewById(R.id.layout_allimg).performLongClick();
        // The vault, opened over the grid, selects all its folders and then none: every video selection ends.
        activity.onFragmentChange(FragmentPosition.PRIVATE_TAB, null);
        AppHost.idle();
        PrivatePhotoFragment.mCheckAllVideo.performClick();
        PrivatePhotoFragment.mCheckAllVideo.performClick();
        AppHost.idle();
        activity.onBackPressed();
        AppHost.idle();

        // A new selection of b alone deletes b alone.
        assertEquals("Movies", title(activity));
        grid = grid(activity);
        // b is at index 1; ticking it alone must read "1 Selected", which shows that the earlier
        // selection of a was cleared.
        grid.getChildAt(1).findViewById(R.id.layout_allimg).performLongClick();
        assertEquals("1 Selected", title(activity));
        deleteSelection(activity);
        settle();
        assertTrue(a.exists());
        assertFalse(b.exists());

        // The grid, rebuilt twice and resumed after a play, keeps one receiver of each kind.
        grid = grid(activity);
        // Playing a, then pausing and stopping the activity and returning to it, takes the grid
        // through a resume.
        grid.getChildAt(0).findViewById(R.id.layout_allimg).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        Screens.returnTo(activity);
        AppHost.idle();
        // Exactly one receiver must exist for each action; more would mean one registration per
        // rebuild or resume.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("deleteIntentVideo")).size());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("LongPressIntentVideo")).size());
    }
}
