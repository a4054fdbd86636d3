package in.ubee.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.support.annotation.NonNull;

import in.ubee.api.ads.core.AdServiceRequests;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.communication.Request;
import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.location.LocationController;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.Ad;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapImage;
import in.ubee.models.Store;
import in.ubee.private_.DebugConfig;
import in.ubee.private_.DebugMode;
import in.ubee.private_.DefaultLocationSource;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.LocationUpdates;
import in.ubee.private_.LogConfig;
import in.ubee.private_.MapsLocationSource;
import in.ubee.private_.PermissionActivityHolder;
import in.ubee.private_.PermissionRequester;
import in.ubee.private_.RetailDataUploader;
import in.ubee.private_.RetailRequests;
import in.ubee.private_.ResultCallback;
import in.ubee.private_.UiThread;
import in.ubee.resources.exception.UbeeException;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * Main class for Ubee API integration
 *
 * Global SDK state and the features the SDK can run.
 */
public final class Ubee {
    private static boolean logEnabled = true;
    /**
     * Created eagerly when the class loads, so isEnabled never sees a null instance.
     */
    private static Ubee instance = new Ubee();

    /**
     * Only static entry points, besides the one instance that isEnabled reads.
     */
    private Ubee() {}

    /**
     * Initializes the SDK
     *
     * @param applicationContext the context; its application context is used
     * @param options the options for the Ubee-instance
     *
     * @see UbeeOptions#getInstance(Context)
     */
    public static void init(@NonNull Context applicationContext, UbeeOptions options) {
        // Callers may pass an Activity, but only its application context is handed to the
        // initializer.
        UbeeInitializer.initialize(applicationContext.getApplicationContext(), options, Feature.SDK);
    }

    /**
     * @return true if notification ads are enabled, else false
     */
    public static boolean isNotificationAdEnabled(Context context) {
        return NotificationAdManager.isEnabled(context);
    }

    /**
     * Removes the location updates of the given listener
     */
    public static void removeMapsLocationUpdates(Context context, LocationListener listener) {
        LocationUpdates.removeUpdates(context, listener);
    }

    /**
     * Requests the available ads-categories
     *
     * @param context            the Android application context
     * @param locale             the locale of the device
     * @param listener           the listener will be notified if request succeed or fails
     */
    public static void requestAdsCategories(Context context, Locale locale, final CategoriesRequestListener listener) {
        // The fetch may call back on any thread. Both paths repost to the UI thread, so the
        // listener always runs there and may touch views. The same pattern is used by every
        // request method below.
        AdServiceRequests.fetchCategories(context, locale, new ResultCallback<List<Category>>() {
            @Override
            public void onSuccess(final List<Category> categories) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(categories);
                    }
                });
            }

            @Override
            public void onError(final UbeeException e) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Internal UbeeExceptions are converted to the public exception type
                        // before they reach the listener. Every request method below applies the
                        // same conversion.
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Requests the location permission
     */
    private static void requestCoarseLocationPermission(Activity activity) {
        // The callback does not capture this activity. It reads the activity back from
        // PermissionActivityHolder, so the grant is recorded against whatever activity is held
        // when the result arrives.
        PermissionActivityHolder.set(activity);
        PermissionRequester.request(activity, "android.permission-group.LOCATION", new PermissionRequester.PermissionCallback() {

            @Override
            public void onResult(boolean finished, boolean granted) {
                // Only a finished, granted result is recorded. A denial or an interrupted request
                // changes nothing, so a grant recorded earlier is never cleared here.
                if (finished && granted) {
                    LocationController.setPermissionGranted(PermissionActivityHolder.get(), true);
                }
            }
        });
    }

    /**
     * Requests a single location update
     *
     * @param context  the Android application context
     * @param callback the callback will be executed if the location was found
     */
    public static void requestLocation(Context context, LocationListener callback) {
        // Uses the same single-update path as requestMapsLocation, but with the default location
        // source.
        LocationUpdates.requestSingleUpdate(context, callback, new DefaultLocationSource());
    }

    /**
     * Requests the location permission
     */
    private static void requestLocationPermission(Activity activity) {
        PermissionActivityHolder.set(activity);
        // Asks for the whole location permission group, the same request as
        // requestCoarseLocationPermission.
        PermissionRequester.request(activity, "android.permission-group.LOCATION", new PermissionRequester.PermissionCallback() {

            @Override
            public void onResult(boolean finished, boolean granted) {
                if (finished && granted) {
                    // As above, only a finished and granted result records the permission, against
                    // the activity held at callback time.
                    LocationController.setPermissionGranted(PermissionActivityHolder.get(), true);
                }
            }
        });
    }

    /**
     * Requests a map image for a retail map
     *
     * @param context   the Android context
     * @param retailId  the retailId
     * @param mapId     the mapId
     * @param listener  checks if the request failed or succeed
     * @return          the {@link in.ubee.api.communication.Request}
     */
    public static Request requestMapImage(Context context, String retailId, String mapId,
                                          final RetailMapImageRequestListener listener) {
        // Shorthand for the overload below, with localDensity set to true.
        return requestMapImage(context, retailId, mapId, true, listener);
    }

    public static Request requestMapImage(Context context, String retailId, String mapId, boolean localDensity,
                                          final RetailMapImageRequestListener listener) {
        // localDensity is passed to RetailRequests unchanged. The returned Request is the one that
        // call produces.
        return RetailRequests.requestMapImage(context, retailId, mapId, localDensity, new ResultCallback<RetailMapImage>() {
            @Override
            public void onSuccess(final RetailMapImage image) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(image);
                    }
                });
            }

            @Override
            public void onError(final UbeeException e) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Requests the available maps of a given retail
     *
     * @param context   the Android context
     * @param retailId  the retailId
     * @param listener  checks if we fail or succeed
     * @return          the {@link in.ubee.api.communication.Request}
     */
    public static Request requestMaps(Context context, String retailId, final RetailMapsRequestListener listener) throws UbeeAPIException {
        return RetailRequests.requestMaps(context, retailId, new ResultCallback<List<RetailMap>>() {
            @Override
            public void onError(final UbeeException e) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }

            @Override
            public void onSuccess(final List<RetailMap> maps) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(maps);
                    }
                });
            }
        });
    }

    /**
     * Requests a single location update for maps.
     *
     * @param context  the Android application context
     * @param callback the callback will be executed if the location was found
     */
    public static void requestMapsLocation(Context context, LocationListener callback) {
        // Requests one fix from the maps location source. requestMapsLocationUpdates uses the same
        // source for continuous updates.
        LocationUpdates.requestSingleUpdate(context, callback, new MapsLocationSource());
    }

    /**
     * Requests location updates for maps
     *
     * @param context  the Android application context
     * @param callback the callback will be executed if the location was found
     */
    public static void requestMapsLocationUpdates(Context context, LocationListener callback) {
        // The updates continue until removeMapsLocationUpdates is called with the same listener.
        LocationUpdates.requestUpdates(context, callback, new MapsLocationSource());
    }

    /**
     * Requests a specific number of the nearest retails.
     *
     * @param context   the Android application context
     * @param offer     the current offer
     * @param latitude  the device latitude
     * @param longitude the device longitude
     * @param size      the maximum number of retails
     * @param listener  the request listener. This will be used to inform depending on request
     *                  success
     */
    public static void requestNearestRetailsByOffer(Context context, Ad offer, double latitude, double longitude,
                                                    int size, final RetailsRequestListener listener) {
        // latitude, longitude and size are passed on without any range check here.
        AdServiceRequests.findNearestRetails(context, offer, latitude, longitude, size, new ResultCallback<List<Retail>>() {
            @Override
            public void onError(final UbeeException e) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }

            @Override
            public void onSuccess(final List<Retail> retails) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(retails);
                    }
                });
            }
        });
    }

    /**
     * Requests the image of a retail.
     *
     * @param context   the Android application context
     * @param retailId  the given id of the retail
     * @param listener  the listener be called if the image was found
     */
    public static Request requestRetailImage(Context context, String retailId, final ImageRequestListener listener) {
        // Shorthand for the overload below, with localDensity set to true.
        return requestRetailImage(context, retailId, true, listener);
    }

    public static Request requestRetailImage(Context context, String retailId, boolean localDensity,
                                             final ImageRequestListener listener) {
        return RetailRequests.requestRetailImage(context, retailId, localDensity, new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(bitmap);
                    }
                });
            }

            @Override
            public void onError(final UbeeException e) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Requests the thumbnail image of a retail.
     *
     * @param context   the Android application context
     * @param retailId  the given id of the retail
     * @param listener  the listener be called if the image was found
     */
    public static Request requestRetailImageThumbNail(Context context, String retailId, final ImageRequestListener listener) {
        // Delegates, with localDensity set to true, to the overload whose name is spelled
        // requestRetailImageThumbnail.
        return requestRetailImageThumbnail(context, retailId, true, listener);
    }

    public static Request requestRetailImageThumbnail(Context context, String retailId, boolean localDensity,
                                                      final ImageRequestListener listener) {
        return RetailRequests.requestRetailImageThumbnail(context, retailId, localDensity, new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(bitmap);
                    }
                });
            }

            @Override
            public void onError(final UbeeException e) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Requests the available retails
     *
     * @param context the Android application context
     * @param listener the listener will be notified if request succeed or fails
     */
    public static void requestRetails(Context context, final RetailsRequestListener listener) {
        // Returns nothing, so unlike requestStores, the caller gets no Request handle for this
        // call.
        RetailRequests.requestRetails(context, new ResultCallback<List<Retail>>() {
            @Override
            public void onError(final UbeeException e) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });

            }

            @Override
            public void onSuccess(final List<Retail> retails) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(retails);
                    }
                });
            }
        });
    }

    /**
     * Requests the stores of a given retailId
     *
     * @param context    the Android application context
     * @param retailId   the retailId
     * @param locale     the locale of the device
     * @param listener   the listener will be notified if request succeed or fails
     */
    public static Request requestStores(Context context, String retailId, Locale locale, final StoresRequestListener listener) {
        return RetailRequests.requestStores(context, retailId, locale, new ResultCallback<List<Store>>() {
            @Override
            public void onError(final UbeeException e) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }

            @Override
            public void onSuccess(final List<Store> stores) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(stores);
                    }
                });
            }
        });
    }

    /**
     * Sets the ability of displaying ads on notifications in the status bar
     *
     * @param activity the Android Activity
     * @param enable   true to enable ads on notifications, false otherwise
     */
    public static void setNotificationAdEnabled(Activity activity, boolean enable) {
        // When the argument's static type is Activity, Java picks this overload over the
        // deprecated Context one.
        NotificationAdManager.setEnabled(activity, enable);
    }


    /**
     * Sets the ability of displaying ads on notifications in the status bar
     *
     * @param context the Android application context
     * @param enable  true to enable ads on notifications, false otherwise
     */
    @Deprecated
    public static void setNotificationAdEnabled(Context context, boolean enable) {
        // Reaches the same setEnabled entry point as the Activity overload, but with a plain
        // Context.
        NotificationAdManager.setEnabled(context, enable);
    }

    /**
     * Configures the notification-ad
     *
     * @param context the Android application context
     * @param request the request
     */
    public static void setNotificationAdRequest(Context context, NotificationAdRequest request) {
        NotificationAdManager.configure(context, request);
    }

    /**
     * Uploads retail data; errors are mapped and not rethrown.
     */
    public static void uploadRetailData(Context context, String retailId, Address address,
                                        final RetailDataUploadListener listener) {
        try {
            // Any Throwable from the upload, including Errors, stops here. The caller sees no
            // exception; the listener is told of it on the UI thread.
            RetailDataUploader.upload(context, retailId, address, listener);
        } catch (final Throwable e) {
            if (listener != null) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        }
    }

    /**
     * Sets whether the SDK writes log messages. Defaults to {@code true}.
     *
     * @param logEnabled whether logging is enabled
     */
    public static void setLogEnabled(boolean logEnabled) {
        Ubee.logEnabled = logEnabled;
    }

    public static boolean isEnabled() {
        // The instance is always a plain Ubee, whose isSupported returns true, so this returns
        // true.
        return instance.isSupported();
    }

    public static boolean isSupportedDevice(Context context) {
        return EmptyCheck.isConfigured(SingletonProvider.getPrimaryModel(context));
    }

    public static boolean isDevelopment(Context androidContext) {
        return UbeeOptions.getInstance(androidContext)
            .isDevelopmentEnvironment();
    }


    public static boolean getLogEnabled() {
        return logEnabled;
    }


    public boolean isSupported() {
        return true;
    }

    public static enum Feature {
        SDK,
        ADS,
        LOCATION,
        ADS_ANALYTICS,
        ERROR_UPLOAD,
        CONFIGURABLE_MODELS,
        GEOFENCING,
        USER_DATA,
        CROWDSOURCING;

        /**
         * Enum constants exist once per class loader, so these flags are process-wide state shared
         * by every caller.
         */
        private AtomicBoolean handled = new AtomicBoolean(false);
        private boolean enabled = true;
        public boolean isActive() {
            // Disabling SDK makes every feature inactive, whatever that feature's own flag says.
            return enabled && SDK.enabled && EmptyCheck.isSdkVersionSupported();
        }

        /**
         * Disables this feature if both it and the SDK are still enabled.
         * @return whether the feature has been disabled by this call
         */
        public boolean tryConsume() {
            // Only the first call while enabled returns true. Nothing in this enum sets enabled
            // back to true, so a consumed or disabled feature stays off.
            if (enabled && SDK.enabled) {
                enabled = false;
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * Separate from enabled: this records that the initializer has started the feature, so it
         * is not started twice.
         */
        public void markHandled() {
            handled.set(true);
        }

        public boolean isHandled() {
            return handled.get();
        }

        public void disable() {
            enabled = false;
        }

        @Override
        public String toString() {
            // Display labels differ from name(), so these strings cannot be passed to valueOf.
            String retVal = null;
            switch(this) {
                case SDK:
                    retVal = "Sdk";
                    break;
                case ADS:
                    retVal = "Ads";
                    break;
                case LOCATION:
                    retVal = "Location";
                    break;
                case ADS_ANALYTICS:
                    retVal = "Ads Analytics";
                    break;
                case ERROR_UPLOAD:
                    retVal = "Error Upload";
                    break;
                case CONFIGURABLE_MODELS:
                    retVal = "www.site.example";
                    break;
                case GEOFENCING:
                    retVal = "Geofencing";
                    break;
                case USER_DATA:
                    retVal = "UserData";
                    break;
                case CROWDSOURCING:
                    retVal = "Crowdsourcing";
                    break;
            }
            return retVal;
        }
    }

    static {
        // Runs once when the class loads. With the selector fixed at 3, request, response and
        // error logging and debug mode are switched off.
        switch(3) {
            case 3:
                DebugConfig.setLogRequests(false);
                DebugConfig.setLogResponses(false);
                DebugConfig.setLogErrors(false);
                DebugMode.setEnabled(false);
                break;
            case 4:
                DebugConfig.setLogRequests(true);
                DebugConfig.setLogResponses(true);
                DebugConfig.setLogErrors(true);
                DebugMode.setEnabled(true);
                break;
            default:
                LogConfig.uploadLevel = 2;
                LogConfig.consoleLevel = 2;
                DebugConfig.setLogRequests(true);
                DebugConfig.setLogResponses(true);
                DebugConfig.setLogErrors(true);
                DebugMode.setEnabled(true);
                break;
        }
    }
}
