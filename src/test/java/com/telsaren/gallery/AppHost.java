package com.telsaren.gallery;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.stubs.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests: the device's media files, its media store and the granted storage permissions,
 * then MainActivity started as the launcher starts it.
 */
public final class AppHost {

    public static final long DAY = 24L * 60 * 60 * 1000;
    public static final long TODAY = 1780000000000L;

    private AppHost() {
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** The app's own files, where the vault keeps its plain copies (.ENCFOLDER, .VideoFolder). */
    public static File appFiles() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** A real JPEG of one colour in external storage, taken (last modified) at the given time. */
    public static File photo(String folder, String name, int rgb, long taken) throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(storage(), folder + "/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        file.setLastModified(taken);
        return file;
    }

    /** A video file in external storage (its bytes are not played under the host). */
    public static File video(String folder, String name, long taken) throws IOException {
        File file = new File(storage(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("video " + name).getBytes("UTF-8"));
        }
        file.setLastModified(taken);
        return file;
    }

    /** Starts MainActivity; the app's AsyncTasks then run their background part at once, in order. */
    public static MainActivity start() {
        forgetFileProviderRoots();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * FileProvider keeps the roots it has read in a static cache, but each test has its own storage folders:
     * without this, a test that shares after another one has shared finds no root for its files.
     */
    public static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the device online: Util.isOnline asks for a validated active network. */
    public static void online() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
    }

    /** Picks an item of the popup menu now showing, as a tap on its row does. */
    public static void popupItem(int id) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = findList(window.getContentView());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((MenuItem) rows.getAdapter().getItem(i)).getItemId() == id) {
                rows.performItemClick(null, i, id);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
