/*
 * Trashes, on a background thread, the non-trashed files with a given title inside one Drive
 * folder, and reports the outcome to a Callback. onStart runs on the UI thread before the work,
 * and onSuccess runs there after it with the result. The blocking await calls are made only inside
 * doInBackground.
 */
package com.telsaren.gallery.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

public class DeleteFileFromDrive extends AsyncTask<Void, Void, Boolean> {

    private final GoogleApiClient mGAC;
    private final Context context;
    private final DriveId driveId;
    private final String filename;
    private final Callback mCallback;

    public interface Callback {
        void onStart();

        void onSuccess(boolean isSuccess);
    }

    public DeleteFileFromDrive(Context context, GoogleApiClient mGAC, DriveId driveId, String filename, Callback callback) {
        this.mGAC = mGAC;
        this.context = context;
        this.driveId = driveId;
        this.filename = filename;
        this.mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCallback.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {

            // The query already limits results to files in the folder, with that exact title, that
            // are not trashed.
            Query query = new Query.Builder()
                    .addFilter(Filters.and(Filters.in(SearchableField.PARENTS, driveId),
                            Filters.eq(SearchableField.TITLE, filename),
                            Filters.eq(SearchableField.TRASHED, false)))
                    .build();

            DriveApi.MetadataBufferResult mdResultSet = Drive.DriveApi.query(mGAC, query).await();
            MetadataBuffer mdBuffer = mdResultSet.getMetadataBuffer();

            // The result is the outcome of the last trash call. It is false when nothing matched
            // or every metadata read failed, and with several matches only the last call counts.
            for (Metadata md : mdBuffer) {
                if (md.getTitle().contains(filename)) {
                    DriveFile df = md.getDriveId().asDriveFile();
                    DriveResource.MetadataResult res = df.getMetadata(mGAC).await();
                    if (res.getStatus().isSuccess()) {
                        isSuccess = df.trash(mGAC).await().isSuccess();
                    }
                }
            }

        } catch (Exception e) {
            // Any exception leaves the result false.
            Log.e("error", e.getMessage());
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mCallback.onSuccess(aBoolean);
    }
}
