/*
 * Checks ImageDefaultViewerActivity as the handler of an image ACTION_VIEW intent for a MediaStore
 * content URI. The first test checks intent resolution, the photo loading, bar toggling on tap,
 * sharing through a provider URI and deleting after confirmation. The second gives the viewer a
 * media URI whose row has no photo and checks that delete and share then do nothing.
 */
package com.telsaren.gallery.explorer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.ImageDefaultViewerActivity;
import com.telsaren.gallery.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void viewThenDeleteAnImageFromAViewIntent() throws Exception {
        File photo = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY);
        MainActivity main = AppHost.start();
        // Looks up the photo's MediaStore _id by its _data path so the intent can carry a content
        // URI instead of a file path.
        Cursor row = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{photo.getAbsolutePath()}, null);
        row.moveToFirst();
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
        row.close();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
        // The content URI must resolve to the viewer, while the same type with a file URI must
        // resolve to no activity at all.
        ResolveInfo target = main.getPackageManager().resolveActivity(view, 0);
        assertEquals(ImageDefaultViewerActivity.class.getName(), target.activityInfo.name);
        Intent file = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/*");
        assertTrue(main.getPackageManager().queryIntentActivities(file, 0).isEmpty());

        ImageDefaultViewerActivity viewer = Robolectric.buildActivity(ImageDefaultViewerActivity.class, view).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.image_default_viewer);
        // The 40 x 30 photo, fitted into the viewer's 1000 px cap (the placeholder is a small square).
        for (int i = 0; i < 100 && !photoShown(image); i++) {
            // Each round waits 100 ms of real time and drains the main looper; after at most 100
            // rounds (about ten seconds) the assertion below decides.
            Thread.sleep(100);
            AppHost.idle();
        }
        assertTrue(photoShown(image));
        View bars = viewer.findViewById(R.id.toolbar1);
        // Each tap on the image toggles the toolbar: the first hides it and the second shows it
        // again.
        image.performClick();
        assertEquals(View.GONE, bars.getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, bars.getVisibility());

        View actions = viewer.getSupportActionBar().getCustomView();
        actions.findViewById(R.id.allphotos_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the real ACTION_SEND; its stream is a
        // provider URI built from the photo's path under external storage.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.telsaren.gallery.my.package.name.provider/external_files/DCIM/Camera/a.jpg", stream.toString());

        actions.findViewById(R.id.allphotos_delete).performClick();
        // Delete asks for confirmation first, and only the positive button removes the file and
        // finishes the viewer.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You want to delete?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(photo.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aViewIntentForAMediaRowThatIsGoneLeavesDeleteAndShareDoingNothing() throws Exception {
        File photo = AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.start();
        // The URI names media row 99, for which this test created no photo.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99"), "image/*");
        ImageDefaultViewerActivity viewer = Robolectric.buildActivity(ImageDefaultViewerActivity.class, view).setup().get();

        View actions = viewer.getSupportActionBar().getCustomView();
        actions.findViewById(R.id.allphotos_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        actions.findViewById(R.id.allphotos_share).performClick();

        // Confirming delete and tapping share must leave the file in place, the viewer running and
        // no activity started.
        assertTrue(photo.exists());
        assertFalse(viewer.isFinishing());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    private static boolean photoShown(ImageView image) {
        // Accepts only a BitmapDrawable with height to width of 3 to 4: for 40 x 30, 30*4 = 120 =
        // 40*3, while a square fails because h*4 never equals h*3 for h > 0.
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() * 4 == ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() * 3;
    }
}
