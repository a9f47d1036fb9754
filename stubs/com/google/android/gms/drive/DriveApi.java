/*
 * Each call does its work on the local store before returning, so the PendingResult is already
 * complete; query reads every item file in file name order and keeps those the filter accepts,
 * trashed ones included unless the filter excludes them.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Drive Android API's DriveApi, over the local store of DriveStore: root folder, queries on the
 * items' title, parent, trashed state and mime type, and new contents to create a file with.
 */
public class DriveApi {

    DriveApi() {
    }

    public DriveFolder getRootFolder(GoogleApiClient gac) {
        return new DriveFolder(new DriveId(DriveStore.ROOT));
    }

    public PendingResult<MetadataBufferResult> query(GoogleApiClient gac, Query query) {
        List<Metadata> found = new ArrayList<>();
        String[] names = DriveStore.dir(gac).list();
        if (names != null) {
            Arrays.sort(names);
            Filter filter = query.getFilter();
            for (String name : names) {
                if (name.endsWith(".properties")) {
                    String id = name.substring(0, name.length() - ".properties".length());
                    Properties item = DriveStore.read(gac, id);
                    if (item != null && (filter == null || filter.matches(item))) {
                        found.add(DriveStore.metadata(id, item));
                    }
                }
            }
        }
        return new PendingResult<>(new MetadataBufferResult(DriveStore.status(names != null), new MetadataBuffer(found)));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient gac) {
        return new PendingResult<>(new DriveContentsResult(DriveStore.status(true),
                new DriveContents(null, DriveFile.MODE_WRITE_ONLY, null)));
    }

    public static class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            this.status = status;
            this.metadataBuffer = metadataBuffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }
}
