/*
 * A callback pair for an image request: the decoded Bitmap, or the failure as a UbeeAPIException.
 */
package in.ubee.api.communication.listeners;

import android.graphics.Bitmap;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Told on the UI thread how the request ended.
 */
public interface ImageRequestListener {

    void onRequestFinished(Bitmap result);

    void onRequestFailed(UbeeAPIException e);
}
