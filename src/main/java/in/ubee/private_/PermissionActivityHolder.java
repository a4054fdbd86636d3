/*
 * Keeps two shared references: the application context, in a volatile static field readable from
 * any thread, and the activity that asked for a permission, held weakly under this class's lock.
 */
package in.ubee.private_;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the application context the SDK works with, and the activity that asked for a permission.
 */
public final class PermissionActivityHolder {

    private static volatile Context context;
    /**
     * Weak, so holding the activity here does not keep a finished activity alive; get returns null
     * once it has been collected.
     */
    private static WeakReference<Activity> activity = new WeakReference<Activity>(null);

    private PermissionActivityHolder() {
    }

    public static void setContext(Context value) {
        // A null argument leaves the stored context as it was. The application context is
        // preferred, and the given one is used only when it has none.
        if (value != null) {
            Context app = value.getApplicationContext();
            context = app != null ? app : value;
        }
    }

    public static void init(Context value) {
        setContext(value);
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized void set(Activity value) {
        activity = new WeakReference<Activity>(value);
    }

    public static synchronized Activity get() {
        return activity.get();
    }
}
