/*
 * Runs queued tasks one at a time on its own looper thread, sends any uncaught error to the
 * handler passed to the constructor, and creates its posting Handler the first time a task is
 * posted.
 */
package in.ubee.private_;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread with a message queue whose tasks run one after another; a task's error goes to the
 * given handler.
 */
public class MessageHandlerThread extends HandlerThread {

    private Handler handler;

    public MessageHandlerThread(String name, Thread.UncaughtExceptionHandler handler) {
        super(name);
        setUncaughtExceptionHandler(handler);
    }

    /** Queues the task on this thread; call after {@link #start()}. */
    public synchronized void post(Runnable task) {
        // The Handler is created lazily because the looper only exists after the thread has
        // started; the method is synchronized so two threads posting at once share one Handler.
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }
}
