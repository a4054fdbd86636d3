/*
 * Checks two debug aids. With adController set to 1 and debug_mode on, the SDK serves a test
 * interstitial from its assets without asking the server, and the ad screen gets a debug panel
 * whose buttons toggle orientation and reload the page. AgLog's file log writes logged lines to
 * aglog.txt on external storage.
 */
package com.velneza.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.common.AgLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestControllerTest {
    private final VelnezaRun run = new VelnezaRun();

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void theTestControllerServesTheAssetsTestAdWithTheDebugButtons() {
        // The preferences are written before VelneZa.with, so they are in place when the SDK
        // starts.
        PreferenceManager.getDefaultSharedPreferences(run.activity).edit()
                .putString("adController", "1").putBoolean("debug_mode", true).commit();
        VelneZa.with(run.activity, "pub-key");
        VelneZa.cacheInterstitial("v12");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the test ad comes within 3 s
        assertTrue(VelneZa.showInterstitial(run.activity, "v12"));
        // No matchAd request went out, so the ad came from the test controller.
        assertTrue(run.requests("matchAd", "sub_id=v12").isEmpty());

        Intent intent = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        assertTrue(intent.getStringExtra(InterstitialActivity.INTENT_PARAM_AD_HTML_CONTENT).contains("Test interstitial"));
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = ((VelneZaWebView) root.getChildAt(0)).getWebView();
        // The debug panel is the root's second child, after the ad view. Its first button
        // evaluates toggleOrientation() and its second reloads the page.
        ViewGroup debugPanel = (ViewGroup) root.getChildAt(1);
        ((Button) debugPanel.getChildAt(0)).performClick();
        assertEquals("javascript:toggleOrientation();", shadowOf(web).getLastEvaluatedJavascript());
        ((Button) debugPanel.getChildAt(1)).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void theFileLogHoldsWhatWasLoggedOnceItStops() throws Exception {
        AgLog.logToFile();
        AgLog.i("v12 file log");
        AgLog.stopFileLog();
        // The file is read only after stopFileLog, by which point the logged line must be in it.
        byte[] log = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "aglog.txt").toPath());
        assertTrue(new String(log, "UTF-8").contains("v12 file log"));
    }
}
