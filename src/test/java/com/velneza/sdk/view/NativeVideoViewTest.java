/*
 * Checks NativeVideoView, the in-feed video. Its first show caches a video_mpu ad that plays once
 * loaded, and the view still receives scroll events after being detached and attached again. The
 * class registers ShadowLoadingWebView for WebViews. run.finishVideoLoad completes the download
 * and pre-render that the view's show is waiting on.
 */
package com.velneza.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velneza.sdk.ShadowLoadingWebView;
import com.velneza.sdk.VelnezaRun;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLoadingWebView.class)
public class NativeVideoViewTest {
    private final VelnezaRun run = new VelnezaRun();

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void theFirstShowCachesTheInFeedVideoWhichPlaysOnceLoadedInView() throws Exception {
        VelneZa.with(run.activity, "pub-key");
        NativeVideoView view = new NativeVideoView(run.activity, "feed");
        run.activity.setContentView(view, new ViewGroup.LayoutParams(600, 400));
        // Nothing is cached yet, so this first show returns false, but it starts the request for
        // the placement.
        assertFalse(view.show(run.activity));
        run.finishVideoLoad(); // the video downloaded and pre-rendered; the show's retry takes it
        assertTrue(run.requests("matchAd", "sub_id=feed").get(0).contains("ad_type=video_mpu"));

        WebView web = view.getWebView();
        // The page loaded into the view refers to a local file: URL for the video.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("file:"));
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        // The exact mraid.ready call is checked only after a further second has passed on the
        // looper.
        run.idleFor(1);
        assertEquals("javascript:mraid.ready(\"\", \"portrait\", \"straight\", \"2.6.0\", false)", shadowOf(web).getLastEvaluatedJavascript());
        List<String> reports = run.awaitRequests("reportRedirectStatus");
        assertTrue(reports.toString(), reports.get(0).contains("rguid=rguid-0002"));
    }

    @Test
    public void aViewTakenOutOfItsListAndPutBackStillFollowsTheScrolling() {
        VelneZa.with(run.activity, "pub-key");
        final int[] scrolls = {0};
        // Counts scroll callbacks, which shows whether the view is still registered with its
        // ViewTreeObserver.
        NativeVideoView view = new NativeVideoView(run.activity, "feed") {
            @Override
            public void onScrollChanged() {
                scrolls[0]++;
                super.onScrollChanged();
            }
        };
        FrameLayout list = new FrameLayout(run.activity);
        run.activity.setContentView(list);
        list.addView(view);
        // Removing and re-adding the view must leave exactly one scroll listener: with none the
        // count would be zero, and with a leftover duplicate it would be two.
        list.removeView(view);
        list.addView(view);
        // dispatchOnScrollChanged is not public, so it is called by reflection, as a scroll of the
        // list would call it.
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged"); // a scroll of the list
        assertEquals(1, scrolls[0]);
    }
}
