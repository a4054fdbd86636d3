/*
 * Keeps the last SDK version in its own preferences file and returns the prior value on each
 * update, with 0 meaning no earlier run.
 */
package in.ubee.models.util;

import android.content.Context;

import in.ubee.private_.PrefsEditor;

/**
 * Remembers which SDK version last ran in this app.
 */
public final class SdkVersionTracker {

    private static final String PREFS_NAME = "in.ubee.models.util.SdkVersionTracker";
    private static final String KEY_VERSION = "version";

    private SdkVersionTracker() {
    }

    /**
     * Stores the running version.
     *
     * @return the version stored before, 0 when none
     */
    public static int update(Context context, int version) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int previous = prefs.getInt(KEY_VERSION, 0);
        // Writes only when the version changed, passing the edit to PrefsEditor.save. For example,
        // stored 3 and running 4 writes 4 and returns 3.
        if (previous != version) {
            PrefsEditor.save(prefs.edit().putInt(KEY_VERSION, version));
        }
        return previous;
    }
}
