/*
 * A single callback with a download's outcome; its values are boxed, so each may be null.
 */
package com.velneza.sdk.view;

/**
 * Told when a background download ends.
 */
public interface TaskDelegate {
    void taskCompletionResult(Boolean result, Integer hashCode, String localUri);
}
