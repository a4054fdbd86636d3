/*
 * A callback pair for a retails request: the list of Retail, or the failure as a UbeeAPIException.
 */
package in.ubee.api.communication.listeners;

import in.ubee.models.Retail;
import in.ubee.api.exception.UbeeAPIException;

import java.util.List;

/**
 * Told on the UI thread how the request ended.
 */
public interface RetailsRequestListener {

    void onRequestFinished(List<Retail> result);

    void onRequestFailed(UbeeAPIException e);
}
