/*
 * Stores geofencing settings in one private SharedPreferences file and also tracks, in a static
 * in-memory set, which listener names this process has registered. addListener and addListeners
 * both go through addNames, which updates the in-memory set and the stored set under one lock and
 * reports whether any name is new to the process. removeListener takes a name out of both under
 * the same lock. The sleep delay is read and written on its own, falling back to a default until
 * one is saved.
 */
package in.ubee.api.ads.geofencing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the geofencing settings: the names of the registered listeners and the time to wait
 * before the next set of geofences is fetched.
 */
final class GeofencePreferences {

    private static final String PREFS_NAME = "in.ubee.api.ads.geofencing.GeofenceConfig";
    private static final String KEY_LISTENERS = "in.ubee.api.geofencing.listeners";
    private static final String KEY_SLEEP = "in.ubee.api.geofencing.sleep";

    /** Used until the server has given a sleep time. */
    private static final long DEFAULT_SLEEP_MILLIS = 60000L;

    /**
     * The names registered since the process started. The stored names survive a restart, but the
     * geofences of a new process must still be fetched once its listeners are added.
     */
    private static final Set<String> registered = new HashSet<>();

    private GeofencePreferences() {
    }

    static long getSleepDelay(Context context) {
        return getPreferences(context).getLong(KEY_SLEEP, DEFAULT_SLEEP_MILLIS);
    }

    static void saveSleep(Context context, long sleep) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getSleepDelay already sees the new value.
        getPreferences(context).edit().putLong(KEY_SLEEP, sleep).apply();
    }

    /** @return true when the listener is new to this process. */
    static boolean addListener(Context context, GeofenceListener listener) {
        final Set<String> names = new HashSet<>();
        names.add(listener.getListenerName());
        return addNames(context, names);
    }

    /** @return true when one of the listeners is new to this process. */
    static boolean addListeners(Context context, List<GeofenceListener> listeners) {
        final Set<String> names = new HashSet<>();
        for (GeofenceListener listener : listeners) {
            names.add(listener.getListenerName());
        }
        return addNames(context, names);
    }

    static void removeListener(Context context, GeofenceListener listener) {
        // Locks the same set as addNames, so a removal cannot interleave with the
        // read-modify-write of the stored names.
        synchronized (registered) {
            registered.remove(listener.getListenerName());
            final Set<String> stored = getStoredNames(context);
            // Writes only when the stored set really held the name, so removing an unknown
            // listener costs no write.
            if (stored.remove(listener.getListenerName())) {
                getPreferences(context).edit().putStringSet(KEY_LISTENERS, stored).apply();
            }
        }
    }

    private static boolean addNames(Context context, Set<String> names) {
        synchronized (registered) {
            // addAll returns true if at least one name was absent: registering {a, b} when a is
            // already known still returns true because of b.
            final boolean newToProcess = registered.addAll(names);
            final Set<String> stored = getStoredNames(context);
            if (stored.addAll(names)) {
                getPreferences(context).edit().putStringSet(KEY_LISTENERS, stored).apply();
            }
            // A name new to the store is new to this process too: both lose it together.
            return newToProcess;
        }
    }

    /** A copy: the set handed out by SharedPreferences must not be changed. */
    private static Set<String> getStoredNames(Context context) {
        return new HashSet<>(getPreferences(context).getStringSet(KEY_LISTENERS, new HashSet<String>()));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
