/*
 * Each call works at once on the item's local properties file; metadata holds only the title and
 * id, trash just sets the trashed flag, and a missing item gives failure with null metadata.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Properties;

/**
 * Stand-in for the Drive Android API's DriveResource: reads, changes and trashes an item of the local Drive store.
 */
public class DriveResource {
    private final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient gac) {
        return result(DriveStore.read(gac, driveId.getResourceId()));
    }

    public PendingResult<MetadataResult> updateMetadata(GoogleApiClient gac, MetadataChangeSet changeSet) {
        Properties item = DriveStore.read(gac, driveId.getResourceId());
        if (item != null) {
            DriveStore.change(item, changeSet);
            if (!DriveStore.write(gac, driveId.getResourceId(), item)) {
                item = null;
            }
        }
        return result(item);
    }

    public PendingResult<Status> trash(GoogleApiClient gac) {
        Properties item = DriveStore.read(gac, driveId.getResourceId());
        boolean trashed = false;
        if (item != null) {
            item.setProperty("trashed", "true");
            trashed = DriveStore.write(gac, driveId.getResourceId(), item);
        }
        return new PendingResult<>(DriveStore.status(trashed));
    }

    private PendingResult<MetadataResult> result(Properties item) {
        return new PendingResult<>(new MetadataResult(DriveStore.status(item != null),
                DriveStore.metadata(driveId.getResourceId(), item)));
    }

    public static class MetadataResult implements Result {
        private final Status status;
        private final Metadata metadata;

        MetadataResult(Status status, Metadata metadata) {
            this.status = status;
            this.metadata = metadata;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }
}
