/*
 * Drives the Drive features through MainActivity and its fragments, looked up by tag. The account
 * chooser's result signs the user in. Photos are uploaded from the album viewer, and the cloud
 * screen then fills the cache's Download folder and MainActivity.DriveImgsArrayList.
 * GoogleDrivePagerFragment deletes and shares single pictures. settle advances the main looper
 * past delayed work, and driveTitles queries Drive directly to see what is trashed. The static
 * list and the ImageCloud flag are cleared before each test so that state does not carry over.
 */
package com.telsaren.gallery.cloud;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.utility.DownloadFileFromDrive;
import com.telsaren.gallery.utility.PrefFavourite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The cloud from MainActivity's drawer: sign in, upload from the album viewer, list, view and delete Drive pictures. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobTest {

    @Before
    public void reset() {
        // Both fields are static on MainActivity, so values from an earlier test would change the
        // listing and the flow.
        MainActivity.DriveImgsArrayList.clear();
        MainActivity.ImageCloud = false;
    }

    @Test
    public void signInUploadTwoPhotosListThemAndDeleteOne() throws Exception {
        AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY);
        AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY - DAY);
        MainActivity activity = start();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);

        // Cloud, signed out: the sign-in button opens the account chooser; its answer signs in and connects.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_cloud));
        settle();
        // The sign-in button starts the chooser for a result. Replying with an account name signs
        // in and connects.
        screen(activity, "CloudFragment").getView().findViewById(R.id.btn_google_signin).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        settle();
        // The account name is stored in the preferences and shown in the drawer header, and the
        // drawer item becomes "Sign Out".
        assertEquals("ann@example.com", PrefFavourite.getmUsername(activity));
        assertEquals("ann@example.com", MainActivity.textViewUname.getText().toString());
        assertEquals("Sign Out", MainActivity.nav_login.getTitle().toString());

        // Both photos uploaded through the album viewer's Drive action.
        Bundle album = new Bundle();
        album.putInt("position", 0);
        album.putInt("pos", 0);
        // The album bundle is handed to onFragmentChange, which opens the full photo view.
        activity.onFragmentChange(FragmentPosition.FULL_VIEW_PHOTOS, album);
        settle();
        Fragment viewer = screen(activity, "ViewPhotosFragment");
        for (int page = 0; page < 2; page++) {
            ((ViewPager) viewer.getView().findViewById(R.id.vp_photos)).setCurrentItem(page);
            viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_viewph_drive));
            settle();
            assertEquals("Successfully Save in Google Drive", ShadowToast.getTextOfLatestToast());
        }

        // Cloud again: both are downloaded into the cache and listed.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_cloud));
        settle();
        // Downloads go to the Download folder under the cache directory that DownloadFileFromDrive
        // reports.
        File cache = new File(DownloadFileFromDrive.getCacheDir(activity), "Download");
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), sorted(cache.list()));
        assertEquals(2, MainActivity.DriveImgsArrayList.size());
        RecyclerView grid = (RecyclerView) screen(activity, "CloudFragment").getView().findViewById(R.id.rv_cloud_photos);
        // The order of the list is not fixed, so the index of b's cell is found from the end of
        // its path.
        int b = MainActivity.DriveImgsArrayList.get(0).getBitmapImagePath().endsWith("b.jpg") ? 0 : 1;
        grid.getChildAt(b).findViewById(R.id.layout_allimg).performClick();
        settle();

        // The viewer deletes b.jpg: trashed on Drive, gone from the cache and the list.
        Fragment pager = screen(activity, "GoogleDrivePagerFragment");
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.opt_delete));
        settle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You want to delete?", shadowOf(ask).getMessage().toString());
        // Confirming the delete drops b from the cache and from the list. On Drive, a stays
        // untrashed and b is trashed.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("a.jpg"), sorted(cache.list()));
        assertEquals(1, MainActivity.DriveImgsArrayList.size());
        assertEquals(Arrays.asList("a.jpg"), driveTitles(activity, false));
        assertEquals(Arrays.asList("b.jpg"), driveTitles(activity, true));

        // Share hands the cached picture on as a content URI.
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.opt_share));
        // Share starts a chooser whose EXTRA_INTENT carries the send intent, and the stream it
        // sends must be a content URI.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** The answer of a Drive connection's resolution comes to the activity (212). */
    @Test
    public void connectionResolutionAnswerReachesOnlyTheScreenOnTop() throws Exception {
        // A stored account name signs the user in without the chooser, and c.jpg is put in the
        // download cache before the activity starts.
        PrefFavourite.storeUsername(RuntimeEnvironment.getApplication(), "ann@example.com");
        File cached = new File(DownloadFileFromDrive.getCacheDir(RuntimeEnvironment.getApplication()), "Download/c.jpg");
        cached.getParentFile().mkdirs();
        java.nio.file.Files.copy(AppHost.photo("DCIM/Camera", "c.jpg", 0x2222cc, TODAY).toPath(), cached.toPath());
        MainActivity activity = start();
        // On the home screen the shown tab (Photos, nothing selected) gets the answer.
        shadowOf(activity).callOnActivityResult(212, Activity.RESULT_OK, null);
        settle();
        assertEquals("Please select image(s).", ShadowToast.getTextOfLatestToast());

        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_cloud));
        settle();
        RecyclerView grid = (RecyclerView) screen(activity, "CloudFragment").getView().findViewById(R.id.rv_cloud_photos);
        grid.getChildAt(0).findViewById(R.id.layout_allimg).performClick();
        settle();
        // Toasts are cleared so that the count below only sees toasts raised by the next result.
        ShadowToast.reset();

        // On the Drive viewer: the viewer connects and asks to delete, and no screen or tab below it acts on it.
        shadowOf(activity).callOnActivityResult(212, Activity.RESULT_OK, null);
        settle();
        // The delete question appears and no toast is shown, so only the viewer acted on the
        // result.
        assertEquals("You want to delete?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Starts MainActivity on a device that is online. */
    private static MainActivity start() {
        // The device is set online before the activity starts.
        AppHost.online();
        return AppHost.start();
    }

    /** Runs the main looper, past the screens' one-second delays. */
    private static void settle() {
        // Three passes let delayed tasks posted during an earlier pass run too. 1100 ms covers a
        // 1000 ms delay.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static Fragment screen(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static List<String> sorted(String[] names) {
        // The names are copied into a new list and sorted, so comparisons do not depend on the
        // order the folder listing returns.
        List<String> list = new ArrayList<>(Arrays.asList(names));
        java.util.Collections.sort(list);
        return list;
    }

    /** The titles of the Drive stand-in's pictures (not folders), trashed or not. */
    private static List<String> driveTitles(Context context, boolean trashed) {
        // The client is built for the signed-in account. The query filters on TRASHED, so each
        // call returns only trashed or only untrashed items.
        GoogleApiClient gac = new GoogleApiClient.Builder(context).setAccountName("ann@example.com").build();
        List<String> titles = new ArrayList<>();
        for (Metadata md : Drive.DriveApi.query(gac, new Query.Builder().addFilter(Filters.eq(SearchableField.TRASHED, trashed))
                .build()).await().getMetadataBuffer()) {
            // Only titles ending in .jpg are kept, which leaves folders out, and the titles are
            // sorted for a stable comparison.
            if (md.getTitle().endsWith(".jpg")) {
                titles.add(md.getTitle());
            }
        }
        java.util.Collections.sort(titles);
        return titles;
    }
}
