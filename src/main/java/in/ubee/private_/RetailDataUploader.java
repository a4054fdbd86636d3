package in.ubee.private_;

import android.content.Context;
import android.location.Address;

import in.ubee.api.communication.listeners.RetailDataUploadListener;

/**
 * Uploads crowd data of a retail (ApiUrls.getCrowdFingerprints).
 */
public final class RetailDataUploader {

    private RetailDataUploader() {
    }

    public static void upload(Context context, String retailId, Address map, RetailDataUploadListener listener) {
        throw new UnsupportedOperationException("[ubee-http]");
    }
}
