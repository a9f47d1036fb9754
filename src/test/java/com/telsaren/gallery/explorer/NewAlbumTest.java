/*
 * Runs the new-album flow started from MainActivity's floating action button: a name dialog, then
 * AddNewFolderPhotoFragment to pick photos, then Done, after which the clock is advanced a second
 * before checking. pick and done split the flow so a test can change the disk or press back
 * between the two halves. tap sends real touch events to the dialog, so OK must be laid out inside
 * the window at the configured 360 x 640 dp screen. Assertions check files on disk, the removal of
 * the picker and the album counts in the photos tab.
 */
package com.telsaren.gallery.explorer;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.PhotoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewAlbumTest {

    @Test
    public void aNewAlbumWithTwoPhotos() throws Exception {
        // Camera holds three photos and tiles 0 and 2 are picked, which the checks below require
        // to be a and c; b stays, so Camera ends with one photo.
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        File c = AppHost.photo("DCIM/Camera", "c.jpg", 0x2222cc, TODAY - DAY);
        MainActivity main = AppHost.start();

        MainActivity.fab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtnewalbumname)).setText("Holiday");
        AppHost.idle();
        // OK is pressed by touch rather than performClick, so a button outside the dialog's window
        // fails tap's bounds check.
        tap(dialog, dialog.findViewById(R.id.btn_ok));
        AppHost.idle();
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("AddNewFolderPhotoFragment");
        List<View> tiles = Screens.shown(picker.getView(), R.id.layout_allimg);
        assertEquals(3, tiles.size());
        tiles.get(0).performClick();
        tiles.get(2).performClick();
        AppHost.idle();
        View bar = main.getSupportActionBar().getCustomView();
        // The action bar title counts the selection, so two tapped tiles read 2 Selected.
        assertEquals("2 Selected", ((TextView) bar.findViewById(R.id.txt_title_ac)).getText().toString());
        bar.findViewById(R.id.txtDone).performClick();
        // idleFor advances the looper clock a full second and runs whatever Done posted to run
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        List<String> moved = Arrays.asList(new File(AppHost.storage(), "Holiday").list());
        // Holiday must hold exactly the two picked names and nothing else.
        assertTrue(moved.size() == 2 && moved.containsAll(Arrays.asList("a.jpg", "c.jpg")));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AddNewFolderPhotoFragment"));
        View albums = Screens.tab(main, 1, PhotoFragment.class).getView();
        // Names and sizes are read from the same view in the same order, so an index found in one
        // picks the matching label in the other.
        List<String> names = Screens.texts(albums, R.id.txt_folder_name);
        List<String> sizes = Screens.texts(albums, R.id.txt_folder_size);
        assertEquals("2 PHOTOS", sizes.get(names.indexOf("Holiday")));
        assertEquals("1 PHOTOS", sizes.get(names.indexOf("Camera")));
    }

    /** Photos whose copy fails (here the new album went away before Done) stay where they were (22). */
    @Test
    public void photosThatCannotBeCopiedStayWhereTheyWere() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        MainActivity main = AppHost.start();

        pick(main, "Holiday", 0, 1);
        // Removing the new album after picking and before Done is what makes every copy fail.
        assertTrue(new File(AppHost.storage(), "Holiday").delete());
        done(main);

        assertTrue(a.exists());
        assertTrue(b.exists());
    }

    /** Two picked photos of one name: the second does not overwrite the first in the album, and stays where it was. */
    @Test
    public void twoPhotosOfOneNameAreBothKept() throws Exception {
        File camera = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        // The same name a.jpg in two folders is picked together, so the second move would land on
        // the first one's name in Holiday.
        File pictures = AppHost.photo("Pictures", "a.jpg", 0x2222cc, TODAY - DAY);
        byte[] red = Files.readAllBytes(camera.toPath());
        byte[] blue = Files.readAllBytes(pictures.toPath());
        MainActivity main = AppHost.start();

        pick(main, "Holiday", 0, 1);
        done(main);

        // XOR holds only when exactly one source is gone, so one photo moved and the other stayed.
        assertTrue(camera.exists() ^ pictures.exists());
        // If camera still exists the Pictures photo was the one moved, so the album must hold
        // blue; otherwise it must hold red.
        assertArrayEquals(camera.exists() ? blue : red, Files.readAllBytes(new File(AppHost.storage(), "Holiday/a.jpg").toPath()));
    }

    /** Back within the second after Done: the picker closes, the photo is moved and nothing crashes. */
    @Test
    public void leavingRightAfterDone() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        MainActivity main = AppHost.start();

        pick(main, "Holiday", 0);
        // Back is pressed right after Done, with no idling between them, so the work started by
        // Done still has to finish once the picker is gone.
        main.getSupportActionBar().getCustomView().findViewById(R.id.txtDone).performClick();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(a.exists());
        assertTrue(new File(AppHost.storage(), "Holiday/a.jpg").exists());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AddNewFolderPhotoFragment"));
    }

    /** The fab's new album of this name, and in its picker these tiles picked. */
    private static void pick(MainActivity main, String name, int... tiles) {
        // Each call opens a fresh dialog from the fab; getLatestDialog picks that one.
        MainActivity.fab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtnewalbumname)).setText(name);
        AppHost.idle();
        tap(dialog, dialog.findViewById(R.id.btn_ok));
        AppHost.idle();
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("AddNewFolderPhotoFragment");
        // Tile indices follow the order in which Screens.shown returns the picker's shown tiles.
        List<View> shown = Screens.shown(picker.getView(), R.id.layout_allimg);
        for (int tile : tiles) {
            shown.get(tile).performClick();
        }
        AppHost.idle();
    }

    /** Done in the picker, and the second it waits. */
    private static void done(MainActivity main) {
        // Same Done and one-second wait as the first test, kept in one place for the tests that
        // pick with pick.
        main.getSupportActionBar().getCustomView().findViewById(R.id.txtDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger's tap at the middle of the view, given to the dialog's window as the screen gives it. */
    private static void tap(Dialog dialog, View button) {
        // getLocationInWindow gives coordinates inside the dialog's window, so the events go to
        // the dialog's decor view and not to the activity.
        View window = dialog.getWindow().getDecorView();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The button must have a width and lie horizontally within the window; otherwise the touch
        // could miss, and the test fails here rather than at a later assertion.
        assertTrue(button.getWidth() > 0 && at[0] >= 0 && at[0] + button.getWidth() <= window.getWidth());
        // Aims at the centre: a button 200 px wide at x 100 is touched at x 200.
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP at the same point, 50 ms apart, make a tap that the window routes to
        // the view under it.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
