/*
 * Checks that UbeeOptions keeps its settings in SharedPreferences and that the Ubee switches read
 * them back. These switches are the development-device check against the device's ANDROID_ID, the
 * supported-device check, the available key and the logger's on/off switch. A final newInstance
 * shows that a new instance drops what was saved and returns to the defaults. The order matters:
 * init reads the options saved earlier, and the log checks need the log cleared first.
 */
package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import in.ubee.private_.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * U2: UbeeOptions kept in SharedPreferences; the Ubee switches.
 */
@RunWith(RobolectricTestRunner.class)
public class UbeeOptionsTest {

    @Test
    public void optionsAreKeptAndReadBackByTheSwitches() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets a known ANDROID_ID so the development-device list below can match this device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789ABCDEF");

        UbeeOptions options = UbeeOptions.newInstance(app);
        options.setAdsKey("ads-key", "ads-secret");
        options.setMapsKey("maps-key", "maps-secret");
        options.setCacheSize(2048L);
        options.setLogEnabled(false);
        options.setDevelopmentDevices("FEDCBA9876543210", "0123456789ABCDEF");

        // The keys below are used exactly as they are stored; a lookup spelled differently would
        // find nothing.
        SharedPreferences prefs = app.getSharedPreferences("in.ubee.api.UbeeOptions", Context.MODE_PRIVATE);
        assertEquals("ads-key", prefs.getString("in.ubee.api.UbeeOptios#ADS_KEY", null));
        assertEquals("maps-secret", prefs.getString("in.ubee.api.UbeeOptios#MAPS_SECRET", null));
        assertEquals(2048L, prefs.getLong("in.ubee.api.UbeeOptios#CACHE_SIZE", 0));
        // getInstance returns the same object newInstance just created, not a fresh copy.
        assertSame(options, UbeeOptions.getInstance(app));
        assertFalse(UbeeOptions.getInstance(app).isLogEnabled());
        assertTrue(Ubee.isDevelopment(app));

        // A second call replaces the earlier list; without this device's id the development check
        // turns false.
        options.setDevelopmentDevices("FEDCBA9876543210");
        assertFalse(Ubee.isDevelopment(app));

        Ubee.init(app, options);
        assertTrue(Ubee.isSupportedDevice(app));
        assertEquals("ads-key", SingletonProvider.getAvailableKey(app));

        // Clears earlier entries so the count below holds only the two Logger calls.
        ShadowLog.clear();
        Ubee.setLogEnabled(false);
        Logger.info("hidden");
        Ubee.setLogEnabled(true);
        Logger.info("shown");
        // Only the message logged while logging was on is recorded, at INFO level under the
        // UbeeSDK tag.
        assertEquals(1, ShadowLog.getLogsForTag("UbeeSDK").size());
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("UbeeSDK").get(0).type);
        assertEquals("shown", ShadowLog.getLogsForTag("UbeeSDK").get(0).msg);

        // A new instance clears what was saved: development is off, logging is back on and the ads
        // key is gone from the preferences.
        UbeeOptions cleared = UbeeOptions.newInstance(app);
        assertFalse(cleared.isDevelopmentEnvironment());
        assertTrue(cleared.isLogEnabled());
        assertFalse(prefs.contains("in.ubee.api.UbeeOptios#ADS_KEY"));
    }
}
