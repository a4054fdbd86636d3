/*
 * A callback pair for a retail maps request: the list of RetailMap, or the failure as a
 * UbeeAPIException.
 */
package in.ubee.api.communication.listeners;

import in.ubee.models.RetailMap;
import in.ubee.api.exception.UbeeAPIException;

import java.util.List;

/**
 * Told on the UI thread how the request ended.
 */
public interface RetailMapsRequestListener {

    void onRequestFinished(List<RetailMap> result);

    void onRequestFailed(UbeeAPIException e);
}
