/*
 * Static helpers for a gallery app: permission and network checks, media-scanner clients, a
 * ViewPager page transformer, time and date formatting, MediaStore deletion, and two scans that
 * rebuild MainActivity's static image and video lists from MediaStore. Each scanner client
 * connects when it is built, scans one file, broadcasts a rescan of external storage, then posts
 * GetAllImagesScanne or GetAllVideosScanne to the main thread. Those two methods clear
 * MainActivity's shared lists and then refill them, so the lists stay empty until a scan finishes.
 */
package com.telsaren.gallery.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.model.AllImage;
import com.telsaren.gallery.model.GetAllImg;
import com.telsaren.gallery.model.ListAllImage;
import com.telsaren.gallery.model.Model_Image;
import com.telsaren.gallery.model.Model_Videos;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class Util {
    /**
     * Returns true unless a listed permission is not granted. Below Android M, or with a null
     * context or null array, no check is made and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first denied permission, so the order of the arguments doesn't
                // change the result.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Image scanner client: building it starts the connection, and the callbacks below then run in
     * the order connect, scan, complete.
     */
    public static class ScanFilesAll implements MediaScannerConnection.MediaScannerConnectionClient {
        Context context;
        private MediaScannerConnection mConn;
        private String mFilename;
        private String mMimetype;

        public ScanFilesAll(Context context, File file, String mimeType) {
            this.mFilename = file.getAbsolutePath();
            // The connection is created with this object as its client, so the scan starts only
            // when onMediaScannerConnected is called back.
            this.mConn = new MediaScannerConnection(context, this);
            this.context = context;
            this.mConn.connect();
        }

        public void onMediaScannerConnected() {
            // mFilename was set in the constructor before connect(), so it is ready when this
            // callback fires.
            this.mConn.scanFile(this.mFilename, this.mMimetype);
        }

        public void onScanCompleted(String path, Uri uri) {
            // Beyond the single file, asks for a rescan of the whole external storage root through
            // the broadcast action.
            this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse(new StringBuilder().append("file://").append(Environment.getExternalStorageDirectory()).toString())));
            // Completion may arrive off the main thread; posting to the main looper makes the
            // rebuild of MainActivity's image lists run there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Util.GetAllImagesScanne(context);
                }
            });
            // Disconnecting here ends the client's work, so each instance scans one file.
            this.mConn.disconnect();
        }
    }

    /**
     * Same connect, scan, complete sequence as ScanFilesAll, but completion rebuilds the video
     * list through GetAllVideosScanne.
     */
    public static class ScanFilesAllVideo implements MediaScannerConnection.MediaScannerConnectionClient {
        Context context;
        private MediaScannerConnection mConn;
        private String mFilename;
        private String mMimetype;

        public ScanFilesAllVideo(Context context, File file, String mimeType) {
            this.mFilename = file.getAbsolutePath();
            this.mConn = new MediaScannerConnection(context, this);
            this.context = context;
            this.mConn.connect();
        }

        public void onMediaScannerConnected() {
            this.mConn.scanFile(this.mFilename, this.mMimetype);
        }

        public void onScanCompleted(String path, Uri uri) {
            this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse(new StringBuilder().append("file://").append(Environment.getExternalStorageDirectory()).toString())));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Util.GetAllVideosScanne(context);
                }
            });
            this.mConn.disconnect();
        }
    }

    /**
     * Shrinks pages and pulls them toward the centre by their distance from the pager's centre,
     * ignoring the position argument ViewPager passes.
     */
    public static class CarouselEffectTransformer implements ViewPager.PageTransformer {
        /**
         * 250 dp in pixels: the translation applied when the scaled offset reaches 1.
         */
        private int maxTranslateOffsetX;
        private ViewPager viewPager;

        public CarouselEffectTransformer(Context context) {
            this.maxTranslateOffsetX = dp2px(context, 250.0f);
        }

        public void transformPage(View view, float f) {
            // The pager is taken from the first transformed page's parent and kept, so one
            // transformer serves one ViewPager.
            if (this.viewPager == null) {
                this.viewPager = (ViewPager) view.getParent();
            }
            // Pixel distance between the page's centre and the pager's visible centre: zero for
            // the current page, about one pager width for a neighbour.
            float left = (float) ((view.getLeft() - this.viewPager.getScrollX())
                    + (view.getMeasuredWidth() / 2)
                    - (this.viewPager.getMeasuredWidth() / 2));
            // Example: pager width 1000 px and a neighbour at offset 1000 give f = 0.38 and scale
            // 0.62; at density 2 the max offset is 500 px, so translationX = -190 px, pulling the
            // page toward the centre.
            f = (0.38f * left) / ((float) this.viewPager.getMeasuredWidth());
            left = 1.0f - Math.abs(f);
            // Scale reaches zero only beyond about 2.6 pager widths; such far pages keep their
            // previous scale and translation.
            if (left > 0.0f) {
                view.setScaleX(left);
                view.setScaleY(left);
                view.setTranslationX(((float) (-this.maxTranslateOffsetX)) * f);
            }
            // Elevation equals the scale, so the centred page (1.0) draws above its shrunken
            // neighbours.
            ViewCompat.setElevation(view, left);
        }

        private int dp2px(Context context, float dp) {
            // Adding 0.5 before the int cast rounds to nearest: 250 dp at density 2.75 is 687.5,
            // which becomes 688.
            return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
        }
    }

    /**
     * Digests the UTF-8 bytes of a fixed string with SHA-256 and returns only its first 16 bytes
     * as 32 lowercase hex characters, so the result is the same on every call.
     */
    public static String sha256() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("gallery".getBytes("UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                // Masking with 255 turns the signed byte into 0..255, so a byte of -1 prints as ff
                // rather than a sign-extended value.
                String hexString = Integer.toHexString(digest[i] & 255);
                // Pads single-digit values so each byte takes exactly two characters.
                if (hexString.length() == 1) {
                    stringBuilder.append('0');
                }
                stringBuilder.append(hexString);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            // Wraps the checked exceptions from getInstance and getBytes as unchecked ones.
            throw new RuntimeException(e);
        }
    }

    /**
     * Rebuilds three MainActivity lists from MediaStore: AllImages with one entry per image,
     * AllImagesList grouped by day label, and AryAll grouped by folder with favourite flags. Rows
     * come newest first, so within every group the paths stay newest first.
     */
    public static void GetAllImagesScanne(Context context) {
        // Clearing first means a repeated scan replaces the lists rather than appending to them.
        MainActivity.AryAll.clear();
        MainActivity.AllImagesList.clear();
        MainActivity.AllImages.clear();
        String dataColumn = "_data";
        String bucketColumn = "bucket_display_name";
        String dateColumn = "datetaken";
        ArrayList folders = new ArrayList();
        ArrayList favouritePaths = new ArrayList();
        try {
            // If reading favourites fails the list stays empty, so every image is then marked not
            // favourite.
            favouritePaths = new PrefFavourite().getPath(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{dataColumn, bucketColumn, "_display_name", dateColumn};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "datetaken DESC");
        int pathIndex = cursor.getColumnIndexOrThrow(dataColumn);
        int bucketIndex = cursor.getColumnIndexOrThrow(bucketColumn);
        int dateIndex = cursor.getColumnIndexOrThrow(dateColumn);
        Log.e("XXXXXXXXXXXXX----> ", "LLLLLLLLLLLLLLLLL-column_index_img_date--> " + dateIndex);
        // These flags and indices carry over between rows. Each search loop resets its flag on
        // every miss, and the lists are non-empty after the first row, so a stale match is not
        // reused.
        int dateFound = 0;
        int dateListIndex = 0;
        int folderFound = 0;
        int folderListIndex = 0;
        String dateTaken = null;
        // Group the images both by the day they were taken and by their folder
        while (cursor.moveToNext()) {
            String path = cursor.getString(pathIndex);
            // A file with no bucket name (one in the storage root) is put in an album named after
            // its folder.
            String bucket = cursor.getString(bucketIndex) != null ? cursor.getString(bucketIndex) : new File(path).getParentFile().getName();
            try {
                // The label drops the time, so all images from one calendar day in the device's
                // time zone share a key. English month names keep the label the same whatever the
                // device language.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                dateTaken = simpleDateFormat.format(new Date(Long.parseLong(cursor.getString(dateIndex))));
            } catch (Exception e) {
                e.printStackTrace();
                // No date taken (or none that reads as a number): the day the file was last
                // changed, not the previous row's day.
                dateTaken = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date(new File(path).lastModified()));
            }
            if (dateTaken != null) {
                AllImage allImage = new AllImage();
                allImage.setDateTakenImage(dateTaken);
                allImage.setListImage(path);
                MainActivity.AllImages.add(allImage);
                // Linear search for an existing day group with the same label.
                int index = 0;
                while (true) {
                    if (index >= MainActivity.AllImagesList.size()) {
                        break;
                    } else if (MainActivity.AllImagesList.get(index).getDateTakenImage().equals(dateTaken)) {
                        dateListIndex = index;
                        dateFound = 1;
                        break;
                    } else {
                        index++;
                        dateFound = 0;
                    }
                }
                if (dateFound != 0) {
                    try {
                        ArrayList datePaths = new ArrayList();
                        // Appends by copying the group's list into a new one and setting it back,
                        // rather than adding in place.
                        datePaths.addAll(MainActivity.AllImagesList.get(dateListIndex).getAllimage());
                        datePaths.add(path);
                        MainActivity.AllImagesList.get(dateListIndex).setAllimage(datePaths);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ArrayList datePaths = new ArrayList();
                    datePaths.add(path);
                    ListAllImage listAllImage = new ListAllImage();
                    listAllImage.setDateTakenImage(dateTaken);
                    listAllImage.setAllimage(datePaths);
                    // The first row of a day, which the sort order makes the newest, becomes the
                    // group's representative path.
                    listAllImage.setListAllImageDateWise(path);
                    MainActivity.AllImagesList.add(listAllImage);
                }
                // Same linear search on the local folder list, keyed by bucket name.
                for (int folderPosition = 0; folderPosition < folders.size(); folderPosition++) {
                    if (((Model_Image) folders.get(folderPosition)).getStr_folder().equals(bucket)) {
                        folderListIndex = folderPosition;
                        folderFound = 1;
                        break;
                    }
                    folderFound = 0;
                }
                if (folderFound != 0) {
                    ArrayList folderPaths = new ArrayList();
                    folderPaths.addAll(((Model_Image) folders.get(folderListIndex)).getAll_imgpath());
                    folderPaths.add(path);
                    ((Model_Image) folders.get(folderListIndex)).setAll_imgpath(folderPaths);
                } else {
                    ArrayList folderPaths = new ArrayList();
                    folderPaths.add(path);
                    Model_Image model_Image = new Model_Image();
                    model_Image.setStr_folder(bucket);
                    model_Image.setAll_imgpath(folderPaths);
                    folders.add(model_Image);
                }
            }
        }
        cursor.close();
        // Second pass: turns each folder's paths into GetAllImg entries with a favourite flag,
        // then adds the folder to AryAll.
        Iterator it = folders.iterator();
        while (it.hasNext()) {
            Model_Image folder = (Model_Image) it.next();
            new Model_Image().setStr_folder(folder.getStr_folder());
            ArrayList images = new ArrayList();
            Iterator pathIterator = folder.getAll_imgpath().iterator();
            while (pathIterator.hasNext()) {
                String imagePath = (String) pathIterator.next();
                int isFavourite = 0;
                // Each path is compared with every favourite by exact full-path string equality,
                // so cost grows with paths times favourites.
                if (favouritePaths != null && favouritePaths.size() != 0) {
                    Iterator favouriteIterator = favouritePaths.iterator();
                    while (favouriteIterator.hasNext()) {
                        if (((String) favouriteIterator.next()).equals(imagePath)) {
                            isFavourite = 1;
                            break;
                        }
                    }
                }
                GetAllImg getAllImg = new GetAllImg();
                if (isFavourite != 0) {
                    getAllImg.setStr_path(imagePath);
                    getAllImg.setFav(true);
                } else {
                    getAllImg.setStr_path(imagePath);
                    getAllImg.setFav(false);
                }
                images.add(getAllImg);
                // Set on every pass, so after the loop the folder holds the full list in path
                // order.
                folder.setTest_all_imgpath(images);
            }
            MainActivity.AryAll.add(folder);
        }
    }

    /**
     * Rebuilds MainActivity.ArrayListVideo with one Model_Videos per bucket, holding lists of
     * paths, thumb paths and durations in matching order, newest first.
     */
    public static void GetAllVideosScanne(Context context) {
        MainActivity.ArrayListVideo.clear();
        String dataColumn = "_data";
        String bucketColumn = "bucket_display_name";
        String idColumn = "_id";
        String durationColumn = "duration";
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // _data appears twice in the projection, and both index lookups resolve to a _data column,
        // so each thumb entry is the video file path itself.
        String[] projection = new String[]{dataColumn, bucketColumn, idColumn, dataColumn, durationColumn};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "datetaken DESC");
        int pathIndex = cursor.getColumnIndexOrThrow(dataColumn);
        int bucketIndex = cursor.getColumnIndexOrThrow(bucketColumn);
        cursor.getColumnIndexOrThrow(idColumn);
        int durationIndex = cursor.getColumnIndexOrThrow(durationColumn);
        int thumbIndex = cursor.getColumnIndexOrThrow(dataColumn);
        int folderListIndex = 0;
        int folderFound = 0;
        while (cursor.moveToNext()) {
            String path = cursor.getString(pathIndex);
            // As for images: a video with no bucket name goes to an album named after its folder.
            String bucket = cursor.getString(bucketIndex) != null ? cursor.getString(bucketIndex) : new File(path).getParentFile().getName();
            // Linear search over existing groups by bucket name; each miss resets folderFound, so
            // an earlier match is not reused.
            int index = 0;
            while (true) {
                if (index >= MainActivity.ArrayListVideo.size()) {
                    break;
                } else if (MainActivity.ArrayListVideo.get(index).getStr_foldername().equals(bucket)) {
                    folderListIndex = index;
                    folderFound = 1;
                    break;
                } else {
                    index++;
                    folderFound = 0;
                }
            }
            if (folderFound != 0) {
                // The three lists are copied and extended together, so index i in each refers to
                // the same video.
                ArrayList videoPaths = new ArrayList();
                ArrayList thumbPaths = new ArrayList();
                ArrayList durations = new ArrayList();
                videoPaths.addAll(MainActivity.ArrayListVideo.get(folderListIndex).getAll_videopath());
                videoPaths.add(path);
                thumbPaths.addAll(MainActivity.ArrayListVideo.get(folderListIndex).getAllVideoPathThumb());
                thumbPaths.add(cursor.getString(thumbIndex));
                durations.addAll(MainActivity.ArrayListVideo.get(folderListIndex).getVidDuration());
                // Durations are stored as the raw strings from the cursor; convertMillieToHMmSs
                // can format them once parsed to long.
                durations.add(cursor.getString(durationIndex));
                MainActivity.ArrayListVideo.get(folderListIndex).setAll_videopath(videoPaths);
                MainActivity.ArrayListVideo.get(folderListIndex).setAllVideoPathThumb(thumbPaths);
                MainActivity.ArrayListVideo.get(folderListIndex).setVidDuration(durations);
            } else {
                ArrayList videoPaths = new ArrayList();
                ArrayList thumbPaths = new ArrayList();
                ArrayList durations = new ArrayList();
                videoPaths.add(path);
                thumbPaths.add(cursor.getString(thumbIndex));
                durations.add(cursor.getString(durationIndex));
                Model_Videos model_Videos = new Model_Videos();
                model_Videos.setBoolean_selected(false);
                model_Videos.setAll_videopath(videoPaths);
                model_Videos.setAllVideoPathThumb(thumbPaths);
                model_Videos.setVidDuration(durations);
                // A new group's cover thumb comes from its first row, the newest video in that
                // bucket.
                model_Videos.setStr_thumb(cursor.getString(thumbIndex));
                model_Videos.setStr_foldername(bucket);
                MainActivity.ArrayListVideo.add(model_Videos);
            }
        }
        cursor.close();
        for (int i = 0; i < MainActivity.ArrayListVideo.size(); i++) {
            for (int j = 0; j < MainActivity.ArrayListVideo.get(i).getAll_videopath().size(); j++) {
            }
        }
    }

    /**
     * Formats a duration as MM:SS, or HH:MM:SS from one hour up. Example: 3,725,000 ms is 3725 s,
     * giving 5 s, 2 min, 1 h and "01:02:05"; 125,000 ms gives "02:05". Hours wrap at 24, so 25
     * hours prints as 01, and sub-second remainders are dropped.
     */
    public static String convertMillieToHMmSs(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = (totalSeconds / 3600) % 24;
        return hours > 0 ? String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}) : String.format("%02d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)});
    }

    /**
     * On M and later the active network counts only if the system has validated it; older versions
     * accept a network that is connected or still connecting. A null network info or null
     * capabilities gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Removes the MediaStore row for a file, trying the canonical path first and the absolute path
     * only if nothing was deleted and the two paths differ. The file on disk is not touched here.
     */
    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException unused) {
            // If canonicalisation fails, both paths are the absolute path, so the second delete is
            // skipped.
            canonicalPath = file.getAbsolutePath();
        }
        Uri contentUri = MediaStore.Files.getContentUri("external");
        if (contentResolver.delete(contentUri, "_data=?", new String[]{canonicalPath}) == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Broadcasts a media-scan request for the external storage root, the same broadcast the
     * scanner clients send after a scan.
     */
    public static void ScanningAllFile(Context context) {
        File file = new File(Environment.getExternalStorageDirectory().toString());
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * Formats a millisecond timestamp given as text, in 12-hour time with an AM/PM marker. A
     * non-numeric string throws NumberFormatException.
     */
    public static String convertDate(String millis) {
        return new SimpleDateFormat("dd MMMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(Long.parseLong(millis)));
    }

    /**
     * Gives yesterday's day in the same pattern as the image day labels, but formatted in the
     * device's default locale rather than English.
     */
    public static String getYesterdayDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        Calendar calendar = Calendar.getInstance();
        // Calendar subtracts the day and handles month and year rollover.
        calendar.add(Calendar.DATE, -1);
        return simpleDateFormat.format(calendar.getTime());
    }
}
