/*
 * Checks the rules memories keep, from MainActivity under Robolectric: a name in use is refused, a
 * rename carries over to later additions, and removing a photo or a whole memory touches only that
 * memory. Other tests cover the viewer's wallpaper, delete and slideshow, and work that must still
 * finish when Back leaves its screen right away. The helpers store rows through DatabaseHelper,
 * render the stored memories as one string, find fragments by tag after idling, open tab 3, tap
 * list items and fill the name dialog. Much of the app's work is delayed, so later() advances the
 * main looper before stored state is asserted.
 */
package com.telsaren.gallery.memories;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.AddPhotosInMemoriesActivity;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.ViewMemoriesAdapter;
import com.telsaren.gallery.explorer.Screens;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.fragment.ViewMemoriesFragment;
import com.telsaren.gallery.model.Memories;
import com.telsaren.gallery.utility.DatabaseHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the memories job rests on: names (a used one refused, a rename kept) and removal from one memory. */
@RunWith(RobolectricTestRunner.class)
public class MemoryRulesTest {

    /**
     * Set by each test from AppHost.start; screen, memoriesTab and the rest read it, so they work
     * only after that.
     */
    MainActivity main;

    @Before
    public void resetSelection() {
        ViewMemoriesFragment.mFlag = false;
        ViewMemoriesAdapter.countMemory = 0;
    }

    /**
     * Advances the main looper clock by 1100 ms, running every post due in that span.
     */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The memories as stored, e.g. "Trip=[c.jpg] Today=[a.jpg, b.jpg]". */
    String memories() {
        // One entry per memory, in the order MemoriesImgArraylist gives; an empty store gives "".
        StringBuilder all = new StringBuilder();
        for (Memories memory : new DatabaseHelper(RuntimeEnvironment.getApplication()).MemoriesImgArraylist()) {
            StringBuilder names = new StringBuilder();
            for (String path : memory.getMemoriesPath()) {
                // Each path is cut to its file name; names are joined with ", " and memories with
                // a space.
                names.append(names.length() == 0 ? "" : ", ").append(new File(path).getName());
            }
            all.append(all.length() == 0 ? "" : " ").append(memory.getMemoriesName()).append("=[").append(names).append("]");
        }
        return all.toString();
    }

    void store(String name, File... photos) {
        // One insertMemoriesImage call per photo, all under the same name, so a memory with three
        // photos is three calls.
        for (File photo : photos) {
            new DatabaseHelper(RuntimeEnvironment.getApplication()).insertMemoriesImage(name, photo.getAbsolutePath());
        }
    }

    Fragment screen(String tag) {
        // Idles first so a fragment just committed is found; null when none has the tag.
        AppHost.idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    RecyclerView memoriesTab() {
        ViewPager tabs = (ViewPager) screen("MainPhotoVideoFragment").getView().findViewById(R.id.private_viewpager);
        // Tab 3 is Memories; rv_memories is looked up under the pager after idling so its cards
        // exist.
        tabs.setCurrentItem(3);
        AppHost.idle();
        return (RecyclerView) tabs.findViewById(R.id.rv_memories);
    }

    void tap(RecyclerView list, int position, int id) {
        // The holder at that position must already be laid out, or
        // findViewHolderForAdapterPosition gives null and the call throws.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    void answer(String name) {
        // Takes the latest dialog, which must be the name dialog with these ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_memory_title)).setText(name);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void aUsedNameIsRefusedForADayAndARenameIsKeptForAddedPhotos() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY);
        // c is stored as Trip before start, so that name is in use when the dialog asks.
        File c = AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        store("Trip", c);
        main = AppHost.start();

        // Photos tab, header of today -> CreateMemoriesFragment.
        tap((RecyclerView) screen("MainPhotoVideoFragment").getView().findViewById(R.id.rv_photos), 0, R.id.layout_date_header);
        // Today's header covers a and b, hence two photos.
        Fragment create = screen("CreateMemoriesFragment");
        assertEquals(2, ((RecyclerView) create.getView().findViewById(R.id.rv_memories_img)).getAdapter().getItemCount());
        create.getView().findViewById(R.id.fab_create_memories).performClick();
        // "Trip" is refused: the field shows the error, the dialog stays open and the store is
        // unchanged.
        answer("Trip");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Memory name already in use", ((EditText) dialog.findViewById(R.id.edt_memory_title)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals("Trip=[c.jpg]", memories());
        // "Today" is accepted; the pattern admits a and b in either order.
        answer("Today");
        later();
        assertEquals("Today Memory Created", ShadowToast.getTextOfLatestToast());
        assertTrue(memories(), memories().matches("Trip=\\[c.jpg\\] Today=\\[(a.jpg, b.jpg|b.jpg, a.jpg)\\]"));
        // Back leaves CreateMemoriesFragment for the home screen.
        main.onBackPressed();

        // Memories tab: open Trip, rename it twice, then add a photo under the new name.
        tap(memoriesTab(), 0, R.id.img_memories);
        Fragment edit = screen("EditMemoriesFragment");
        Toolbar menu = (Toolbar) edit.getView().findViewById(R.id.toolbar1);
        // The rename is chosen through the toolbar menu's performIdentifierAction rather than a
        // tap.
        menu.getMenu().performIdentifierAction(R.id.opt_memories_rename, 0);
        answer("Holiday");
        // The toast text starts with a space, as the app shows it.
        assertEquals(" Rename successfully.", ShadowToast.getTextOfLatestToast());
        menu.getMenu().performIdentifierAction(R.id.opt_memories_rename, 0);
        // The second rename shows on the collapsing toolbar title and in the store, with c now
        // under Summer.
        answer("Summer");
        assertEquals("Summer", ((CollapsingToolbarLayout) edit.getView().findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertTrue(memories(), memories().startsWith("Summer=[c.jpg] Today="));

        AddPhotosInMemoriesActivity.AllPicCnt = 2; // as an earlier picker's Done left it
        menu.getMenu().performIdentifierAction(R.id.opt_memories_add, 0);
        // The add request carries action "edit" and the current name, Summer, not the first one,
        // Trip.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("edit", request.getStringExtra("action"));
        assertEquals("Summer", request.getStringExtra("memory_name"));
        AddPhotosInMemoriesActivity picker = Robolectric.buildActivity(AddPhotosInMemoriesActivity.class, request).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_add_memory);
        tap(grid, 1, R.id.imageview); // today's first photo
        assertEquals("1 Selected", AddPhotosInMemoriesActivity.textViewTitle1.getText().toString());
        picker.findViewById(R.id.txtDone).performClick();
        later();
        // The picker's result is handed to MainActivity by hand.
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.idle();
        // The added photo follows c under Summer; [ab] admits either of today's photos.
        assertTrue(memories(), memories().matches("Summer=\\[c.jpg, [ab].jpg\\] Today=.*"));
        // The open edit grid shows the new count, 2, without being opened again.
        assertEquals(2, ((RecyclerView) edit.getView().findViewById(R.id.rv_memories_img)).getAdapter().getItemCount());
    }

    @Test
    public void removingAPhotoOrAMemoryLeavesTheOtherMemoriesAndTheViewerWorks() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        File c = AppHost.photo("DCIM/Camera", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        // The same three photos in both memories, so a removal can be shown to touch only one.
        store("Party", a, b, c);
        store("Trip", a, b, c);
        main = AppHost.start();

        // Trip's grid: long-press a, remove it from the memory; a tap then opens the viewer.
        tap(memoriesTab(), 1, R.id.img_memories);
        Fragment edit = screen("EditMemoriesFragment");
        RecyclerView photos = (RecyclerView) edit.getView().findViewById(R.id.rv_memories_img);
        // Position 0 is a, as the stored result below shows; the long-press selects it.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performLongClick();
        ((Toolbar) edit.getView().findViewById(R.id.toolbar1)).getMenu().performIdentifierAction(R.id.opt_memories_remove, 0);
        // After a second a is gone from Trip only, and the open grid drops to two.
        later();
        assertEquals("remove successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Party=[a.jpg, b.jpg, c.jpg] Trip=[b.jpg, c.jpg]", memories());
        assertEquals(2, photos.getAdapter().getItemCount());
        // With the selection over, a plain tap opens MemoriesPagerFragment on b, now first.
        tap(photos, 0, R.id.imageview);
        Fragment viewer = screen("MemoriesPagerFragment");
        assertNotNull(viewer);

        // Upload b to Drive: no account yet, so the picker asks one first.
        AppHost.online();
        // The edit icon starts an account picker for a result; the test answers it by hand with an
        // account name.
        main.getSupportActionBar().getCustomView().findViewById(R.id.img_edit_vp).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "me@example.com"));
        AppHost.idle();
        later();
        // Exactly one .data file under files/drive, byte for byte equal to b.
        assertEquals("Successfully Save in Google Drive", ShadowToast.getTextOfLatestToast());
        File[] uploaded = new File(main.getFilesDir(), "drive").listFiles((dir, name) -> name.endsWith(".data"));
        assertEquals(1, uploaded.length);
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(uploaded[0].toPath()));

        // The viewer removes b from Trip only; a slideshow is left running when the viewer closes.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_mem_remove));
        // Removing in the viewer drops b from Trip and leaves Party whole.
        later();
        assertEquals("Party=[a.jpg, b.jpg, c.jpg] Trip=[c.jpg]", memories());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_mem_slideshow));
        // Two Backs leave the viewer and then the edit screen, with the slideshow still chosen.
        main.onBackPressed();
        main.onBackPressed();

        // Long-press Trip's card and delete the memory: Party keeps c; the stopped slideshow no longer runs.
        RecyclerView cards = memoriesTab();
        // Position 1 is Trip's card; the long-press selects it and mMemoriesDelete deletes it.
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_memories).performLongClick();
        AppHost.idle();
        MainPhotoVideoFragment.mMemoriesDelete.performClick();
        later();
        // Party keeps c although c was also in Trip.
        assertEquals("Party=[a.jpg, b.jpg, c.jpg]", memories());
        // Six seconds span several slideshow ticks; the tab still lists one memory afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, memoriesTab().getAdapter().getItemCount());
    }

    @Test
    public void aScreenLeftInTheSecondAfterItsWorkKeepsTheWorkAndTheViewerRedrawsAtOnce() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        File c = AppHost.photo("DCIM/Camera", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        // Trip holds b and c; a is in no memory yet.
        store("Trip", b, c);
        main = AppHost.start();

        // A day's memory, then Back at once.
        tap((RecyclerView) screen("MainPhotoVideoFragment").getView().findViewById(R.id.rv_photos), 0, R.id.layout_date_header);
        screen("CreateMemoriesFragment").getView().findViewById(R.id.fab_create_memories).performClick();
        answer("Today");
        // Back comes right after naming, before later(); the Today memory is still stored.
        main.onBackPressed();
        later();
        assertEquals("Trip=[b.jpg, c.jpg] Today=[a.jpg]", memories());

        // The viewer removes b: its pagers can lay out at once; then Back at once.
        tap(memoriesTab(), 0, R.id.img_memories);
        tap((RecyclerView) screen("EditMemoriesFragment").getView().findViewById(R.id.rv_memories_img), 0, R.id.imageview);
        Fragment viewer = screen("MemoriesPagerFragment");
        // Only 100 ms, well under later's 1100 ms, already show the pager down to one page.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_mem_remove));
        ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.vp_photos);
        pager.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pager.getAdapter().getCount());
        // Back at once, then later: the removal of b still reaches the store.
        main.onBackPressed();
        later();
        assertEquals("Trip=[c.jpg] Today=[a.jpg]", memories());

        // The grid removes c, then Back at once.
        RecyclerView photos = (RecyclerView) screen("EditMemoriesFragment").getView().findViewById(R.id.rv_memories_img);
        // The grid was read again by tag and now holds only c.
        assertEquals(1, photos.getAdapter().getItemCount());
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performLongClick();
        ((Toolbar) screen("EditMemoriesFragment").getView().findViewById(R.id.toolbar1)).getMenu().performIdentifierAction(R.id.opt_memories_remove, 0);
        // c is removed and Back comes at once; with no photo left Trip leaves the store.
        main.onBackPressed();
        later();
        assertEquals("Today=[a.jpg]", memories());
    }

    @Test
    public void theViewerClosesOnceItsMemoryHasNoPhotoLeft() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File b = AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        store("Trip", a, b);
        main = AppHost.start();
        tap(memoriesTab(), 0, R.id.img_memories);
        tap((RecyclerView) screen("EditMemoriesFragment").getView().findViewById(R.id.rv_memories_img), 0, R.id.imageview);
        Fragment viewer = screen("MemoriesPagerFragment");
        // a photo that no longer decodes sets no wallpaper
        Files.write(a.toPath(), "not a picture".getBytes("UTF-8"));
        // With invalid data refused, the rewritten a decodes to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // An unchanged toast count means set-wallpaper showed no toast for a.
        int toasts = ShadowToast.shownToastCount();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_mem_set_wallpaper));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Removing a leaves b, so the very same viewer instance stays.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_mem_remove));
        later();
        assertSame(viewer, screen("MemoriesPagerFragment"));
        // Delete and the alert's positive button delete b's file; Trip, left with no photo, goes
        // and the viewer closes.
        main.getSupportActionBar().getCustomView().findViewById(R.id.img_delete_vp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later();
        assertEquals("", memories());
        assertFalse(b.exists());
        assertNull(screen("MemoriesPagerFragment"));
    }

    @Test
    public void theViewersSlideshowStepsOnePageATickAndGoesOnAfterAPause() throws Exception {
        // Four photos p0 to p3, each a day older than the one before.
        File[] photos = new File[4];
        for (int i = 0; i < 4; i++) {
            photos[i] = AppHost.photo("DCIM/Camera", "p" + i + ".jpg", 0x445566, TODAY - i * DAY);
        }
        store("Trip", photos);
        main = AppHost.start();
        tap(memoriesTab(), 0, R.id.img_memories);
        // The viewer opens on p0.
        tap((RecyclerView) screen("EditMemoriesFragment").getView().findViewById(R.id.rv_memories_img), 0, R.id.imageview);
        Fragment viewer = screen("MemoriesPagerFragment");
        ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.vp_photos);

        // Chosen again (a tap on the photo brings the menu back), the show still steps one page a tick.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_mem_slideshow));
        // Chosen twice, 2.6 s on the looper move the pager to page 1: one step, not two.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_mem_slideshow));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(1, pager.getCurrentItem());

        // Another app covers the viewer for a while; back in front, the show goes on.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and stop stand for another app covering main; five seconds leave the page at 1.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        // Screens.returnTo restarts and resumes main; 2.6 s later the page is 2, so the show goes
        // on.
        Screens.returnTo(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(2, pager.getCurrentItem());
    }
}
