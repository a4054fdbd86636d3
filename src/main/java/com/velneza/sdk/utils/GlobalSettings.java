/*
 * Reads developer overrides from the app's default shared preferences, such as cache size, retry
 * count, debug mode and forced country or OS values. One instance, created by with(), holds the
 * application context, and getInstance() throws until with() has run. Every getter reads its
 * preference afresh on each call, so a change made elsewhere shows up on the next call.
 */
package com.velneza.sdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

public class GlobalSettings {
    private static GlobalSettings mInstance;
    private final Context mApplicationContext;

    private GlobalSettings(Context applicationContext) {
        // Storing the application context means an activity passed in is not held on to by this
        // long-lived singleton.
        mApplicationContext = applicationContext.getApplicationContext();
    }

    public static GlobalSettings getInstance() {
        if (mInstance == null) {
            throw new NullPointerException("Global settings not initialized using GlobalSettings.with");
        }

        return mInstance;
    }

    public static void with(Context applicationContext) {
        mInstance = new GlobalSettings(applicationContext);
    }

    @NonNull
    public Integer cachedVideoFiles() {
        // This value is stored as a string and parsed here: "5" gives 5, while a missing key or
        // text like "abc" gives the default 3.
        String videoCacheFiles = PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getString("video_cache_files_count", null);

        Integer ret;

        try {
            ret = videoCacheFiles != null ? Integer.valueOf(videoCacheFiles) : 3;
        } catch (NumberFormatException e) {
            ret = 3;
        }

        return ret;
    }

    @NonNull
    public String forcedCountryCodes() {
        return PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getString("country_codes", "");
    }

    @NonNull
    public String forcedOsVersion() {
        return PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getString("forced_os_version", "");
    }

    public Boolean isDebug() {
        return PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getBoolean("debug_mode", false);
    }

    @NonNull
    public Boolean isPrefetchingDisabled() {
        return PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getBoolean("disable_prefetching", false);
    }

    @NonNull
    public Boolean useLocalMraidBridge() {
        return PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getBoolean("local_bridge", false);
    }

    @NonNull
    public Integer videoDownloadRetries() {
        // Unlike the file count, this value is stored as an int; it defaults to 3 when unset.
        return PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getInt("video_download_retries", 3);
    }
}
