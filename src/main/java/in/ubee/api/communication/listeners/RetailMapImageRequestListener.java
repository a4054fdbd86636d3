/*
 * A callback pair for a retail map image request: the RetailMapImage, or the failure as a
 * UbeeAPIException.
 */
package in.ubee.api.communication.listeners;

import in.ubee.models.RetailMapImage;
import in.ubee.api.exception.UbeeAPIException;

/**
 * Told on the UI thread how the request ended.
 */
public interface RetailMapImageRequestListener {

    void onRequestFinished(RetailMapImage result);

    void onRequestFailed(UbeeAPIException e);
}
