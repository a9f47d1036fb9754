/*
 * Written bytes stay in memory until commit or DriveFolder.createFile; commit stores them only for
 * contents opened write-only from an existing item, and otherwise reports failure.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the Drive Android API's DriveContents: a file's bytes to read, or bytes written to be kept by
 * commit (an opened file) or DriveFolder.createFile (new contents).
 */
public class DriveContents {
    private final String id;
    private final InputStream input;
    private final ByteArrayOutputStream output;

    DriveContents(String id, int mode, InputStream input) {
        this.id = id;
        this.input = input;
        this.output = mode == DriveFile.MODE_WRITE_ONLY ? new ByteArrayOutputStream() : null;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public PendingResult<Status> commit(GoogleApiClient gac, MetadataChangeSet changeSet) {
        boolean committed = false;
        if (id != null && output != null) {
            Properties item = DriveStore.read(gac, id);
            if (item != null && DriveStore.writeData(gac, id, output.toByteArray())) {
                if (changeSet != null) {
                    DriveStore.change(item, changeSet);
                }
                committed = DriveStore.write(gac, id, item);
            }
        }
        return new PendingResult<>(DriveStore.status(committed));
    }

    byte[] bytes() {
        return output != null ? output.toByteArray() : new byte[0];
    }
}
