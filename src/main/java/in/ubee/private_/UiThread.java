/*
 * Runs work on the main thread through one Handler: post always queues, execute runs inline when
 * already on the main thread, and schedule and cancel manage delayed tasks; the other methods are
 * aliases.
 */
package in.ubee.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs work on the main thread.
 */
public final class UiThread {

    /**
     * getMainLooper works from any thread, so this Handler may be created when the class first
     * loads on a background thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UiThread() {
    }

    /**
     * Always queues, even on the main thread.
     */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void dispatch(Runnable runnable) {
        post(runnable);
    }

    /**
     * Runs at once when called on the main thread, else queues.
     */
    public static void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        execute(runnable);
    }

    public static void schedule(ScheduledTask task, long delay, TimeUnit unit) {
        // The delay is turned into milliseconds, so 2 with TimeUnit.SECONDS posts after 2000 ms.
        HANDLER.postDelayed(task, unit.toMillis(delay));
    }

    static void cancel(Runnable runnable) {
        // Removes only posts still pending; a runnable already running is not stopped.
        HANDLER.removeCallbacks(runnable);
    }
}
