/*
 * A callback pair for a retail data upload, which either succeeds with no result or fails with a
 * UbeeAPIException.
 */
package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Told on the UI thread how the retail data upload ended.
 */
public interface RetailDataUploadListener {

    void onRequestFinished();

    void onRequestFailed(UbeeAPIException e);
}
