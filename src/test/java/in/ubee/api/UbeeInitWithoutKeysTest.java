/*
 * Runs Ubee.init with options that hold no keys, then settles and delivers a location fix exactly
 * as the keyed test does. Every feature must stay inactive, and the server log must stay empty, so
 * neither init nor the fix sends anything.
 */
package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import in.ubee.api.ads.geofencing.GeofenceRun;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U1 without keys: the SDK stays off, and nothing reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UbeeInitWithoutKeysTest {

    private final GeofenceRun run = new GeofenceRun();

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void withoutKeysTheSdkStaysOff() {
        // newInstance starts from empty options, so no key is stored when init runs.
        Ubee.init(run.app, UbeeOptions.newInstance(run.app));
        run.settle();
        run.fix(40.0002, -75.0);
        for (Ubee.Feature feature : Ubee.Feature.values()) {
            assertFalse(feature.name(), feature.isActive());
        }
        // Compared with an empty list, so any request at all, geofencing included, fails the test.
        assertEquals(Collections.emptyList(), run.server.requests());
    }
}
