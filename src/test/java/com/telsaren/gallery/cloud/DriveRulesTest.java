/*
 * Runs the app's Drive helpers under Robolectric against one connected client and checks what they
 * leave in Drive. Before each test, connect builds the client and makes AsyncTask bodies run
 * inline. Each helper (FindorCreateFolder, UploadFileDrive, DeleteFileFromDrive,
 * DownloadFileFromDrive) is started with execute() and then the main looper is drained by idle, so
 * its callback has fired before its result is read. Outcomes are checked by querying Drive
 * directly through find, by reading a Drive file's contents, or by listing the download cache.
 */
package com.telsaren.gallery.cloud;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.utility.DeleteFileFromDrive;
import com.telsaren.gallery.utility.DownloadFileFromDrive;
import com.telsaren.gallery.utility.FindorCreateFolder;
import com.telsaren.gallery.utility.UploadFileDrive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Drive helpers' rules, over the Drive stand-in: the folder, uploads over a title, downloads of what is not trashed. */
@RunWith(RobolectricTestRunner.class)
public class DriveRulesTest {
    /**
     * The Robolectric application, used for the local files dir, the download cache and the helper
     * constructors.
     */
    private Context context;
    /**
     * One client shared by every helper and every direct query in a test; connect builds it again
     * before each test.
     */
    private GoogleApiClient gac;

    @Before
    public void connect() {
        // AsyncTask background work now runs on the calling thread as soon as execute() is called;
        // only what the task posts to the main looper waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        gac = new GoogleApiClient.Builder(context).setAccountName("ann@example.com").build();
        // Idling right after connect lets anything connect posted to the main looper run before
        // the first helper uses the client.
        gac.connect();
        idle();
    }

    @Test
    public void folderIsCreatedOnceAndFoundAfterwards() {
        // folder() runs twice: the first run must create the folder and the second must return the
        // same DriveId, and the title query then counts exactly one folder of that name.
        DriveId first = folder();
        assertNotNull(first);
        assertEquals(first, folder());
        assertEquals(1, find(Filters.eq(SearchableField.TITLE, "PiksStudioGallery")).size());
    }

    @Test
    public void uploadOverAFileOfTheSameTitleReplacesIt() throws Exception {
        DriveId folder = folder();
        // One local name is uploaded twice with different contents, so the second upload meets a
        // Drive file of the same title in the folder.
        File photo = new File(context.getFilesDir(), "x.jpg");
        write(photo, "first");
        assertTrue(upload(folder, photo));
        write(photo, "second");
        assertTrue(upload(folder, photo));

        // Filtering on parent, title and not trashed leaves out any trashed copy, so one match
        // means the second upload replaced the first rather than adding a file.
        List<Metadata> found = find(Filters.and(Filters.in(SearchableField.PARENTS, folder),
                Filters.eq(SearchableField.TITLE, "x.jpg"), Filters.eq(SearchableField.TRASHED, false)));
        assertEquals(1, found.size());
        // The surviving file is read to the end byte by byte; "second" proves Drive holds the
        // later contents.
        InputStream in = found.get(0).getDriveId().asDriveFile().open(gac, DriveFile.MODE_READ_ONLY, null).await()
                .getDriveContents().getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            bytes.write(c);
        }
        in.close();
        assertEquals("second", bytes.toString("UTF-8"));
    }

    @Test
    public void downloadTakesTheFilesNotTrashedOnly() throws Exception {
        DriveId folder = folder();
        assertTrue(upload(folder, AppHost.photo("DCIM/Camera", "a.jpg", 0xcc2222, TODAY)));
        assertTrue(upload(folder, AppHost.photo("DCIM/Camera", "b.jpg", 0x22cc22, TODAY)));
        // Index 0 receives the delete's result and index 1 the download's; a callback that never
        // fires leaves false and fails the final assertions.
        final boolean[] done = new boolean[2];
        // b.jpg is removed by title before the download, so the download has to skip it.
        new DeleteFileFromDrive(context, gac, folder, "b.jpg", new DeleteFileFromDrive.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(boolean isSuccess) {
                done[0] = isSuccess;
            }
        }).execute();
        idle();

        new DownloadFileFromDrive(context, gac, folder, new DownloadFileFromDrive.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(boolean isSuccess) {
                done[1] = isSuccess;
            }
        }).execute();
        idle();
        // Downloads are expected in a Download subfolder of the helper's cache dir, and listing it
        // must give a.jpg alone.
        File cache = new File(DownloadFileFromDrive.getCacheDir(context), "Download");
        assertEquals(Arrays.asList("a.jpg"), Arrays.asList(cache.list()));
        // Both report their success (30, 58).
        assertTrue(done[0]);
        assertTrue(done[1]);
    }

    /** An upload whose file cannot be read reports failure, whether it would make a new file or overwrite one (78, 68, 31). */
    @Test
    public void anUploadOfAFileThatCannotBeReadFails() throws Exception {
        DriveId folder = folder();
        File photo = new File(context.getFilesDir(), "x.jpg");
        // photo was never written, so the upload has nothing to read; it must report false and
        // create no Drive file of that title.
        assertFalse(upload(folder, photo));
        assertEquals(0, find(Filters.eq(SearchableField.TITLE, "x.jpg")).size());

        write(photo, "first");
        assertTrue(upload(folder, photo));
        // After a good upload the local file is deleted, so the next upload of that name meets an
        // existing Drive file and must still report false.
        assertTrue(photo.delete());
        assertFalse(upload(folder, photo));
    }

    /**
     * Returns the DriveId the helper's callback delivered, or null if the callback did not run
     * during idle; the one-element array lets the lambda store it.
     */
    private DriveId folder() {
        final DriveId[] found = new DriveId[1];
        new FindorCreateFolder(gac, driveId -> found[0] = driveId).execute();
        idle();
        return found[0];
    }

    /**
     * Gives back the success flag the callback reported; false is returned both for a reported
     * failure and when the callback never runs.
     */
    private boolean upload(DriveId folder, File file) {
        final boolean[] done = new boolean[1];
        new UploadFileDrive(gac, context, folder, file, new UploadFileDrive.Callback() {
            @Override
            public void onUploadStart() {
            }

            @Override
            public void onUploadComplete(boolean success) {
                done[0] = success;
            }
        }).execute();
        idle();
        return done[0];
    }

    /**
     * Runs a query with the single filter and copies each Metadata out of the result buffer into a
     * list, so callers can count and index matches.
     */
    private List<Metadata> find(com.google.android.gms.drive.query.Filter filter) {
        List<Metadata> found = new ArrayList<>();
        for (Metadata md : Drive.DriveApi.query(gac, new Query.Builder().addFilter(filter).build()).await().getMetadataBuffer()) {
            found.add(md);
        }
        return found;
    }

    private static void write(File file, String text) throws Exception {
        // FileOutputStream truncates the file, so after each call it holds exactly the given text;
        // try-with-resources closes it even if the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static void idle() {
        // Runs everything queued on the main looper, including AsyncTask completions and helper
        // callbacks, so results are in place when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
