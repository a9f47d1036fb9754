/*
 * Runs the memories flow of MainActivity under Robolectric: tab 3 of the home pager, the create
 * button, and the AddPhotosInMemoriesActivity picker built by the test from the intent
 * MainActivity started for a result. The picker's result is then handed back to MainActivity by
 * hand, and the Memories tab and the screen a card opens are checked. Static selection state in
 * ViewMemoriesFragment and ViewMemoriesAdapter is reset before each test because static fields
 * keep their values from one test to the next.
 */
package com.telsaren.gallery.memories;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.AddPhotosInMemoriesActivity;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.adapter.ViewMemoriesAdapter;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.fragment.ViewMemoriesFragment;
import com.telsaren.gallery.photos.PhotosTabTest;
import com.telsaren.gallery.utility.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Memories from MainActivity: make a memory with the picker, see it on the Memories tab, open it. */
@RunWith(RobolectricTestRunner.class)
public class MemoriesJobTest {

    @Before
    public void resetSelection() {
        // Both statics are cleared so a selection or count left by one test does not change the
        // titles checked in the next.
        ViewMemoriesFragment.mFlag = false;
        ViewMemoriesAdapter.countMemory = 0;
    }

    @Test
    public void aMemoryMadeWithThePickerShowsOnTheTabAndOpens() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - 2 * DAY);
        MainActivity main = AppHost.start();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        ViewPager tabs = (ViewPager) home.getView().findViewById(R.id.private_viewpager);
        // Index 3 of private_viewpager is the Memories tab; with no memory stored it shows
        // layout_no_memories.
        tabs.setCurrentItem(3);
        AppHost.idle();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_no_memories).getVisibility());

        // fabCreateMemories is a static field of MainActivity; the click starts the picker for a
        // result, which the test builds itself from that intent.
        MainActivity.fabCreateMemories.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("create", request.getStringExtra("action"));
        AddPhotosInMemoriesActivity picker = Robolectric.buildActivity(AddPhotosInMemoriesActivity.class, request).setup().get();
        TextView done = (TextView) picker.findViewById(R.id.txtDone);
        // Done with nothing selected only shows this toast; the picker stays open for the
        // selection below.
        done.performClick();
        assertEquals("Please select image(s).", ShadowToast.getTextOfLatestToast());
        // Rows: day header, a, day header, b, day header, c.
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_add_memory);
        // Positions 1 and 5 are photos a and c by the row layout above, so the title reads "2
        // Selected".
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview).performClick();
        grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imageview).performClick();
        assertEquals("2 Selected", AddPhotosInMemoriesActivity.textViewTitle1.getText().toString());
        done.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_memory_title)).setText("Trip");
        dialog.findViewById(R.id.button_ok).performClick();
        // 1.1 s of main looper time lets the delayed creation run, which shows the toast and sets
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Trip Memory Created", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is fed to MainActivity by hand with the same request intent.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppHost.idle();

        // The home fragment is read again by tag after the result instead of reusing the earlier
        // reference.
        home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        RecyclerView cards = (RecyclerView) home.getView().findViewById(R.id.rv_memories);
        assertEquals(1, cards.getAdapter().getItemCount());
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Trip", ((TextView) card.findViewById(R.id.txt_memories_name)).getText().toString());
        // Tapping the card image opens EditMemoriesFragment, whose grid holds the two picked
        // photos.
        card.findViewById(R.id.img_memories).performClick();
        AppHost.idle();
        Fragment edit = main.getSupportFragmentManager().findFragmentByTag("EditMemoriesFragment");
        assertNotNull(edit);
        assertEquals(2, ((RecyclerView) edit.getView().findViewById(R.id.rv_memories_img)).getAdapter().getItemCount());
    }

    @Test
    public void thePickersFavouriteStarStaysOnItsOwnPhotoWhenTheGridScrolls() throws Exception {
        // Reuses the forty-photo setup and the scroll check of PhotosTabTest, here on the picker's
        // grid.
        PhotosTabTest.fortyPhotosTheNewestAFavourite();
        MainActivity main = AppHost.start();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        ((ViewPager) home.getView().findViewById(R.id.private_viewpager)).setCurrentItem(3);
        AppHost.idle();
        MainActivity.fabCreateMemories.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AddPhotosInMemoriesActivity picker = Robolectric.buildActivity(AddPhotosInMemoriesActivity.class, request).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_add_memory);
        PhotosTabTest.favouriteMarkStaysOnItsOwnPhoto(grid);
    }

    @Test
    public void theTabHeedsOnlyItsOwnSelectionMessagesAndCountsAfreshAfterBack() throws Exception {
        // Two memories written straight into the database, one photo each, so the tab has two
        // cards.
        DatabaseHelper memories = new DatabaseHelper(RuntimeEnvironment.getApplication());
        memories.insertMemoriesImage("Party", AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY).getAbsolutePath());
        memories.insertMemoriesImage("Trip", AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY).getAbsolutePath());
        MainActivity main = AppHost.start();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        ((ViewPager) home.getView().findViewById(R.id.private_viewpager)).setCurrentItem(3);
        AppHost.idle();

        // Messages of the same names from elsewhere, without extras, change nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("deleteIntent"));
        // Both broadcasts carry no extras; after idling, the delete button must still be GONE.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("onClickIntent"));
        AppHost.idle();
        assertEquals(View.GONE, MainPhotoVideoFragment.mMemoriesDelete.getVisibility());

        // Both memories selected, Back, then a long-press selects one.
        RecyclerView cards = (RecyclerView) home.getView().findViewById(R.id.rv_memories);
        // A long-press on card 0 starts selection and shows mMemoriesDelete; a plain click on card
        // 1 then adds it, giving "2 Selected".
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_memories).performLongClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, MainPhotoVideoFragment.mMemoriesDelete.getVisibility());
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_memories).performClick();
        assertEquals("2 Selected", MainPhotoVideoFragment.textViewTitleMain.getText().toString());
        // Back ends the selection; the next long-press counts afresh, so "1 Selected", where a
        // kept count would give 3.
        main.onBackPressed();
        AppHost.idle();
        home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        cards = (RecyclerView) home.getView().findViewById(R.id.rv_memories);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_memories).performLongClick();
        AppHost.idle();
        assertEquals("1 Selected", MainPhotoVideoFragment.textViewTitleMain.getText().toString());
        assertEquals(View.VISIBLE, MainPhotoVideoFragment.mMemoriesDelete.getVisibility());
    }
}
