package in.ubee.api;

import android.content.Context;

import in.ubee.private_.DebugConfig;
import in.ubee.private_.DebugMode;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.LogConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Global SDK state and the features the SDK can run.
 */
public class Ubee2 {
    private static boolean logEnabled = true;
    /**
     * Created eagerly when the class loads, so isEnabled never sees a null instance.
     */
    private static Ubee2 instance = new Ubee2();

    private Ubee2() {
    }

    /**
     * Sets whether the SDK writes log messages. Defaults to {@code true}.
     *
     * @param logEnabled whether logging is enabled
     */
    public static void setLogEnabled(boolean logEnabled) {
        Ubee2.logEnabled = logEnabled;
    }

    public static boolean isEnabled() {
        // The instance is always a plain Ubee2, whose isSupported returns true, so this returns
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
