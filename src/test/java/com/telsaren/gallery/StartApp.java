package com.telsaren.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telsaren.gallery.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app under Robolectric, its host here, and writes a picture of the screen:
 *   mvn -B test -Dtest=StartApp -Dphotos=FOLDER -Dpng=FILE.png
 * The folders of FOLDER (photos and videos) are copied into external storage as the device's albums.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException, InterruptedException {
        copy(new File(System.getProperty("photos")), AppHost.storage());
        MainActivity activity = AppHost.start();
        for (int i = 0; i < 20; i++) {
            // Glide loads the thumbnails on its own threads and hands them to the main looper.
            Thread.sleep(200);
            AppHost.idle();
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                target.setLastModified(file.lastModified());
            }
        }
    }
}
