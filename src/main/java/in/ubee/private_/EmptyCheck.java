/*
 * Static checks used across the SDK. configure records which key sets Ubee.init received and marks
 * the SDK configured. checkState, checkReady and checkProfileReady then throw when a call comes
 * too early or a feature or credential is missing. The rest are small helpers for strings,
 * collections, threads, permissions and manifest entries.
 */
package in.ubee.private_;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;

import in.ubee.api.SingletonProvider;
import in.ubee.api.Ubee;
import in.ubee.resources.exception.UbeeException;

import java.util.Collection;

/**
 * The SDK's state and argument checks: supported OS version, credentials given to Ubee.init,
 * empty values.
 */
public final class EmptyCheck {

    /**
     * The lowest Android API level the SDK runs on.
     */
    public static final int MIN_SDK_VERSION = 14;

    /**
     * Volatile so values set by configure on one thread are seen on others.
     */
    private static volatile boolean configured = false;
    private static volatile boolean hasMapsKey = false;
    private static volatile boolean hasAdsKey = false;

    private EmptyCheck() {
    }

    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }

    /**
     * isSdkVersionValid, isSdkSupported and isAlive all give the same answer as
     * isSdkVersionSupported.
     */
    public static boolean isSdkVersionValid() {
        return isSdkVersionSupported();
    }

    public static boolean isSdkSupported() {
        return isSdkVersionSupported();
    }

    public static boolean isAlive() {
        return isSdkVersionSupported();
    }

    /**
     * @return whether the SDK runs: supported OS version and not switched off for missing keys
     */
    public static boolean isSdkReady() {
        return Ubee.Feature.SDK.isActive();
    }

    /**
     * Records which keys Ubee.init was given. Note the order: maps first, then ads.
     */
    public static void configure(Context context, boolean mapsKey, boolean adsKey) {
        hasMapsKey = mapsKey;
        hasAdsKey = adsKey;
        // Set last: with volatile fields, a thread that sees configured true also sees both key
        // flags.
        configured = true;
    }

    public static void checkState() {
        checkState("Ubee.init must be called first");
    }

    public static void checkState(String message) {
        if (!configured) {
            // IllegalStateException is unchecked, so callers need no throws clause.
            throw new IllegalStateException(message);
        }
    }

    /**
     * @return true when neither the ads nor the maps credentials are complete
     */
    public static boolean isMissingCredentials(Context context) {
        // True only when both sides fail. If the ads key is flagged and the primary config is
        // complete, the result is false whatever the maps side holds.
        return !(hasAdsKey && isConfigured(SingletonProvider.getPrimaryModel(context)))
                && !(hasMapsKey && isConfigured(SingletonProvider.getSecondaryModel(context)));
    }

    /**
     * @return whether the credentials hold both a key and a secret
     */
    public static boolean isConfigured(AdsConfig config) {
        // Empty means null or zero length, so a key of only spaces counts as present here.
        return config != null && !isEmpty(config.getKey()) && !isEmpty(config.getSecret());
    }

    public static boolean isRegisteredForAds(Context context) {
        return isConfigured(SingletonProvider.getPrimaryModel(context));
    }

    /**
     * Throws when the ads requests can't run: the ADS feature is off or the ads credentials are
     * missing.
     */
    public static void checkReady(Context context) throws UbeeException {
        // The feature check runs first, so an inactive SDK reports that even when credentials are
        // missing too.
        if (!Ubee.Feature.ADS.isActive()) {
            throw new UbeeException("The SDK is not active. Check your log for more details");
        }
        if (!isRegisteredForAds(context)) {
            // Missing credentials raise UnauthorizedException, a different type from the plain
            // UbeeException above.
            throw new UnauthorizedException("Missing ads key or secret. Call Ubee.init with your credentials");
        }
    }

    public static void checkProfileReady(Context context) throws UbeeException {
        checkReady(context);
        // Profile calls need everything checkReady needs plus the USER_DATA feature.
        if (!Ubee.Feature.USER_DATA.isActive()) {
            throw new UbeeException("User data is disabled");
        }
    }

    /**
     * Throws when no gateway config (authentication) is held.
     */
    public static void check(AdsConfig config) throws UbeeException {
        if (config == null) {
            throw new UnauthorizedException("Missing authentication");
        }
    }

    public static <T> T checkNotNull(T value, String name) {
        // Delegates to Preconditions and returns the value, so it can be used inline.
        return Preconditions.checkNotNull(value, name);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean hasText(String value) {
        // Unlike isEmpty, whitespace-only text fails: "  " gives false here, yet isEmpty also says
        // it is not empty.
        return value != null && value.trim().length() > 0;
    }

    public static boolean isMainThread() {
        // A thread with no looper gets null, which never equals the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Needs the permission, the system service and real vibrator hardware.
        return hasPermission(context, "android.permission.VIBRATE") && vibrator != null && vibrator.hasVibrator();
    }

    /**
     * @return whether the app's manifest declares the SDK's receiver, which geofence transitions
     * and notification taps reach
     */
    public static boolean hasRequiredConfiguration(Context context) {
        try {
            // Flags 0 only tests that the receiver is declared. NameNotFoundException means it is
            // absent and is logged as an error.
            context.getPackageManager().getReceiverInfo(
                    new ComponentName(context, "in.ubee.api.ads.AdReceiver"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Missing in.ubee.api.ads.AdReceiver in the AndroidManifest.xml");
            return false;
        }
    }

    public static void trace(String message) {
        Logger.debug(message);
    }
}
