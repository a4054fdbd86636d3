package in.ubee.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.api.profile.IntentResolver;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.PrefsEditor;

/**
 * The light-version of private ubee preferences
 */
@SuppressLint("CommitPrefEdits")
public final class UbeeOptions {

    /**
     * The default cache size.
     */
    private static final long CACHE_SIZE_DEFAULT = 1024 * 1024 * 10; // 10 MByte

    /**
     * These file and key names are stored on the device. Changing any of them, spelling included,
     * leaves the values saved under the old names unreadable.
     */
    private static final String PREFS_NAME = "in.ubee.api.UbeeOptions";

    private static final String PREFS_ADS_KEY = "in.ubee.api.UbeeOptios#ADS_KEY";
    private static final String PREFS_ADS_SECRET = "in.ubee.api.UbeeOptios#ADS_SECRET";
    private static final String PREFS_MAPS_KEY = "in.ubee.api.UbeeOptios#MAPS_KEY";
    private static final String PREFS_MAPS_SECRET = "in.ubee.api.UbeeOptios#MAPS_SECRET";
    private static final String PREFS_DEVELOPMENT_ENABLED = "in.ubee.api.UbeeOptios#DEVELOPMENT";
    private static final String PREFS_CACHE_SIZE = "in.ubee.api.UbeeOptios#CACHE_SIZE";
    private static final String PREFS_LOGS_ENABLED = "in.ubee.api.UbeeOptios#LOGS_ENABLED";

    private static UbeeOptions sInstance = null;

    /**
     * Holding only the application context keeps this process-wide singleton from retaining an
     * Activity.
     */
    private final Context mContext;

    private UbeeOptions(Context context, boolean clear) {
        mContext = context.getApplicationContext();
        if (clear) {
            // Wipes every option in the file, including keys, secrets and flags.
            PrefsEditor.save(getPrefs().edit().clear());
        }
    }

    private boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    /**
     * After the first call, the context argument is ignored and the existing instance is returned.
     */
    public static synchronized UbeeOptions getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UbeeOptions(context, false);
        }
        return sInstance;
    }

    private long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }


    public static synchronized UbeeOptions newInstance(Context context) {
        // Replaces the singleton and clears all stored options. References to the old instance
        // still read and write the same file.
        sInstance = new UbeeOptions(context, true);
        return sInstance;
    }

    private void put(String key, long l) {
        PrefsEditor.save(getPrefs().edit().putLong(key, l));
    }

    private void put(String key, String s) {
        PrefsEditor.save(getPrefs().edit().putString(key, s));
    }

    private void put(String key, boolean b) {
        PrefsEditor.save(getPrefs().edit().putBoolean(key, b));
    }

    public boolean clear() {
        // Unlike the setters, this path writes through commit() directly. It returns whether the
        // clear was persisted.
        return getPrefs().edit().clear().commit();
    }

    String getAdsKey() {
        return getPrefs().getString(PREFS_ADS_KEY, null);
    }

    String getAdsSecret() {
        return getPrefs().getString(PREFS_ADS_SECRET, null);
    }

    long getCacheSize() {
        // With no stored value, this returns 1024 * 1024 * 10 = 10,485,760 bytes.
        return getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
    }

    String getMapsKey() {
        return getString(PREFS_MAPS_KEY, null);
    }

    String getMapsSecret() {
        return getString(PREFS_MAPS_SECRET, null);
    }

    /**
     * @return true if the development environment is enabled, false otherwise
     */
    public boolean isDevelopmentEnvironment() {
        return getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
    }

    public boolean isLogEnabled() {
        // Logging is on by default when the option has never been set.
        return getBoolean(PREFS_LOGS_ENABLED, true);
    }

    /**
     * Sets the adsKey and its secret.
     *
     * @param adsKey    the key
     * @param adsSecret the secret
     */
    public void setAdsKey(String adsKey, String adsSecret) {
        put(PREFS_ADS_KEY, adsKey);
        // Key and secret are saved in two separate edits, not as one write.
        put(PREFS_ADS_SECRET, adsSecret);
    }

    /**
     * Sets the cache-size (byte).
     *
     * @param cacheSize the cache size in bytes
     */
    public void setCacheSize(long cacheSize) {
        put(PREFS_CACHE_SIZE, cacheSize);
    }

    /**
     * Sets the devices only in dev-mode.
     * All other not provided devices will be set in production mode.
     *
     * @param devices e.g. 0123456789ABCDEF
     */
    public void setDevelopmentDevices(String... devices) {
        String id = IntentResolver.getDeviceId(mContext);

        // Without a device id nothing is written, so any earlier development flag stays as it was.
        if (EmptyCheck.isEmpty(id)) {
            return;
        }

        boolean active = false;
        // A null or empty list stores false, which switches this device to production.
        if (devices != null) {
            for (String device : devices) {
                // The match is exact and case-sensitive against the device id.
                if (id.equals(device)) {
                    active = true;
                    break;
                }
            }
        }

        PrefsEditor.save(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, active));
    }

    /**
     * Sets the option if the sdk should run in test-context or productive-context.
     *
     * @param active false if its running in production or true if its running in test-context.
     * @deprecated use {@link #setDevelopmentDevices(String...)} with your developer devices.
     */
    @Deprecated
    public void setDevelopmentEnvironment(boolean active) {
        put(PREFS_DEVELOPMENT_ENABLED, active);
    }

    public void setLogEnabled(boolean enabled) {
        put(PREFS_LOGS_ENABLED, enabled);
    }

    /**
     * Sets the mapsKey and its secret.
     *
     * @param mapsKey    the key
     * @param mapsSecret the secret
     */
    public void setMapsKey(String mapsKey, String mapsSecret) {
        put(PREFS_MAPS_KEY, mapsKey);
        put(PREFS_MAPS_SECRET, mapsSecret);
    }

}
