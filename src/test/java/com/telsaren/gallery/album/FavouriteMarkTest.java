/*
 * Checks the favourites list kept by PrefFavourite, and how a rescan with Util.GetAllImagesScanne
 * turns that list into the isFav flag of each photo in MainActivity.AryAll. marks reads those
 * flags for one album, in its list order.
 */
package com.telsaren.gallery.album;

import android.content.Context;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.model.GetAllImg;
import com.telsaren.gallery.stubs.MediaStoreStandIn;
import com.telsaren.gallery.utility.PrefFavourite;
import com.telsaren.gallery.utility.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FavouriteMarkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouriteListKeepsOrderAndDropsOnePathAtATime() {
        PrefFavourite favourites = new PrefFavourite();
        // Before anything is added, the list is null rather than empty.
        assertNull(favourites.getPath(context));
        favourites.addImagePath(context, "/x/a.jpg");
        favourites.addImagePath(context, "/x/b.jpg");
        favourites.addImagePath(context, "/y/a.jpg");
        favourites.removeImagePath(context, "/x/b.jpg");
        // Removing a path that is not in the list changes nothing. The remaining entries keep the
        // order in which they were added.
        favourites.removeImagePath(context, "/x/none.jpg");
        assertEquals(Arrays.asList("/x/a.jpg", "/y/a.jpg"), favourites.getPath(context));
    }

    @Test
    public void rescanMarksExactlyTheFavouritePathsInTheAlbumLists() throws Exception {
        File a = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        File c = AppHost.photo("Pictures/Trip", "a.jpg", 0x2222cc, TODAY - 2 * DAY);
        // The scan queries the "media" authority, which MediaStoreStandIn serves in this test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        new PrefFavourite().addImagePath(context, c.getAbsolutePath());
        // A favourite for a file that does not exist must not mark any photo.
        new PrefFavourite().addImagePath(context, new File(AppHost.storage(), "gone.jpg").getAbsolutePath());

        Util.GetAllImagesScanne(context);
        // Album 0 is Camera (a, b) and album 1 is Trip. Only Trip's a.jpg is marked even though
        // Camera also has an a.jpg, so marks follow full paths, not names.
        assertEquals(Arrays.asList(false, false), marks(0));
        assertEquals(Arrays.asList(true), marks(1));

        new PrefFavourite().addImagePath(context, a.getAbsolutePath());
        new PrefFavourite().removeImagePath(context, c.getAbsolutePath());
        // After the favourites are swapped, the rescan must both set a's flag and clear c's.
        Util.GetAllImagesScanne(context);
        assertEquals(Arrays.asList(true, false), marks(0));
        assertEquals(Arrays.asList(false), marks(1));
    }

    private static List<Boolean> marks(int folder) {
        List<Boolean> marks = new ArrayList<>();
        for (GetAllImg image : MainActivity.AryAll.get(folder).getTest_all_imgpath()) {
            marks.add(image.isFav());
        }
        return marks;
    }
}
