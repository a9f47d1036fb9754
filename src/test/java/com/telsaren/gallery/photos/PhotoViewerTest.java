/*
 * Runs one scenario under Robolectric. Two photos dated a day apart are seeded and the main
 * activity is started. A tap on the older photo in the Photos grid opens the date-wise pager
 * viewer, whose options menu then drives the info dialog and the wallpaper action. Once the file
 * no longer decodes, the wallpaper action shows no toast. Pressing back returns to a grid that
 * still holds both photos.
 */
package com.telsaren.gallery.photos;

import android.app.WallpaperManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.ViewAllPhotosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The all-photos viewer (AllPhotosDateWisePagerFragment), opened by a tap in the Photos tab. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void aTapOpensTheViewerOnThatPhotoWhoseInfoAndWallpaperUseIt() throws Exception {
        // These statics keep their values across tests in the same run, so they are cleared before
        // the grid is built.
        ViewAllPhotosFragment.cntAllPic = 0;
        ViewAllPhotosFragment.sPhotosFlag = false;
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        // With one photo per day, the grid shows a header and then that day's photo, newest day
        // first: positions 0 to 3 are header, a, header, b.
        File b = AppHost.photo("Pictures/Trip", "b.jpg", 0x2222cc, TODAY - DAY);
        MainActivity activity = AppHost.start();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        RecyclerView grid = (RecyclerView) home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_photos);

        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imageview).performClick();
        AppHost.idle();

        Fragment viewer = activity.getSupportFragmentManager().findFragmentByTag("AllPhotosDateWisePagerFragment");
        ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.vp_photos);
        // Item 1 is b, because the pager holds a and then b.
        assertEquals(1, pager.getCurrentItem());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_allphotos_info));
        TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtpath);
        assertTrue(info.getText().toString(), info.getText().toString().contains("Name: b.jpg"));
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_allphotos_setwp));
        WallpaperManager wallpaper = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("wallpaper changed", ShadowToast.getTextOfLatestToast());
        // a photo that no longer decodes sets no wallpaper
        Files.write(b.toPath(), "not a picture".getBytes("UTF-8"));
        // With invalid data disallowed, the shadow decoder yields no bitmap for these bytes, so
        // the action must show no further toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        int toasts = ShadowToast.shownToastCount();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.opt_allphotos_setwp));
        assertEquals(toasts, ShadowToast.shownToastCount());

        activity.onBackPressed();
        AppHost.idle();
        // The grid is fetched again because its view may have been replaced while the viewer was
        // on top; the four items are still two headers and two photos.
        grid = (RecyclerView) home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_photos);
        assertEquals(4, grid.getAdapter().getItemCount());
    }
}
