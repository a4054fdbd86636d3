package in.ubee.private_;

import android.content.Context;
import android.graphics.Bitmap;

import in.ubee.api.communication.Request;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapImage;
import in.ubee.models.Store;

import java.util.List;
import java.util.Locale;

/**
 * The maps API's requests (retails, their images, maps and stores).
 */
public final class RetailRequests {

    private RetailRequests() {
    }

    public static Request requestMapImage(Context context, String retailId, String mapId, boolean localDensity,
                                          ResultCallback<RetailMapImage> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public static Request requestMaps(Context context, String retailId, ResultCallback<List<RetailMap>> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public static Request requestRetailImage(Context context, String retailId, boolean localDensity,
                                             ResultCallback<Bitmap> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public static Request requestRetailImageThumbnail(Context context, String retailId, boolean localDensity,
                                                      ResultCallback<Bitmap> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public static Request requestRetails(Context context, ResultCallback<List<Retail>> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public static Request requestStores(Context context, String retailId, Locale locale,
                                        ResultCallback<List<Store>> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }
}
