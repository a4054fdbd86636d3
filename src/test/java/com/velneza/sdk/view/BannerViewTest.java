/*
 * Checks the in-layout ad views. A banner cached by AdManager's prefetch config shows in an
 * activity. Placement names and the rewarded flag come from XML attributes. The orientation passed
 * to mraid.ready does not depend on the default locale. A sideways drag inside a banner stops its
 * parent from taking the touch. setUp starts the SDK with the key, and the views draw on what it
 * has cached.
 */
package com.velneza.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velneza.sdk.R;
import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.common.AdType;
import com.velneza.sdk.utils.AdManager;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    private VelnezaRun run;

    @Before
    public void setUp() {
        run = new VelnezaRun();
        VelneZa.with(run.activity, "pub-key");
    }

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void aBannerCachedByThePrefetchConfigShowsInTheLayout() {
        // The config's only unit is of type banner, so AdManager requests a banner at once, with
        // no cache call from the test.
        AdManager.with(run.activity, new ByteArrayInputStream("{\"units\":[{\"type\":\"banner\"}]}".getBytes()));
        run.idle();
        assertEquals(1, run.requests("matchAd", "ad_type=banner").size());

        BannerView banner = new BannerView(run.activity);
        run.activity.setContentView(banner, BannerView.createLayoutParams(run.activity));
        // createLayoutParams gives a height of 50 dp in pixels: 50 px at density 1.0, and 100 px
        // at density 2.0.
        assertEquals(Math.round(50 * run.activity.getResources().getDisplayMetrics().density), banner.getLayoutParams().height);
        assertTrue(banner.show());
        WebView web = banner.getWebView();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Stand-in ad"));
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:mraid.ready("));
    }

    @Test
    public void aViewTakesItsPlacementFromTheLayoutAndShowsNothingBeforeItsAdIsCached() {
        MpuView mpu = new MpuView(run.activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.placementName, "feed").build());
        assertEquals("feed", mpu.getPlacementName());
        // show() returns false while nothing is cached for the placement, and building the view
        // does not request an ad by itself.
        assertFalse(mpu.show());
        assertTrue(run.requests("matchAd", "sub_id=feed").isEmpty());
    }

    @Test
    public void theRewardedLayoutAttributeMakesAnInterstitialOrAVideoViewRewarded() {
        AttributeSet rewarded = Robolectric.buildAttributeSet().addAttribute(R.attr.rewarded, "true").build();
        // Both the interstitial and the video constructors read the rewarded flag from the same
        // AttributeSet.
        assertTrue(new InterstitialView(run.activity, rewarded, null).getIsRewarded());
        assertTrue(new VelneZaVideoWebView(run.activity, rewarded, AdType.VIDEO, null, false).getIsRewarded());
    }

    @Test
    public void theAdLearnsItsOrientationWhateverTheDevicesLanguage() {
        Locale locale = Locale.getDefault();
        // This locale's case rules for the letter i differ from English, and the orientation sent
        // to the page must still come out as "portrait".
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            WebView web = new InterstitialView(run.activity).getWebView();
            shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
            assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("\"portrait\""));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aSideSwipeInABannerIsKeptFromTheScrollingViewsAroundIt() {
        final boolean[] disallowed = {false};
        // The parent plays the scrolling list around the banner and records the last disallow
        // request it received.
        FrameLayout list = new FrameLayout(run.activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
                super.requestDisallowInterceptTouchEvent(disallow);
            }
        };
        BannerView banner = new BannerView(run.activity);
        list.addView(banner);
        run.activity.setContentView(list);
        long now = SystemClock.uptimeMillis();
        // A down at (10,10) then a move to (60,12) is 50 px sideways against 2 px down. This is a
        // horizontal swipe, after which the banner must ask its parent not to intercept.
        banner.getWebView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.getWebView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 12, 0));
        assertTrue(disallowed[0]);
    }
}
