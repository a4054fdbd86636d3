/*
 * Receives the outcome of an asynchronous call; every method is an empty or forwarding default, so
 * callers override only what they need.
 */
package in.ubee.private_;

import in.ubee.resources.exception.UbeeException;

/**
 * The result of an asynchronous SDK call. The executor calls onSuccess or onFailure; callers
 * override those, or onResult and onError, which they lead to.
 */
public abstract class ResultCallback<T> {

    public void onSuccess(T result) {
        // An override of onSuccess that does not call super never reaches onResult; the same holds
        // for onFailure and onError.
        onResult(result);
    }

    public void onResult(T result) {
    }

    public void onFailure(UbeeException e) {
        onError(e);
    }

    public void onError(UbeeException e) {
    }
}
