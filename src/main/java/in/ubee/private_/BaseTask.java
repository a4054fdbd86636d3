/*
 * Runs a subclass's execute on a shared pool and then onFinished on the same worker thread;
 * results reach the UI through post.
 */
package in.ubee.private_;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A task that runs once on a background thread, can be cancelled, and hands its results to the
 * main thread with post.
 */
public abstract class BaseTask {

    /**
     * Cached pool shared by every task. Idle threads are reused, and they are daemon threads so
     * they don't keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ubee-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Volatile so a cancel from the main thread is seen by the worker. cancel only sets this flag,
     * so execute must poll isCancelled to stop early.
     */
    private volatile boolean cancelled;

    public abstract void execute();

    /**
     * Called on the background thread once execute has returned.
     */
    protected void onFinished() {
    }

    public void start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // onFinished runs in finally, so it also runs when execute throws; the exception
                // still propagates out of the worker's run.
                try {
                    execute();
                } finally {
                    onFinished();
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void post(Runnable runnable) {
        UiThread.post(runnable);
    }
}
