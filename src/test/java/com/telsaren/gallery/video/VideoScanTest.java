/*
 * Checks how startup groups videos into MainActivity.ArrayListVideo: video files are made in
 * several folders and in .VideoFolder, along with a photo. After AppHost.start(), each
 * Model_Videos is read for its folder name, paths, thumbnail paths and durations.
 */
package com.telsaren.gallery.video;

import android.media.MediaMetadataRetriever;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.model.Model_Videos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;

import static com.telsaren.gallery.AppHost.DAY;
import static com.telsaren.gallery.AppHost.TODAY;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoScanTest {

    @Test
    public void videosAreGroupedByFolderNewestFirstWithParallelDurations() throws Exception {
        File a = AppHost.video("Movies", "a.mp4", TODAY - DAY);
        File b = AppHost.video("Movies", "b.mp4", TODAY - 3 * DAY);
        File c = AppHost.video("Clips", "c.mp4", TODAY);
        File d = AppHost.video("Trip/Clips", "d.mp4", TODAY - 2 * DAY);
        // Neither this video nor the jpg below may be listed; the folder count of 2 shows that
        // both are skipped.
        AppHost.video(".VideoFolder", "hidden.mp4", TODAY);
        AppHost.photo("Movies", "poster.jpg", 0x2222cc, TODAY);
        // Only b is given a duration, so every other video reports none.
        ShadowMediaMetadataRetriever.addMetadata(b.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

        AppHost.start();

        // Folders come in the order of their newest video and are told apart by name only (Clips and Trip/Clips are one).
        assertEquals(2, MainActivity.ArrayListVideo.size());
        // Clips is first because c is from today, while Movies' newest video, a, is a day old.
        Model_Videos clips = MainActivity.ArrayListVideo.get(0);
        Model_Videos movies = MainActivity.ArrayListVideo.get(1);
        assertEquals("Clips", clips.getStr_foldername());
        // Within a folder, paths run newest first: c (today) comes before d (two days ago).
        assertEquals(Arrays.asList(c.getAbsolutePath(), d.getAbsolutePath()), clips.getAll_videopath());
        assertEquals("Movies", movies.getStr_foldername());
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), movies.getAll_videopath());
        // The thumbnail list holds the same paths in the same order.
        assertEquals(movies.getAll_videopath(), movies.getAllVideoPathThumb());
        // Durations are kept as text of milliseconds, index by index; a video without one (the host's 0) reads "0".
        assertEquals(Arrays.asList("0", "65000"), movies.getVidDuration());
        assertEquals(Arrays.asList("0", "0"), clips.getVidDuration());
    }
}
