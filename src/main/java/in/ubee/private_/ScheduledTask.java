/*
 * Wraps work that UiThread.schedule posts with a delay: run checks a cancel flag before calling
 * execute, and cancel both sets that flag and removes the pending post.
 */
package in.ubee.private_;

/**
 * A task run later on the UI thread (UiThread.schedule) unless it is cancelled first.
 */
public abstract class ScheduledTask implements Runnable {

    /**
     * Volatile so a cancel from another thread is seen by run on the main thread; the flag also
     * stops a run that was already dequeued before the removal.
     */
    private volatile boolean cancelled = false;

    public abstract void execute();

    public void cancel() {
        cancelled = true;
        UiThread.cancel(this);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final void run() {
        if (!cancelled) {
            execute();
        }
    }
}
