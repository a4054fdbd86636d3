package in.ubee.private_;

/**
 * Queues work on the main thread.
 */
public final class UiThread {

    private UiThread() {
    }

    public static void post(Runnable runnable) {
        UiThread2.post(runnable);
    }
}
