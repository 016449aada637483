/*
 * Process-wide holder: onCreate stores the application context in a static field that every other
 * static method reads, so setting lookups and refresh checks work only after the application has
 * been created. Settings are boolean and integer resources found by name at run time. A bitmap
 * cache is shared across screens, and a timestamp on the elapsed-time clock decides when
 * restaurant data is loaded again.
 */
package com.garrero.amandinepatisseriecafe.controller;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.LruCache;

import java.util.Locale;

/** Holds the application context, the image cache and the settings of res/values/settings.xml. */
public class GarreRoApplication extends Application {

    private static Context context;
    private static long lastRefresh;
    /**
     * Entries are weighed by their byte count against one eighth of the VM's maximum heap, e.g. 32
     * MB of a 256 MB heap; the least recently used entries are dropped first.
     */
    private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static LruCache<String, Bitmap> getImageCache() {
        return imageCache;
    }

    public static boolean blurBackground() {
        return checkSetting("blur_background");
    }

    /** The boolean setting of that name. */
    public static boolean checkSetting(String name) {
        return context.getResources().getBoolean(setting(name, "bool"));
    }

    public static void resetRefreshTime() {
        lastRefresh = SystemClock.elapsedRealtime();
    }

    /** True when the restaurant data was never loaded or is older than the refresh_minutes setting (elapsed-time clock). */
    public static boolean needsRefresh() {
        long minutes = context.getResources().getInteger(setting("refresh_minutes", "integer"));
        // Zero means resetRefreshTime was never called. With refresh_minutes of 5, data is stale
        // once more than 300000 ms have passed; the elapsed clock is not moved by changes to the
        // wall clock.
        return lastRefresh == 0 || SystemClock.elapsedRealtime() - lastRefresh > minutes * 60000L;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    private static int setting(String name, String type) {
        // An unknown name yields 0, and looking up resource 0 in checkSetting or needsRefresh then
        // throws.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
