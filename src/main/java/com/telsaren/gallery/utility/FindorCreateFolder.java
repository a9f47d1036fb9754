/*
 * Looks up, on a background thread, the PiksStudioGallery folder in the Drive root and creates it
 * there if none is found, then passes its DriveId to the Callback on the UI thread. The result is
 * null when the client is not connected, when an exception is thrown, or when creating the folder
 * or reading its metadata fails.
 */
package com.telsaren.gallery.utility;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.util.Iterator;

public class FindorCreateFolder extends AsyncTask<Void, Void, DriveId> {

    private final GoogleApiClient mGAC;
    private final Callback mCallback;

    public interface Callback {
        void onSuccess(DriveId driveId);
    }

    public FindorCreateFolder(GoogleApiClient mGAC, Callback callback) {
        this.mGAC = mGAC;
        this.mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DriveId doInBackground(Void... params) {
        try {

            // The await calls below need a connected client; without one, nothing is queried and
            // the method returns null.
            if (mGAC.isConnected()) {

                DriveId rootFolder = Drive.DriveApi.getRootFolder(mGAC).getDriveId();

                // Filters on parent, exact title, non-trashed state and the Drive folder MIME
                // type, so a plain file with the same name is not taken.
                Query query = new Query.Builder()
                        .addFilter(Filters.and(Filters.in(SearchableField.PARENTS, rootFolder),
                                Filters.eq(SearchableField.TITLE, "PiksStudioGallery"),
                                Filters.eq(SearchableField.TRASHED, false),
                                Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder")))
                        .build();

                DriveId driveId = null;

                DriveApi.MetadataBufferResult queryResult = Drive.DriveApi.query(mGAC, query).await();
                boolean isFound = false;
                // If the query itself fails, isFound stays false and a new folder is created.
                if (queryResult.getStatus().isSuccess()) {
                    Iterator<Metadata> itr = queryResult.getMetadataBuffer().iterator();
                    // The first match wins; if several such folders exist, the others are ignored.
                    while (itr.hasNext()) {
                        Metadata md = itr.next();
                        String title = md.getTitle();
                        if (title.equals("PiksStudioGallery")) {
                            driveId = md.getDriveId();
                            isFound = true;
                            break;
                        }
                    }
                }

                // The new folder's DriveId is read back from its metadata; it stays null when
                // creation or that read fails.
                if (!isFound) {

                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                            .setTitle("PiksStudioGallery")
                            .setMimeType("application/vnd.google-apps.folder")
                            .build();
                    DriveFolder.DriveFolderResult folderCreateResult =
                            Drive.DriveApi.getRootFolder(mGAC)
                                    .createFolder(mGAC, metadataChangeSet)
                                    .await();
                    DriveFolder driveFolder = null;
                    if (folderCreateResult.getStatus().isSuccess()) {
                        driveFolder = folderCreateResult.getDriveFolder();
                    }

                    if (driveFolder != null) {

                        final DriveResource.MetadataResult metadataResult = driveFolder.getMetadata(mGAC).await();
                        if (metadataResult.getStatus().isSuccess()) {
                            driveId = metadataResult.getMetadata().getDriveId();
                        }
                    }
                }

                return driveId;

            }

        } catch (Exception e) {
            // Exceptions are logged and give a null result.
            Log.e("error", e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(DriveId result) {
        super.onPostExecute(result);
        mCallback.onSuccess(result);
    }
}
