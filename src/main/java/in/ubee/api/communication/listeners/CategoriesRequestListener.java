/*
 * A callback pair for a categories request: the list of categories on success, or the failure as a
 * UbeeAPIException.
 */
package in.ubee.api.communication.listeners;

import in.ubee.models.Category;
import in.ubee.api.exception.UbeeAPIException;

import java.util.List;

/**
 * Told on the UI thread how the request ended.
 */
public interface CategoriesRequestListener {

    void onRequestFinished(List<Category> result);

    void onRequestFailed(UbeeAPIException e);
}
