/*
 * Drives AGProxy the way Unity does, with the game object "Ads", against the stub server, and
 * checks what reaches UnityPlayer.SENT as "object|event|values" lines. It covers the offerwall
 * reward found by polling, the rewarded video's download, screen and reward, which ad kinds
 * initCache requests, and where the floating icon sits. Each test starts from a fresh VelnezaRun
 * and an initialized proxy, and ShadowLoadingWebView exposes the WebViews the SDK builds.
 */
package com.velneza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.velneza.sdk.ShadowLoadingWebView;
import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.view.InterstitialActivity;
import com.velneza.sdk.view.VideoAdActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Unity's rewarded offerwall, videos, cache set-up and floating icon through AGProxy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLoadingWebView.class)
public class AGProxyAdsTest {
    private VelnezaRun run;
    private final AGProxy proxy = AGProxy.instance();

    @Before
    public void setUp() {
        run = new VelnezaRun();
        // SENT is static and would otherwise keep earlier tests' messages.
        UnityPlayer.SENT.clear();
        // Every message to Unity is prefixed with this name.
        proxy.setGameObjectName("Ads");
        proxy.initialize("pub-key");
        run.idle();
    }

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void theOfferwallRewardFoundByPollingReachesUnity() throws Exception {
        proxy.cacheOfferwall("wall");
        run.idle();
        assertTrue(proxy.isRewardedOfferwallReady("wall"));
        // Showing starts an activity for a result whose intent carries the rewarded flag.
        assertTrue(proxy.showRewardedOfferwall("wall"));
        Intent shown = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        assertTrue(shown.getBooleanExtra(InterstitialActivity.INTENT_PARAM_REWARDED, false));
        proxy.cacheOfferwall("wall"); // cached again after the show: still one listener
        run.idle();

        run.pollRewardsNow(); // the first poll, due 20 s after the show, finds the reward pending
        // Exactly one check so far, for the reward the show added.
        assertEquals(Arrays.asList("GET /ad/api/checkRewarded?rguid=rguid-0001&offer_id=o1"), run.requests("checkRewarded"));
        Thread.sleep(1100); // the server's next_polling_in_seconds
        run.idleFor(2);
        // Only one message, so the second cacheOfferwall did not add a second listener.
        assertEquals(Arrays.asList("Ads|rewardedOfferwallResultEvent|100|gems"), UnityPlayer.SENT);
    }

    @Test
    public void theRewardedVideoIsDownloadedShownAndItsRewardReachesUnity() throws Exception {
        proxy.cacheRewardedVideo();
        WebView video = run.finishVideoLoad();
        // Sent once the pre-rendered view has finished loading.
        assertEquals(Arrays.asList("Ads|videoloadded|true"), UnityPlayer.SENT);
        assertTrue(proxy.isRewardedVideoReady());
        // Only the rewarded video was cached, so the interstitial video is not ready.
        assertFalse(proxy.isInterstitialVideoReady());

        assertTrue(proxy.showRewardedVideo());
        Intent shown = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        // Robolectric does not start activities, so the screen is built by hand from the started
        // intent.
        ActivityController<VideoAdActivity> controller = Robolectric.buildActivity(VideoAdActivity.class, shown).setup();
        VideoAdActivity screen = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        // The pre-rendered WebView itself is placed on the video screen.
        assertTrue(video.isAttachedToWindow());
        shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, "mraid://videoEnded?url=http%3A%2F%2Fad%2Fend%3Frguid%3Drguid-0002%26offer_id%3Dv1");
        // Closing finishes the video screen.
        shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, "mraid://close");
        assertTrue(screen.isFinishing());
        run.idleFor(1);
        // The reward, 50 coins, reaches Unity after the finish.
        assertEquals(Arrays.asList("Ads|videoloadded|true", "Ads|rewardedVideoAdResultEvent|50|coins"), UnityPlayer.SENT);
        controller.pause().stop().destroy(); // the screen no longer watches the system settings
        assertTrue(shadowOf(run.activity.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void initCacheCachesOnlyTheKindsThatAreOn() throws Exception {
        // Five flags; the assertions show that interstitial, video and icon requests go out and no
        // rewarded one does.
        proxy.initCache(true, false, false, true, true);
        run.idle();
        // The trailing '&' ends the value, so "ad_type=interstitial&" matches that type exactly.
        assertEquals(1, run.requests("matchAd", "ad_type=interstitial&").size());
        assertTrue(run.requests("matchAd", "is_rewarded=true").isEmpty());
        assertEquals(1, run.requests("matchAd", "ad_type=video&").size());
        assertEquals(1, run.requests("matchAd", "ad_type=icon&").size());
        // The video becomes ready only once its view has loaded.
        run.finishVideoLoad();
        assertTrue(proxy.isInterstitialVideoReady());
        assertTrue(proxy.isInterstitialReady());
        assertFalse(proxy.isRewardedOfferwallReady());
    }

    @Test
    public void theIconFloatsOverUnityWhereItsConfigurationPutsItAndHides() {
        // The assertions below trace these values: 60 dp high, 50 dp wide, END | BOTTOM, and 8 dp
        // right and 10 dp bottom margins.
        proxy.setIconViewConfiguration(60, 50, 9, -8, 10);
        proxy.cacheIconView();
        assertTrue(proxy.showIconView());
        // The icon's WebView is the newest one given a page.
        WebView icon = ShadowLoadingWebView.LOADED.get(ShadowLoadingWebView.LOADED.size() - 1);
        // Robolectric fires no page-finished event, so the test fires it.
        shadowOf(icon).getWebViewClient().onPageFinished(icon, "file:///android_asset/");
        ViewGroup content = run.activity.findViewById(android.R.id.content);
        // The icon floats in a FrameLayout added last over the content view.
        FrameLayout layer = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertSame(icon, layer.getChildAt(0));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        float density = run.activity.getResources().getDisplayMetrics().density;
        // dp become px by multiplying and truncating, e.g. 50 dp at density 1.5 is 75 px.
        assertEquals((int) (50 * density), params.width);
        assertEquals((int) (60 * density), params.height);
        assertEquals(Gravity.END | Gravity.BOTTOM, params.gravity);
        assertEquals((int) (8 * density), params.rightMargin);
        assertEquals((int) (10 * density), params.bottomMargin);

        proxy.hideIconView();
        // Hiding detaches the icon from its layer; showing again reattaches the same WebView.
        assertEquals(0, layer.getChildCount());
        proxy.showIconView();
        assertSame(icon, layer.getChildAt(0));
    }
}
