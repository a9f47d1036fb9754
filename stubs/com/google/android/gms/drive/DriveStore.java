package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Part of the Google Drive stand-in: keeps Drive's folders and files in a local folder, named by the system
 * property "gallery.drive.dir", else "drive" under the app's files dir. Each item is a file "<id>.properties"
 * (title, mimeType, parent, trashed) and, for a Drive file, its bytes in "<id>.data". The root folder's id is "root".
 */
final class DriveStore {
    static final String ROOT = "root";
    static final String FOLDER_MIME = "application/vnd.google-apps.folder";

    private DriveStore() {
    }

    static File dir(GoogleApiClient gac) {
        String setting = System.getProperty("gallery.drive.dir");
        File dir = setting != null ? new File(setting) : new File(gac.getContext().getFilesDir(), "drive");
        if (!new File(dir, ROOT + ".properties").exists()) {
            dir.mkdirs();
            Properties root = new Properties();
            root.setProperty("title", "My Drive");
            root.setProperty("mimeType", FOLDER_MIME);
            root.setProperty("parent", "");
            root.setProperty("trashed", "false");
            write(dir, ROOT, root);
        }
        return dir;
    }

    static Properties read(GoogleApiClient gac, String id) {
        Properties item = new Properties();
        try (InputStream in = new FileInputStream(new File(dir(gac), id + ".properties"))) {
            item.load(in);
            return item;
        } catch (IOException e) {
            return null;
        }
    }

    static boolean write(GoogleApiClient gac, String id, Properties item) {
        return write(dir(gac), id, item);
    }

    private static boolean write(File dir, String id, Properties item) {
        try (OutputStream out = new FileOutputStream(new File(dir, id + ".properties"))) {
            item.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static File data(GoogleApiClient gac, String id) {
        return new File(dir(gac), id + ".data");
    }

    static boolean writeData(GoogleApiClient gac, String id, byte[] bytes) {
        try (OutputStream out = new FileOutputStream(data(gac, id))) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds an item under the folder parent and returns its id, or null when parent is no folder or writing fails.
     * A folder is created with bytes null.
     */
    static String create(GoogleApiClient gac, String parent, MetadataChangeSet changeSet, String mimeType, byte[] bytes) {
        Properties parentItem = read(gac, parent);
        if (parentItem == null || !FOLDER_MIME.equals(parentItem.getProperty("mimeType"))) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        if (bytes != null && !writeData(gac, id, bytes)) {
            return null;
        }
        Properties item = new Properties();
        item.setProperty("title", "Untitled");
        item.setProperty("mimeType", mimeType);
        item.setProperty("parent", parent);
        item.setProperty("trashed", "false");
        change(item, changeSet);
        return write(gac, id, item) ? id : null;
    }

    static void change(Properties item, MetadataChangeSet changeSet) {
        if (changeSet.title != null) {
            item.setProperty("title", changeSet.title);
        }
        if (changeSet.mimeType != null) {
            item.setProperty("mimeType", changeSet.mimeType);
        }
    }

    static Metadata metadata(String id, Properties item) {
        return item == null ? null : new Metadata(item.getProperty("title"), new DriveId(id));
    }

    static Status status(boolean success) {
        return new Status(success ? 0 : 8);
    }
}
