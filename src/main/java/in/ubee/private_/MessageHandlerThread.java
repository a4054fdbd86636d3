package in.ubee.private_;

import android.os.HandlerThread;

/**
 * A thread with a message queue whose tasks run one after another; a task's error goes to the
 * given handler.
 */
public class MessageHandlerThread extends HandlerThread {

    public MessageHandlerThread(String name, Thread.UncaughtExceptionHandler handler) {
        super(name);
        setUncaughtExceptionHandler(handler);
    }

    public void post(Runnable task) {
        throw new UnsupportedOperationException("[ubee-location]");
    }
}
