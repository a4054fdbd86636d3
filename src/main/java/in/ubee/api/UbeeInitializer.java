/*
 * Starts SDK features on request: each public entry point stores the context in
 * PermissionActivityHolder and passes every requested feature to initFeature. The first feature
 * that passes initFeature's active-and-not-handled check runs a one-time setup under a class lock.
 * That setup covers the platform level check, logging, cache size, error reporting, the two
 * credential models and credential checks. Feature-specific start work is then posted to UiThread,
 * and those tasks may call initFeature again for dependent features. Each feature is marked
 * handled after its task completes, so repeated requests for it do nothing.
 */
package in.ubee.api;

import android.content.Context;
import android.os.Build;

import in.ubee.api.ads.geofencing.GeofenceListener;
import in.ubee.api.ads.geofencing.GeofenceManager;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.location.LocationController;
import in.ubee.api.profile.IntentResolver;
import in.ubee.api.profile.UserProfileSync;
import in.ubee.models.util.SdkVersionTracker;
import in.ubee.private_.CacheManager;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.GeofenceHandler;
import in.ubee.private_.LocationUpdates;
import in.ubee.private_.LocationWatcher;
import in.ubee.private_.LogTags;
import in.ubee.private_.Logger;
import in.ubee.private_.ModelConfigLoader;
import in.ubee.private_.PermissionActivityHolder;
import in.ubee.private_.StringUtil;
import in.ubee.private_.UiThread;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Initializes the SDK and starts its features.
 */
public class UbeeInitializer {
    /**
     * Tag passed to ErrorReporter.report when setup, posting or a posted start task throws.
     */
    private static final String logTag = LogTags.tagFor(UbeeInitializer.class);
    /**
     * Set once the one-time setup block has run, whether it completed or stopped on an unsupported
     * platform level. It is read outside the lock and checked again inside it, so only one caller
     * performs the setup.
     */
    private static boolean initialized = false;

    /**
     * Uses the caller's options for every feature. The context is stored first because setup and
     * the posted start tasks read it back from PermissionActivityHolder rather than from this
     * argument.
     */
    public static void initialize(Context context, UbeeOptions ubeeOptions, Ubee.Feature... featuresToStart
    ) {
        PermissionActivityHolder.setContext(context);
        for (Ubee.Feature feature : featuresToStart) {
            initFeature(context, ubeeOptions, feature);
        }
    }

    /**
     * Same flow as the other overload, but fetches options through UbeeOptions.getInstance for
     * each feature in turn.
     */
    public static void initialize(Context context, Ubee.Feature... featuresToStart) {
        PermissionActivityHolder.setContext(context);
        for (Ubee.Feature feature : featuresToStart) {
            initFeature(context, UbeeOptions.getInstance(context), feature);
        }
    }

    /**
     * Returns at once for inactive or already handled features. Otherwise it makes sure setup has
     * run, then posts the feature's start work to UiThread, so that work runs later than this
     * call. Any throwable from setup or posting is reported, not rethrown.
     */
    private static void initFeature(final Context context, final UbeeOptions options, final Ubee.Feature feature) {
        if (!feature.isActive() || feature.isHandled()) {
            return;
        }
        try {
            if (!initialized) {
                synchronized(UbeeInitializer.class) {
                    if (!initialized) {
                        // On an unsupported platform level only the requested feature is disabled
                        // and setup is still marked done. No credentials or models are set up, and
                        // later calls skip this block and go straight to posting their start work.
                        if (!EmptyCheck.isSdkVersionSupported()) {
                            feature.disable();
                            Logger.warn(String.format(Locale.US,
                                    "This device SDK version is below the minimum required version. Minimum: %s, Current %s",
                                    Integer.valueOf(EmptyCheck.MIN_SDK_VERSION),
                                    Integer.valueOf(Build.VERSION.SDK_INT)));
                            initialized = true;
                            return;
                        }
                        // Logging is switched on or off before the first info message, so the
                        // options decide whether that message is printed.
                        Ubee.setLogEnabled(options.isLogEnabled());
                        Logger.info("SampleSdk 1.11.3 is running");
                        CacheManager.getInstance(context).setCacheSize(options.getCacheSize());

                        ErrorReporter.init(PermissionActivityHolder.getContext());


                        SdkVersionTracker.update(context, 11103);

                        // Both models are built from the options' key and secret pairs before
                        // EmptyCheck.configure, which is told only whether each key is non-empty.
                        SingletonProvider.initSecondaryModel(context, options.getMapsKey(),
                                options.getMapsSecret());
                        SingletonProvider.initPrimaryModel(context, options.getAdsKey(),
                                options.getAdsSecret());

                        EmptyCheck.configure(
                                context,
                                !StringUtil.isEmpty(options.getMapsKey()),
                                !StringUtil.isEmpty(options.getAdsKey())
                        );
                        EmptyCheck.checkState();

                        // With missing credentials the SDK feature itself is disabled, so the
                        // first check in initFeature rejects later SDK requests. The logged
                        // message depends only on which feature triggered setup, and setup is
                        // still marked done afterwards.
                        if (EmptyCheck.isMissingCredentials(PermissionActivityHolder.getContext())) {
                            if (feature == Ubee.Feature.ADS) {
                                Logger.error("Error: Ad init without id or secret.  You must call Ubee.init with your credentials before trying to show Ads");
                            } else {
                                Logger.error("Error: Ubee.init called without any id or secret");
                            }
                            Ubee.Feature.SDK.disable();
                        }
                        initialized = true;
                    }
                }
            }
            // Start work runs on the UI thread. The feature object is locked and isHandled is
            // checked again because the same feature can be posted more than once before its first
            // task marks it handled, for example LOCATION from both SDK and GEOFENCING.
            UiThread.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (feature) {
                            if (feature.isHandled()) {
                                return;
                            }
                            switch (feature) {
                                case ADS:
                                    if (!options.isDevelopmentEnvironment()) {
                                        Logger.info(String.format("To get test ads on this device, call ubeeOptions.setDevelopmentDevices(\"%s\");",
                                                IntentResolver.getDeviceId(PermissionActivityHolder.getContext())
                                                ));
                                    }
                                    // ADS pulls in ADS_ANALYTICS through a nested request, which
                                    // posts its own task.
                                    initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.ADS_ANALYTICS);
                                    break;
                                case USER_DATA:
                                    UserProfileSync.start(PermissionActivityHolder.getContext(), null);
                                    break;
                                case CONFIGURABLE_MODELS:
                                    ModelConfigLoader.load(PermissionActivityHolder.getContext(), null);
                                    break;
                                case ERROR_UPLOAD:
                                    ErrorReporter.startUpload(PermissionActivityHolder.getContext(), null);
                                    break;
                                case ADS_ANALYTICS:
                                    in.ubee.private_.AnalyticsTracker.start(PermissionActivityHolder.getContext(),null);
                                    break;
                                case LOCATION:
                                    LocationUpdates.start(PermissionActivityHolder.getContext());
                                    LocationController.start(PermissionActivityHolder.getContext(), SingletonProvider.getActiveConfig(
                                            PermissionActivityHolder.getContext()));
                                    LocationWatcher.start(PermissionActivityHolder.getContext());
                                    break;
                                case GEOFENCING:
                                    // Location is requested through a separate initFeature call
                                    // before the geofence listeners are collected; the list holds
                                    // only the enabled listeners and can be empty.
                                    initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.LOCATION);
                                    ArrayList<GeofenceListener> geofenceListeners = new ArrayList<GeofenceListener>();
                                    if (NotificationAdManager.isEnabled(PermissionActivityHolder.getContext())) {
                                        geofenceListeners.add(NotificationAdManager.getInstance(PermissionActivityHolder.getContext()));
                                    }
                                    if (GeofenceHandler.isEnabled(PermissionActivityHolder.getContext())) {
                                        geofenceListeners.add(GeofenceHandler.getInstance(PermissionActivityHolder.getContext()));
                                    }
                                    GeofenceManager.registerListeners(context,
                                            geofenceListeners
                                    );
                                    break;
                                // SDK fans out to the non-ad features unconditionally; each nested
                                // request is filtered by its own active and handled checks.
                                case SDK:
                                    initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.ERROR_UPLOAD);
                                    initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.LOCATION);
                                    initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.CROWDSOURCING);
                                    initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.CONFIGURABLE_MODELS);
                                    initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.USER_DATA);
                                    // The ad features are requested only when the primary model,
                                    // built from the ads key and secret, is configured. With maps
                                    // credentials alone, SDK starts only the non-ad features.
                                    if (EmptyCheck.isConfigured(SingletonProvider.getPrimaryModel(PermissionActivityHolder.getContext()))) {
                                        initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.ADS);
                                        initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.ADS_ANALYTICS);
                                        initFeature(PermissionActivityHolder.getContext(), options, Ubee.Feature.GEOFENCING);
                                    }
                                    LocationUpdates.refresh(PermissionActivityHolder.getContext());
                                    break;
                                default:
                                    break;
                            }
                            // Reached only when the switch completes without throwing; if a start
                            // step throws, the feature stays unhandled and a later request tries
                            // again.
                            feature.markHandled();
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(logTag, e);
                    }
                }
            });


        } catch(Throwable e) {
            ErrorReporter.report(logTag, e);
        }
    }
}
