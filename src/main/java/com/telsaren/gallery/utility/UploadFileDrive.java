/*
 * Uploads one local file into a given Drive folder on a background thread, overwriting the content
 * of any untrashed file of the same name there, or creating a new file otherwise. onPreExecute
 * reports the start through the Callback, doInBackground runs blocking await calls against the
 * GoogleApiClient, and onPostExecute hands back the Boolean result. Both the overwrite and the
 * create path fill DriveContents through file2Cont, which copies the file's bytes into the
 * contents' output stream. False covers a disconnected client, a failed Drive step and any
 * exception.
 */
package com.telsaren.gallery.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class UploadFileDrive extends AsyncTask<Void, Void, Boolean> {
    private final GoogleApiClient mGAC;
    private final DriveId mdriveId;
    private final File mfile;
    private final Callback mCallback;
    private Context mcontext;

    public UploadFileDrive(GoogleApiClient gac, Context context, DriveId driveId, File file, Callback callback) {
        mcontext = context;
        mGAC = gac;
        mdriveId = driveId;
        mfile = file;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts.
        mCallback.onUploadStart();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Both flags start false and only a successful step sets uploaded to true.
        DriveFile driveFile = null;
        Boolean foundExisting = false, uploaded = false;
        // A disconnected client skips Drive entirely and returns false.
        if (mGAC.isConnected()) {
            try {
                // Matches only direct children of mdriveId that have exactly this file's name and
                // are not in the trash; await blocks, which is why this runs in doInBackground.
                Query query = new Query.Builder().addFilter(
                        Filters.and(Filters.in(SearchableField.PARENTS, mdriveId), Filters.eq(SearchableField.TITLE, mfile.getName()),
                                Filters.eq(SearchableField.TRASHED, false))).build();
                DriveApi.MetadataBufferResult metadataBufferResult = Drive.DriveApi.query(mGAC, query).await();
                Iterator iterator = metadataBufferResult.getMetadataBuffer().iterator();
                while (iterator.hasNext()) {
                    Metadata metadata = (Metadata) iterator.next();
                    // Every match is rewritten, so with several same-named files each gets the
                    // content, and uploaded reflects only the last one.
                    if (metadata.getTitle().equals((mfile.getName()))) {
                        // an existing file is overwritten in place; only a successful commit
                        // makes the result true
                        uploaded = false;
                        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(mfile.getName()).setMimeType("image/*").build();
                        driveFile = metadata.getDriveId().asDriveFile();
                        DriveResource.MetadataResult metaResult = driveFile.updateMetadata(mGAC, metadataChangeSet).await();
                        // Content is written only after the metadata update succeeds; a failed
                        // update leaves this match not uploaded but still counts it as existing.
                        if (metaResult.getStatus().isSuccess() && mfile != null) {
                            DriveApi.DriveContentsResult driveContentsResult = driveFile.open(mGAC, DriveFile.MODE_WRITE_ONLY, null).await();
                            if (driveContentsResult.getStatus().isSuccess()) {
                                DriveContents driveContents = driveContentsResult.getDriveContents();
                                driveContents = file2Cont(driveContents, mfile);
                                if (driveContents != null) {
                                    uploaded = driveContents.commit(mGAC, metadataChangeSet).await().isSuccess();
                                }
                            }
                        }
                        // Set even when writing failed, so a failed overwrite never falls through
                        // to creating a second file of the same name.
                        foundExisting = true;
                    }
                }
                DriveFolder driveFolder = mdriveId.asDriveFolder();
                if (foundExisting == false) {
                    DriveContents driveContents = file2Cont(null, mfile);
                    // Contents that could not be filled make no file.
                    if (driveContents == null) {
                        return uploaded;
                    }
                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(mfile.getName()).setMimeType("image/* ").build();
                    DriveFolder.DriveFileResult driveFileResult = driveFolder.createFile(mGAC, metadataChangeSet, driveContents).await();
                    if (driveFileResult.getStatus().isSuccess()) {
                        driveFile = driveFileResult.getDriveFile();
                    }
                    // driveFile is still null here if createFile failed, so uploaded stays false.
                    if (driveFile != null) {
                        // Creation is confirmed by reading back the new file's metadata and
                        // checking that it carries a DriveId.
                        DriveResource.MetadataResult metaResult = driveFile.getMetadata(mGAC).await();
                        if (metaResult.getStatus().isSuccess()) {
                            uploaded = metaResult.getMetadata().getDriveId() != null;
                        }

                    }
                }
                return uploaded;
            } catch (Exception e) {
                e.printStackTrace();
                return uploaded;
            }
        } else {
            return uploaded;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on the UI thread with the value doInBackground returned.
        mCallback.onUploadComplete(aBoolean);
    }

    /**
     * Fills the contents passed in, or when given null, new contents from newDriveContents;
     * returns null if the file is null, new contents cannot be made, or any copy step throws.
     */
    private DriveContents file2Cont(DriveContents driveContents, File file) {
        if (file == null) {
            return null;
        }

        if (driveContents == null) {
            DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi.newDriveContents(mGAC).await();
            if (driveContentsResult.getStatus().isSuccess()) {
                driveContents = driveContentsResult.getDriveContents();
            } else {
                driveContents = null;
            }
        }
        if (driveContents != null) {
            try {
                OutputStream outputStream = driveContents.getOutputStream();
                if (outputStream != null) {
                    try {
                        InputStream inputStream = new FileInputStream(file);
                        byte[] buf = new byte[4096];
                        int c;
                        // Copies in 4096-byte chunks until read signals end of file; a 10000-byte
                        // file is written as 4096, 4096 and 1808 bytes.
                        while ((c = inputStream.read(buf, 0, buf.length)) > 0) {
                            outputStream.write(buf, 0, c);
                            outputStream.flush();
                        }
                    } finally {
                        // The output stream is closed even when reading fails; the exception then
                        // reaches the outer catch, which returns null.
                        outputStream.close();
                    }
                }
                return driveContents;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * onUploadStart is called before the background work and onUploadComplete after it, both on
     * the UI thread.
     */
    public interface Callback {
        void onUploadStart();

        void onUploadComplete(boolean success);

    }
}
