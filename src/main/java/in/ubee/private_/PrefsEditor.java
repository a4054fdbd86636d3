/*
 * Writes a SharedPreferences edit with apply, which returns before the data reaches disk; apply
 * and save do the same thing.
 */
package in.ubee.private_;

import android.content.SharedPreferences;

/**
 * Writes a SharedPreferences edit.
 */
public final class PrefsEditor {

    private PrefsEditor() {
    }

    public static void save(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void apply(SharedPreferences.Editor editor) {
        save(editor);
    }
}
