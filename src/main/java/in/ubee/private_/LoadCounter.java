/*
 * The count is changed under the object's lock, but onFinished runs outside it.
 */
package in.ubee.private_;

/**
 * Counts loads down and calls onFinished once, when the count reaches zero (at once for a
 * count of zero).
 */
public abstract class LoadCounter {

    private int count;

    protected abstract void onFinished();

    public void setCount(int count) {
        synchronized (this) {
            this.count = count;
        }
        if (count <= 0) {
            onFinished();
        }
    }

    public void countDown() {
        boolean finished;
        synchronized (this) {
            // Example: after setCount(2), the second countDown turns 1 into 0 and finishes; a
            // third finds 0 and does nothing. A later setCount starts a new round.
            finished = count > 0 && --count == 0;
        }
        if (finished) {
            onFinished();
        }
    }
}
