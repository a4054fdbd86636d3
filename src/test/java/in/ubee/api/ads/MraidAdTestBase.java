package in.ubee.api.ads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import in.ubee.api.ads.mraid.MraidWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The stand-in's expandable MRAID ad (display_medium_rectangle_iab) in an AdView on an activity,
 * and the creative's part: its navigations to mraid:// URIs, with or without a tap first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MraidAdTestBase.ScriptRecorder.class)
public abstract class MraidAdTestBase extends UbeeAdTestBase {

    /** Keeps every script a web view runs, as WebView runs none under Robolectric. */
    @Implements(WebView.class)
    public static class ScriptRecorder extends ShadowWebView {
        /**
         * Per web view shadow; send clears it before each command.
         */
        final List<String> scripts = new ArrayList<String>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The bridge prefix is stripped so scripts read as bare calls; the rest of the text is
            // kept.
            scripts.add(script.replace("window.mraidbridge.", ""));
            // Delegates so the base shadow still does its own bookkeeping.
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Set by loadExpandableAd; null until then.
     */
    protected AdView adView;
    protected final List<String> events = new ArrayList<String>();

    @Before
    public void settle() {
        // JUnit runs the superclass setUp first, so this advances the looper 1 s after the SDK has
        // been initialized.
        idle(1000);
    }

    /** The scripts the web view has run since the last command sent to it. */
    protected static List<String> scripts(WebView web) {
        // The cast holds only because @Config installs ScriptRecorder as the WebView shadow.
        return ((ScriptRecorder) Shadow.extract(web)).scripts;
    }

    /** The first MRAID web view under the view, once its page has been given to it. */
    protected static MraidWebView page(final View view) throws Exception {
        final MraidWebView[] found = new MraidWebView[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The search is repeated on every poll because the web view may be added after the
                // first look.
                found[0] = find(view);
                return found[0] != null && shadowOf(found[0]).getLastLoadDataWithBaseURL() != null;
            }
        });
        return found[0];
    }

    /**
     * Depth-first, parent before children, returning the first match in child order, or null.
     */
    private static MraidWebView find(View view) {
        if (view instanceof MraidWebView) {
            return (MraidWebView) view;
        }
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MraidWebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Finishes the page as a WebView would. */
    protected static void finishPage(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // Runs what onPageFinished posted before the caller checks anything.
        idle(0);
    }

    /** Loads the expandable ad into an AdView on the activity and finishes its page. */
    protected MraidWebView loadExpandableAd() throws Exception {
        adView = new AdView(activity);
        adView.setType(AdType.DISPLAY_BANNER_MEDIUM_RECTANGLE);
        adView.setAdListener(new AdViewListener() {
            @Override
            public void onAdViewReady(AdView ad) {
                events.add("ready");
            }

            @Override
            public void onAdLeftApplication(AdView ad) {
                events.add("left application");
            }

            @Override
            public void onAdError(AdView ad, AdError error) {
                events.add("error " + error.name());
            }
        });
        activity.setContentView(adView);
        adView.loadAd();
        MraidWebView web = page(adView);
        finishPage(web);
        return web;
    }

    /** The creative navigates to the URI, after the user's tap when byUser. */
    protected static void send(WebView web, String uri, boolean byUser) {
        if (byUser) {
            // A single ACTION_UP at 0,0 stands for the user's tap before the navigation.
            web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // Cleared after the tap but before the navigation, so scripts caused by the touch are not
        // counted.
        scripts(web).clear();
        // Calling the client directly is how the creative's navigation reaches the SDK here; the
        // return value is ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, uri);
        idle(0);
    }

    /** Starts the AdActivity that the SDK asked for last. */
    protected static ActivityController<AdActivity> startedAdActivity() {
        // getNextStartedActivity consumes the intent, so each call takes the next started
        // activity; setup drives the activity through create, start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }
}
