/*
 * Gives each ad test a running UbeeServer and a set-up Activity, initializes the SDK with an ads
 * key and secret, and stops the server after the test. idle advances the main looper's clock, and
 * await polls a condition between looper runs and short real sleeps, because requests finish on
 * other threads.
 */
package in.ubee.api.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubs.ubeeserver.UbeeServer;

/**
 * An activity of an app that started in.ubee with ads keys, against the server stand-in.
 */
public abstract class UbeeAdTestBase {

    protected UbeeServer server;
    protected Activity activity;

    @Before
    public void setUp() {
        server = UbeeServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UbeeOptions options = UbeeOptions.newInstance(activity);
        options.setAdsKey("ads-key", "ads-secret");
        Ubee.init(activity, options);
        // Runs what init posted to the main looper before the test begins.
        idle(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    protected static void idle(long millis) {
        // Moves the looper's clock forward and runs the tasks due within that span; 0 runs only
        // the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds: requests run on other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 10 ms is about 5 s of real time before failing; the condition is checked
        // after each idle, so results posted from other threads are seen.
        for (int i = 0; i < 500; i++) {
            idle(0);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
