/*
 * Main-thread helpers that forward to UiThread: runOnUiThread runs inline on the main thread,
 * postOnUiThread always queues.
 */
package in.ubee.private_;

/**
 * Main-thread helpers of the web views.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        UiThread.execute(runnable);
    }

    public static void postOnUiThread(Runnable runnable) {
        UiThread.post(runnable);
    }
}
