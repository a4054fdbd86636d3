/*
 * Holds a process-wide ads model, maps model and gateway config in static fields. The get methods
 * build a model lazily from the context, and the init methods replace it with one built from a key
 * and secret. The lookup methods prefer the ads model and fall back to the maps model when the ads
 * key is empty.
 */
package in.ubee.api;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.models.AdsModel;
import in.ubee.api.models.MapsModel;
import in.ubee.private_.AdsConfig;
import in.ubee.private_.Preconditions;

/**
 * Singleton Provider (Holder)
 */
public class SingletonProvider {

    private static volatile AdsModel primaryModel;

    private static volatile MapsModel secondaryModel;

    private static AdsConfig gatewayConfig;

    public static AdsModel getPrimaryModel(Context context) {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built model, and the second check under the lock stops two threads from both creating
        // one.
        if (primaryModel == null) {
            synchronized (SingletonProvider.class) {
                if (primaryModel == null) {
                    primaryModel = new AdsModel(context);
                }
            }
        }
        return primaryModel;
    }

    public static void setGatewayConfig(Context context, AdsConfig config) {
        synchronized (SingletonProvider.class) {
            gatewayConfig = config;
        }
    }

    public static void initPrimaryModel(Context context, String keyId, String adsSecret) {
        synchronized (SingletonProvider.class) {
            primaryModel = new AdsModel(context, keyId, adsSecret);
        }
    }

    public static MapsModel getSecondaryModel(Context context) {
        if (secondaryModel == null) {
            synchronized (SingletonProvider.class) {
                if (secondaryModel == null) {
                    secondaryModel = new MapsModel(context);
                }
            }
        }
        return secondaryModel;
    }

    public static void initSecondaryModel(Context context, String keyId, String mapsSecret) {
        synchronized (SingletonProvider.class) {
            secondaryModel = new MapsModel(context, keyId, mapsSecret);
        }
    }

    public static AdsConfig getGatewayConfig(Context context) {
        return gatewayConfig;
    }

    @Nullable
    public static String getAvailableKey(Context context) {
        String key = getPrimaryModel(context).getKey();
        if (Preconditions.isEmpty(key)) {
            key = getSecondaryModel(context).getKey();
        }
        return key;
    }

    public static AdsConfig getActiveConfig(Context context) {
        AdsConfig config = getPrimaryModel(context);
        // Falling back creates the maps model if it does not exist yet; the maps model is returned
        // even when its key is empty too.
        if (Preconditions.isEmpty(config.getKey())) {
            config = getSecondaryModel(context);
        }

        return config;
    }

    @Nullable
    public static String getConfigKey(Context context) {
        return getGatewayConfig(context) != null ? getGatewayConfig(context).getKey() : "";
    }
}
