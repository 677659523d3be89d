/*
 * Stand-in for the host (Android itself), on the test class path only: Robolectric 4.18.1's
 * WallpaperManager shadow names this SDK 36 class, which android-all 15 lacks, so the first use of
 * WallpaperManager fails without it. Nothing here calls it.
 */
package android.app.wallpaper;

/**
 * Has no members, unlike the Android class, which describes a wallpaper and is built through its
 * Builder.
 */
public final class WallpaperDescription {
}
