/*
 * A callback pair for a stores request: the list of Store, or the failure as a UbeeAPIException.
 */
package in.ubee.api.communication.listeners;

import in.ubee.models.Store;
import in.ubee.api.exception.UbeeAPIException;

import java.util.List;

/**
 * Told on the UI thread how the request ended.
 */
public interface StoresRequestListener {

    void onRequestFinished(List<Store> result);

    void onRequestFailed(UbeeAPIException e);
}
