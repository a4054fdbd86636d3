/*
 * Checks the rules that decide whether the SDK may run. These are the OS version bound, where API
 * level 14 passes and 13 does not; that ads and maps credentials need both a key and a secret; and
 * that a feature consumed once stays off while the others keep running. The OS version is changed
 * by writing Build.VERSION.SDK_INT through reflection, and a finally block always puts the real
 * value back so later tests are unaffected.
 */
package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import in.ubee.api.communication.ApiUrls;
import in.ubee.api.models.AdsModel;
import in.ubee.api.models.MapsModel;
import in.ubee.private_.EmptyCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the SDK's start rests on: minimum OS version, credentials, feature switches.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void belowMinimumOsVersionNoFeatureIsActive() {
        int sdk = Build.VERSION.SDK_INT;
        assertTrue(EmptyCheck.isSdkVersionSupported());
        assertTrue(Ubee.Feature.ADS.isActive());
        try {
            // API level 13 is just below the bound: both the version check and the ADS feature
            // must report false.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
            assertFalse(EmptyCheck.isSdkVersionSupported());
            assertFalse(Ubee.Feature.ADS.isActive());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // 14 is the lowest level that passes, so ADS is active again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 14);
        try {
            assertTrue(Ubee.Feature.ADS.isActive());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void credentialsNeedKeyAndSecret() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(EmptyCheck.isConfigured(new AdsModel(app, "key", "secret")));
        // A null secret or an empty key each leave the model unconfigured.
        assertFalse(EmptyCheck.isConfigured(new AdsModel(app, "key", null)));
        assertFalse(EmptyCheck.isConfigured(new AdsModel(app, "", "secret")));

        UbeeOptions.newInstance(app).setMapsKey("maps-key", "maps-secret");
        // A model built from the context alone reads the key saved by setMapsKey above and takes
        // its token URL from ApiUrls.
        MapsModel saved = new MapsModel(app);
        assertEquals("maps-key", saved.getKey());
        assertEquals(ApiUrls.mapsOauthToken.getUrl(), saved.getTokenUrl());

        SingletonProvider.initSecondaryModel(app, "maps-key", null);
        // The flags follow the order used elsewhere in these tests (maps present, ads present), so
        // only maps credentials are required here; a null maps secret then counts as missing.
        EmptyCheck.configure(app, true, false);
        assertTrue(EmptyCheck.isMissingCredentials(app));
        SingletonProvider.initSecondaryModel(app, "maps-key", "maps-secret");
        assertFalse(EmptyCheck.isMissingCredentials(app));
    }

    @Test
    public void consumedFeatureStaysOffAndLeavesTheOthers() {
        Ubee.Feature feature = Ubee.Feature.CROWDSOURCING;
        assertTrue(feature.tryConsume());
        // tryConsume succeeds only once; the second call reports the feature as already taken.
        assertFalse(feature.tryConsume());
        assertFalse(feature.isActive());
        assertTrue(Ubee.Feature.SDK.isActive() && Ubee.Feature.LOCATION.isActive());
        assertEquals("Crowdsourcing", feature.toString());
    }
}
