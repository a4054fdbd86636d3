/*
 * Holds a cancel flag and a running flag, both volatile so that the requesting thread and the
 * caller see each other's writes. isRunning turns false on cancel, even before the package's
 * finish call ends the request.
 */
package in.ubee.private_;

/**
 * A request in flight, which its caller may cancel.
 */
public class HttpOperation {

    private volatile boolean canceled = false;
    private volatile boolean running = true;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isRunning() {
        return running && !canceled;
    }

    void finish() {
        running = false;
    }
}
