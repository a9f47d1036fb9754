package com.telsaren.gallery.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the device's media store (authority "media"): answers queries on .../images/media,
 * .../video/media and .../file (optionally ending in an _id) from the image and video files found under
 * external storage, skipping hidden names, folders holding .nomedia and the top-level Android folder.
 * A selection "column=?" is honoured, and so is a sort order "column [ASC|DESC]"; delete removes the matching
 * files. Not in the manifest: tests register it with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    private static final List<String> COLUMNS = Arrays.asList(
            "_id", "_data", "_display_name", "bucket_display_name", "datetaken", "date_modified", "duration");

    /**
     * Ids count up from 1 as paths are first seen and last only for this provider instance, unlike
     * the real store's persistent ids.
     */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> rows = rows(uri, selection, selectionArgs);
        if (sortOrder != null) {
            // Only one sort column with an optional ASC or DESC is understood here, where the real
            // provider accepts a full SQL ORDER BY clause.
            String[] order = sortOrder.trim().split("\\s+");
            final int column = column(order[0]);
            final boolean descending = order.length > 1 && order[1].equalsIgnoreCase("DESC");
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(Object[] a, Object[] b) {
                    int result = ((Comparable<Object>) a[column]).compareTo(b[column]);
                    return descending ? -result : result;
                }
            });
        }
        String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[column(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (Object[] row : rows(uri, selection, selectionArgs)) {
            if (new File((String) row[1]).delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ignores the values and gives null, where the real provider adds a row and returns its
        // Uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private List<Object[]> rows(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "";
        // The file table here lists only images and videos, while the real one covers every kind
        // of file.
        boolean images = table.equals("images") || table.equals("file");
        boolean videos = table.equals("video") || table.equals("file");
        String last = uri.getLastPathSegment();
        String id = last != null && last.matches("\\d+") ? last : null;
        // Only a single "column=?" test with its first argument is read; the real provider takes
        // any SQL WHERE clause.
        int selected = selection != null ? column(selection.substring(0, selection.indexOf('=')).trim()) : -1;

        List<File> files = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        walk(root, root, images, videos, files);
        List<Object[]> rows = new ArrayList<>();
        for (File file : files) {
            Object[] row = row(file);
            if ((id == null || id.equals(String.valueOf(row[0])))
                    && (selected < 0 || selectionArgs[0].equals(String.valueOf(row[selected])))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private void walk(File root, File dir, boolean images, boolean videos, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".") || (dir.equals(root) && child.getName().equals("Android"))) {
                continue;
            }
            if (child.isDirectory()) {
                walk(root, child, images, videos, found);
            } else if ((images && IMAGES.contains(extension(child))) || (videos && VIDEOS.contains(extension(child)))) {
                found.add(child);
            }
        }
    }

    private Object[] row(File file) {
        boolean video = VIDEOS.contains(extension(file));
        return new Object[]{
                id(file.getAbsolutePath()),
                file.getAbsolutePath(),
                file.getName(),
                file.getParentFile().getName(),
                file.lastModified(),
                file.lastModified() / 1000,
                video ? duration(file) : null
        };
    }

    private synchronized long id(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    private static int column(String name) {
        int index = COLUMNS.indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("no such column: " + name);
        }
        return index;
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
