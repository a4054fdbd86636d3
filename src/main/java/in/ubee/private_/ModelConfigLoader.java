package in.ubee.private_;

import android.content.Context;

/**
 * Loads the SDK's remote settings (ApiUrls' .conf files): the CONFIGURABLE_MODELS feature.
 */
public final class ModelConfigLoader {

    private ModelConfigLoader() {
    }

    public static void load(Context context, ResultCallback2<Void> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }
}
