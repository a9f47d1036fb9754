package com.telsaren.gallery.utility;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one file into the media store: connects on construction, scans once connected, disconnects when done.
 * An empty mime type is passed as null so the scanner works out the type from the path. The connection is bound
 * to the application context, since callers often finish or detach right after starting the scan.
 */
public class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

    private String mFilename;
    private String mMimetype;
    private MediaScannerConnection mConn;

    public MyMediaScannerConnectionClient(Context context, File file, String mimeType) {
        mFilename = file.getAbsolutePath();
        if (mimeType != null && mimeType.length() > 0) {
            mMimetype = mimeType;
        }
        mConn = new MediaScannerConnection(context.getApplicationContext(), this);
        mConn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConn.scanFile(mFilename, mMimetype);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mConn.disconnect();
    }
}
