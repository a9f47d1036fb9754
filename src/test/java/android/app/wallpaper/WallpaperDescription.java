package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which android-all 15 lacks, so that no
 * wallpaper can be set under the host without it. Empty: the shadow only needs the type to load.
 */
public final class WallpaperDescription {
}
