/*
 * Drives the copy, move and new-folder flows of FileExploreActivity under Robolectric, with
 * AppHost creating media files and starting MainActivity and Screens finding, tapping and leaving
 * views. A test either selects items in the photo or video tab and picks an action, or starts the
 * explorer directly through explore with a bundle of source paths. It then walks to a target
 * folder, pastes, and checks file bytes on disk along with MainActivity's static lists AryAll and
 * ArrayListVideo. noSelection clears the adapters' static selection counters before each test.
 */
package com.telsaren.gallery.explorer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.FileExploreActivity;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.FolderAllPhotosAdapter;
import com.telsaren.gallery.adapter.FolderAllVideoAdapter;
import com.telsaren.gallery.fragment.PhotoFragment;
import com.telsaren.gallery.fragment.VideoFragment;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.model.Model_Image;
import com.telsaren.gallery.model.Model_Videos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileExploreTest {

    @Before
    public void noSelection() {
        // These counts are static, so without this reset a selection left by an earlier test would
        // carry into this one.
        FolderAllPhotosAdapter.countPhoto = 0;
        FolderAllVideoAdapter.counttVideo = 0;
    }

    /**
     * Reduces absolute paths to bare file names so album contents can be compared without
     * depending on the storage root.
     */
    private static List<String> names(List<String> paths) {
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        return names;
    }

    @Test
    public void copyTwoPhotosIntoAnotherFolder() throws Exception {
        // Camera holds a and b and Trip already holds c, so the copy adds to an existing album;
        // the photos are dated one day apart.
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        MainActivity main = AppHost.start();

        // Opens the first album in the photos tab (tab index 1); the assertions below need that
        // album to be Camera, holding a and b.
        Screens.shown(Screens.tab(main, 1, PhotoFragment.class).getView(), R.id.imageview).get(0).performClick();
        AppHost.idle();
        Fragment camera = main.getSupportFragmentManager().findFragmentByTag("AllPhotosFragment");
        List<View> tiles = Screens.shown(camera.getView(), R.id.layout_allimg);
        // The long click starts selection mode, so the plain click on the second tile adds it to
        // the selection instead of opening it.
        tiles.get(0).performLongClick();
        tiles.get(1).performClick();
        AppHost.idle();
        // The copy icon is in the action bar's custom view that selection mode shows.
        main.getSupportActionBar().getCustomView().findViewById(R.id.img_copy).performClick();
        AppHost.idle();

        FileExploreActivity explorer = Screens.explorer(main);
        Screens.tap(explorer, "Pictures");
        Screens.tap(explorer, "Trip");
        Screens.icon(explorer, R.id.img_paste).performClick();
        // Gathers the messages of every ProgressDialog shown; copying two files must report one
        // step per file, 1 of 2 and then 2 of 2.
        List<String> progress = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress.add(shadowOf((ProgressDialog) dialog).getMessage().toString());
            }
        }
        assertEquals(Arrays.asList("1 of 2 copy images ...", "2 of 2 copy images ..."), progress);
        Screens.back(main, explorer);

        // Both the copies and the originals are read, so this also shows that a copy leaves its
        // sources in place with identical bytes.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(AppHost.storage(), "Pictures/Trip/a.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(AppHost.storage(), "Pictures/Trip/b.jpg").toPath()));
        // Camera and Trip must both list a and b, Trip must keep c as well, and no third album may
        // appear.
        for (Model_Image album : MainActivity.AryAll) {
            List<String> expected = album.getStr_folder().equals("Trip") ? Arrays.asList("a.jpg", "b.jpg", "c.jpg") : Arrays.asList("a.jpg", "b.jpg");
            List<String> shown = names(album.getAll_imgpath());
            Collections.sort(shown);
            assertEquals(expected, shown);
        }
        assertEquals(2, MainActivity.AryAll.size());
    }

    @Test
    public void moveAVideo() throws Exception {
        // Movies holds clip and keep and Camera holds old; after the move there must still be
        // exactly two video folders, with clip next to old.
        File clip = AppHost.video("Movies", "clip.mp4", TODAY);
        AppHost.video("Movies", "keep.mp4", TODAY - DAY);
        AppHost.video("DCIM/Camera", "old.mp4", TODAY - 2 * DAY);
        MainActivity main = AppHost.start();

        // Opens the first folder of the videos tab (tab index 2); the checks below need it to be
        // Movies, whose first tile is clip.
        Screens.shown(Screens.tab(main, 2, VideoFragment.class).getView(), R.id.imageview).get(0).performClick();
        AppHost.idle();
        Fragment movies = main.getSupportFragmentManager().findFragmentByTag("AllVideosFragment");
        Screens.shown(movies.getView(), R.id.layout_allimg).get(0).performLongClick();
        AppHost.idle();
        // Move is reached through the fragment's options menu item, not through an action bar icon
        // as the photo copy is.
        movies.onOptionsItemSelected(new RoboMenuItem(R.id.opt_video_multimove));
        AppHost.idle();

        FileExploreActivity explorer = Screens.explorer(main);
        Screens.tap(explorer, "DCIM");
        Screens.tap(explorer, "Camera");
        // Before pasting, Camera lists only old.mp4, so the explorer shows the target's current
        // contents and the move has not yet happened.
        assertEquals(Arrays.asList("old.mp4"), Screens.listed(explorer));
        Screens.icon(explorer, R.id.img_paste).performClick();
        Screens.back(main, explorer);

        // A move must remove the source as well as create the target.
        assertFalse(clip.exists());
        assertTrue(new File(AppHost.storage(), "DCIM/Camera/clip.mp4").exists());
        assertEquals(2, MainActivity.ArrayListVideo.size());
        for (Model_Videos folder : MainActivity.ArrayListVideo) {
            List<String> shown = names(folder.getAll_videopath());
            Collections.sort(shown);
            assertEquals(folder.getStr_foldername().equals("Camera") ? Arrays.asList("clip.mp4", "old.mp4") : Arrays.asList("keep.mp4"), shown);
        }
    }

    /** The explorer as MainActivity starts it for these paths of DCIM/Camera. */
    private static FileExploreActivity explore(MainActivity main, String isFrom, String... names) {
        // Source paths are absolute and under DCIM/Camera; the test passes the bundle straight to
        // MainActivity and selects no tiles.
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(new File(AppHost.storage(), "DCIM/Camera/" + name).getAbsolutePath());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("copyimg", paths);
        // In these tests isFrom is either copy or move and isCat is always photo.
        bundle.putString("isFrom", isFrom);
        bundle.putString("isCat", "photo");
        // Hands the bundle to MainActivity for the file-explore screen; Screens.explorer then
        // returns the explorer it opened.
        main.onFragmentChange(FragmentPosition.FILE_EXPLORE, bundle);
        return Screens.explorer(main);
    }

    @Test
    public void aNameClashAsksPerFileToOverwriteOrSkip() throws Exception {
        // a and b clash with older files of the same names in Pictures while c does not; oldB's
        // bytes are kept to show a skip leaves the target as it was.
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY);
        File c = AppHost.photo("DCIM/Camera", "c.jpg", 0x2222cc, TODAY);
        AppHost.photo("Pictures", "a.jpg", 0x111111, TODAY - DAY);
        File oldB = AppHost.photo("Pictures", "b.jpg", 0x222222, TODAY - DAY);
        byte[] bytesA = Files.readAllBytes(a.toPath());
        byte[] bytesOldB = Files.readAllBytes(oldB.toPath());
        MainActivity main = AppHost.start();

        FileExploreActivity explorer = explore(main, "move", "a.jpg", "b.jpg", "c.jpg");
        Screens.tap(explorer, "Pictures");
        // Only dialogs shown after the paste are inspected, and of those only the ones with an
        // overwrite button count as clash questions.
        int before = ShadowDialog.getShownDialogs().size();
        Screens.icon(explorer, R.id.img_paste).performClick();
        AppHost.idle();
        List<Dialog> asked = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            if (dialog.findViewById(R.id.btn_overwite) != null) {
                asked.add(dialog);
            }
        }
        // Two clashes give two questions; c, which has no clash, is already moved, while a still
        // waits for its answer.
        assertEquals(2, asked.size());
        assertFalse(c.exists());
        assertTrue(a.exists());
        // Overwrite is chosen for a and skip for b, in the order the questions were shown.
        asked.get(0).findViewById(R.id.btn_overwite).performClick();
        asked.get(1).findViewById(R.id.btn_skip).performClick();
        AppHost.idle();

        // The overwritten a is moved, so its source is gone and the target holds its bytes; the
        // skipped b stays at its source and the old Pictures/b.jpg is unchanged.
        assertFalse(a.exists());
        assertArrayEquals(bytesA, Files.readAllBytes(new File(AppHost.storage(), "Pictures/a.jpg").toPath()));
        assertTrue(b.exists());
        assertArrayEquals(bytesOldB, Files.readAllBytes(oldB.toPath()));
        assertTrue(new File(AppHost.storage(), "Pictures/c.jpg").exists());
    }

    @Test
    public void homeGoesUpAndNewFolderRefusesANameInUse() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        MainActivity main = AppHost.start();

        FileExploreActivity explorer = explore(main, "copy", "a.jpg");
        Screens.tap(explorer, "DCIM");
        assertEquals(Arrays.asList("Camera"), Screens.listed(explorer));
        Screens.tap(explorer, "Camera");
        assertEquals(Arrays.asList("a.jpg"), Screens.listed(explorer));
        // Home goes up one level: from Camera's listing back to the level that lists only Camera.
        explorer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Arrays.asList("Camera"), Screens.listed(explorer));

        Screens.icon(explorer, R.id.new_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edtnewalbumname);
        // DCIM must be refused as in use while Holiday is accepted and appears directly under the
        // storage root, next to DCIM.
        name.setText("DCIM");
        dialog.findViewById(R.id.btn_ok).performClick();
        // A refused name puts an error on the field and leaves the dialog open; an accepted name
        // closes the dialog and creates the folder.
        assertEquals("folder name already in use.", String.valueOf(name.getError()));
        assertTrue(dialog.isShowing());
        name.setText("Holiday");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(AppHost.storage(), "Holiday").isDirectory());

        // One more home shows the root with DCIM and Holiday; home at the root finishes the
        // explorer.
        explorer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(Screens.listed(explorer).containsAll(Arrays.asList("DCIM", "Holiday")));
        explorer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(explorer.isFinishing());
    }

    /** A move whose copy fails (here the folder went away meanwhile) keeps the original (34). */
    @Test
    public void aMoveThatCannotCopyKeepsTheOriginal() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File trip = new File(AppHost.storage(), "Pictures/Trip");
        // Trip exists while the explorer walks into it and is deleted just before the paste, so
        // the copy into it fails.
        trip.mkdirs();
        MainActivity main = AppHost.start();

        FileExploreActivity explorer = explore(main, "move", "a.jpg");
        Screens.tap(explorer, "Pictures");
        Screens.tap(explorer, "Trip");
        assertTrue(trip.delete());
        Screens.icon(explorer, R.id.img_paste).performClick();
        AppHost.idle();

        // When the copy fails, the move must not go on to delete the source.
        assertTrue(a.exists());
        assertFalse(new File(trip, "a.jpg").exists());
    }

    /** A photo's tile on a holder that showed a folder before opens nothing when tapped (15). */
    @Test
    public void aPhotoTileOnceAFolderTileOpensNothing() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        // 24 photos and 3 subfolders make Pictures long enough to scroll, so holders that showed
        // folders get rebound to photos.
        for (int i = 0; i < 24; i++) {
            AppHost.photo("Pictures", "p" + i + ".jpg", 0x2222cc, TODAY);
        }
        for (int i = 0; i < 3; i++) {
            new File(AppHost.storage(), "Pictures/Album" + i).mkdirs();
        }
        MainActivity main = AppHost.start();

        FileExploreActivity explorer = explore(main, "copy", "a.jpg");
        Screens.tap(explorer, "Pictures");
        // The adapter is kept so each photo tap can be checked against it: if the grid still has
        // the same adapter, the test takes it that nothing was opened.
        RecyclerView grid = (RecyclerView) explorer.findViewById(R.id.recycler_file_expo);
        RecyclerView.Adapter<?> pictures = grid.getAdapter();
        for (int step = 0; step < 24; step++) {
            // Twelve steps of 200 px down and then twelve back up, idling after each, so holders
            // near the top are recycled into photo tiles and back again.
            grid.scrollBy(0, step < 12 ? 200 : -200);
            AppHost.idle();
            for (View tile : Screens.shown(grid, R.id.layout_fileexpo)) {
                // Only tiles whose label ends in .jpg are tapped; folder tiles are left alone.
                if (((TextView) tile.findViewById(R.id.txt_foldername)).getText().toString().endsWith(".jpg")) {
                    tile.performClick();
                    AppHost.idle();
                    assertSame(pictures, grid.getAdapter());
                }
            }
        }
    }
}
