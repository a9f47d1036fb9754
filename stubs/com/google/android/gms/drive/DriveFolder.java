/*
 * Items are created at once in the local store under this folder, failing when it is not a folder;
 * a file gets octet-stream as mime type unless the change set names one.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the Drive Android API's DriveFolder: creates folders and files in a folder of the local Drive store.
 */
public class DriveFolder extends DriveResource {

    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient gac, MetadataChangeSet changeSet) {
        String id = DriveStore.create(gac, getDriveId().getResourceId(), changeSet, DriveStore.FOLDER_MIME, null);
        return new PendingResult<>(new DriveFolderResult(DriveStore.status(id != null),
                id == null ? null : new DriveFolder(new DriveId(id))));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient gac, MetadataChangeSet changeSet, DriveContents contents) {
        byte[] bytes = contents != null ? contents.bytes() : new byte[0];
        String id = DriveStore.create(gac, getDriveId().getResourceId(), changeSet, "application/octet-stream", bytes);
        return new PendingResult<>(new DriveFileResult(DriveStore.status(id != null),
                id == null ? null : new DriveFile(new DriveId(id))));
    }

    public static class DriveFolderResult implements Result {
        private final Status status;
        private final DriveFolder driveFolder;

        DriveFolderResult(Status status, DriveFolder driveFolder) {
            this.status = status;
            this.driveFolder = driveFolder;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return driveFolder;
        }
    }

    public static class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile driveFile;

        DriveFileResult(Status status, DriveFile driveFile) {
            this.status = status;
            this.driveFile = driveFile;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return driveFile;
        }
    }
}
