package com.velneza.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.velneza.sdk.R;
import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.utils.AdManager;

import java.io.ByteArrayInputStream;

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
        AdManager.with(run.activity, new ByteArrayInputStream("{\"units\":[{\"type\":\"banner\"}]}".getBytes()));
        run.idle();
        assertEquals(1, run.requests("matchAd", "ad_type=banner").size());

        BannerView banner = new BannerView(run.activity);
        run.activity.setContentView(banner, BannerView.createLayoutParams(run.activity));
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
        assertFalse(mpu.show());
        assertTrue(run.requests("matchAd", "sub_id=feed").isEmpty());
    }
}
