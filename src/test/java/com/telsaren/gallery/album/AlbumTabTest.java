/*
 * Exercises the album tab of the main screen from end to end. Photo files are placed in two
 * folders and the activity is started. Folder cards are ticked through their check boxes, and then
 * the main fragment's delete or hide button runs. Each test checks the files on storage, the
 * favourites, the hide table and the cards that are shown afterwards. AppHost.idle followed by
 * AlbumScreens.later gives the work started by the action time to end before anything is asserted.
 */
package com.telsaren.gallery.album;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.fragment.PhotoFragment;
import com.telsaren.gallery.model.ModelPassword;
import com.telsaren.gallery.utility.DatabaseHelper;
import com.telsaren.gallery.utility.PrefFavourite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTabTest {

    @Before
    public void noSelection() {
        // The selection count is a static field, so a value left by an earlier test would change
        // the "N Selected" title and what the buttons act on.
        PhotoFragment.count = 0;
    }

    @Test
    public void deletingASelectedFolderRemovesItsPhotosItsCardAndItsFavourites() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File c = AppHost.photo("Pictures/Trip", "c.jpg", 0x2222cc, TODAY - DAY);
        File d = AppHost.photo("Pictures/Trip", "d.jpg", 0x22cc22, TODAY - 2 * DAY);
        new PrefFavourite().addImagePath(RuntimeEnvironment.getApplication(), c.getAbsolutePath());
        MainActivity activity = AppHost.start();

        // The test expects cards ordered newest first: Camera holds a, dated TODAY, so Camera is
        // card 0 and Trip is card 1.
        PhotoFragment album = AlbumScreens.albumTab(activity);
        assertEquals("Trip", ((TextView) AlbumScreens.item(album, 1, R.id.txt_folder_name)).getText().toString());
        AlbumScreens.item(album, 1, R.id.check_folder).performClick();
        assertEquals("1 Selected", MainPhotoVideoFragment.textViewTitleMain.getText().toString());
        // Deleting asks for confirmation first, and nothing is removed until the positive button
        // is clicked.
        MainPhotoVideoFragment.mDeleteFolder.performClick();
        assertEquals("You want to delete folder?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled and then 1000 ms pass, so the delete and the tab's reload end
        // before the asserts.
        AppHost.idle();
        AlbumScreens.later(1000);

        assertFalse(c.exists());
        assertFalse(d.exists());
        assertTrue(a.exists());
        // c was a favourite, so deleting its folder must also drop its path, leaving an empty list
        // rather than one that still names a gone file.
        assertEquals(Collections.emptyList(), new PrefFavourite().getPath(activity));
        // The tab is looked up again so the asserts read the cards as they are shown after the
        // reload.
        album = AlbumScreens.albumTab(activity);
        assertEquals(1, AlbumScreens.list(album).getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) AlbumScreens.item(album, 0, R.id.txt_folder_name)).getText().toString());
        // Once the selection ends, the title returns to "Gallery" and the delete button is hidden.
        assertEquals("Gallery", MainPhotoVideoFragment.textViewTitleMain.getText().toString());
        assertEquals(View.GONE, MainPhotoVideoFragment.mDeleteFolder.getVisibility());
    }

    @Test
    public void hidingTwoFoldersThatShareAFileNameKeepsTheFirstHiddenPhotoAndLeavesTheOther() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        File tripA = AppHost.photo("Pictures/Trip", "a.jpg", 0x2222cc, TODAY - DAY);
        File d = AppHost.photo("Pictures/Trip", "d.jpg", 0x22cc22, TODAY - 2 * DAY);
        byte[] aBytes = Files.readAllBytes(a.toPath());
        byte[] tripABytes = Files.readAllBytes(tripA.toPath());
        // A user row with a password is stored before the activity starts, so the hide action runs
        // with a password already set.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertuser(new ModelPassword("1234", "Pet?", "Rex"));
        MainActivity activity = AppHost.start();

        PhotoFragment album = AlbumScreens.albumTab(activity);
        AlbumScreens.item(album, 0, R.id.check_folder).performClick();
        AlbumScreens.item(album, 1, R.id.check_folder).performClick();
        MainPhotoVideoFragment.mPrivateFolder.performClick();
        AppHost.idle();
        AlbumScreens.later(1000);

        assertFalse(a.exists());
        assertFalse(d.exists());
        // Trip's a.jpg stays in place with its bytes unchanged, because the name a.jpg is already
        // taken in .ENCFOLDER by Camera's copy.
        assertArrayEquals(tripABytes, Files.readAllBytes(tripA.toPath()));
        // The hidden copy under the app's files must hold exactly the bytes that Camera's a.jpg
        // had before it was hidden.
        assertArrayEquals(aBytes, Files.readAllBytes(new File(AppHost.appFiles(), ".ENCFOLDER/a.jpg").toPath()));
        Cursor rows = new DatabaseHelper(activity).getReadableDatabase()
                .rawQuery("SELECT image FROM tblhideimg ORDER BY image", null);
        // Two rows, for a and d only. ORDER BY image puts the DCIM path before the Pictures path,
        // so a's row is read first.
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals(a.getAbsolutePath(), rows.getString(0));
        rows.moveToNext();
        assertEquals(d.getAbsolutePath(), rows.getString(0));
        rows.close();
    }
}
