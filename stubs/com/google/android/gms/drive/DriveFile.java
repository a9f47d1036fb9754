/*
 * Opening happens at once on the local store; the progress listener is never called, and any mode
 * besides these two gives a failed result.
 */
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Stand-in for the Drive Android API's DriveFile: opens a file of the local Drive store to read its bytes or to
 * write new ones (kept on DriveContents.commit).
 */
public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;
    public static final int MODE_WRITE_ONLY = ParcelFileDescriptor.MODE_WRITE_ONLY;

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient gac, int mode, DownloadProgressListener listener) {
        String id = getDriveId().getResourceId();
        DriveContents contents = null;
        if (DriveStore.read(gac, id) != null) {
            if (mode == MODE_WRITE_ONLY) {
                contents = new DriveContents(id, mode, null);
            } else if (mode == MODE_READ_ONLY) {
                try {
                    contents = new DriveContents(id, mode, new FileInputStream(DriveStore.data(gac, id)));
                } catch (FileNotFoundException e) {
                    contents = null;
                }
            }
        }
        return new PendingResult<>(new DriveApi.DriveContentsResult(DriveStore.status(contents != null), contents));
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
