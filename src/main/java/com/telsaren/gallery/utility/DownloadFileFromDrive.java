/*
 * Copies every non-trashed file in one Drive folder into a local Download folder as a re-encoded
 * image, on a background thread, and tells a Callback whether all of them were saved. Each file is
 * opened read-only, and its stream goes to saveBitmapTempfile, which decodes it and writes it
 * under its title. onStart fires before the work and onSuccess after it, both on the UI thread.
 */
package com.telsaren.gallery.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadFileFromDrive extends AsyncTask<Void, Void, Boolean> {

    private final GoogleApiClient mGAC;
    private final Context context;
    private final DriveId driveId;
    private final Callback mCallback;

    public interface Callback {
        void onStart();

        void onSuccess(boolean isSuccess);
    }

    public DownloadFileFromDrive(Context context, GoogleApiClient mGAC, DriveId driveId, Callback callback) {
        this.mGAC = mGAC;
        this.context = context;
        this.driveId = driveId;
        this.mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCallback.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // True when every file was saved into the cache.
        boolean isSuccess = true;
        try {

            Query query = new Query.Builder()
                    .addFilter(Filters.and(Filters.in(SearchableField.PARENTS, driveId),
                            Filters.eq(SearchableField.TRASHED, false)))
                    .build();

            DriveApi.MetadataBufferResult mdResultSet = Drive.DriveApi.query(mGAC, query).await();
            MetadataBuffer mdBuffer = mdResultSet.getMetadataBuffer();

            // If a file's metadata read fails or its save returns null, the result turns false,
            // but later files are still copied. An empty folder leaves the result true.
            for (Metadata md : mdBuffer) {
                DriveFile df = md.getDriveId().asDriveFile();
                DriveResource.MetadataResult res = df.getMetadata(mGAC).await();
                if (res.getStatus().isSuccess()) {
                    DriveApi.DriveContentsResult contentsRes = df.open(mGAC, DriveFile.MODE_READ_ONLY, null).await();
                    DriveContents driveContents = contentsRes.getDriveContents();
                    String savedPath = saveBitmapTempfile(driveContents.getInputStream(), md.getTitle());
                    Log.e("---------", "*************8****> " + savedPath);
                    isSuccess = isSuccess && savedPath != null;
                } else {
                    isSuccess = false;
                }
            }

        } catch (Exception e) {
            Log.e("error", e.getMessage());
            e.printStackTrace();
            // Any exception, including one from the query, marks the whole run as failed.
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Picks the app's external files directory and falls back to the internal one when external
     * storage is not available.
     */
    public static File getCacheDir(final Context context) {
        File returnFile;
        if (context.getExternalFilesDir(null) == null) {
            returnFile = context.getFilesDir();
        } else {
            returnFile = context.getExternalFilesDir(null);
        }

        return returnFile;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mCallback.onSuccess(aBoolean);
    }

    /**
     * Returns the saved path, the path of a file that is already there, or null on failure. The
     * path is built from the Drive title, so a title that resolves outside Download, such as
     * ../x.jpg, is refused before anything is written.
     */
    private String saveBitmapTempfile(InputStream inputStream, String fileName) {
        File dir = null;
        String newPath = null;
        try {
            dir = getCacheDir(context);
            String cacheFolderPath = dir.getAbsolutePath().toString() + "/Download/";
            newPath = cacheFolderPath + fileName;
            String downloadDirPath = new File(cacheFolderPath).getCanonicalPath() + File.separator;
            // Because the prefix ends with a separator, a sibling folder such as Download2 also
            // fails the test.
            if (!new File(newPath).getCanonicalPath().startsWith(downloadDirPath)) {
                return null;
            }
            new File(newPath).getParentFile().mkdirs();

            File savedFile = new File(newPath);
            // An existing file of that name is reused without reading the stream, so a title
            // downloaded earlier is not re-encoded.
            if (savedFile.exists()){
                return newPath;
            }

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            File newFile = new File(newPath);
            //noinspection ResultOfMethodCallIgnored
            newFile.getParentFile().mkdirs();

            FileOutputStream out = new FileOutputStream(newPath);

            // The format follows the title's last extension, case-insensitively: Photo.PNG is
            // written as PNG, and anything else, such as .jpg or .webp, as JPEG at quality 100.
            String imgExtension = fileName.substring(fileName.lastIndexOf("."));
            if (imgExtension.toLowerCase().equals(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            out.flush();
            out.close();
            return newPath;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when saving failed.
        return null;
    }
}
