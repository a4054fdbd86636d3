package in.ubee.api.ads.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.MraidAdTestBase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * U18: the MRAID commands of an ad and the state each one takes it to; then the commands it
 * cannot run, which come back to it as error events.
 */
public class MraidBridgeTest extends MraidAdTestBase {

    @Test
    public void eachCommandTakesTheAdToItsState() throws Exception {
        // On load the ad is told its placement, that storePicture is supported, its default state,
        // and that it is ready.
        MraidWebView web = loadExpandableAd();
        assertTrue(scripts(web).toString(), scripts(web).containsAll(Arrays.asList("setPlacementType('inline');",
                "setSupports('storePicture',true);", "setState('default');", "fireReadyEvent();")));
        // The default width is kept so the test can check that close restores it.
        int width = web.getLayoutParams().width;
        assertEquals(AdType.DISPLAY_BANNER_MEDIUM_RECTANGLE.getWidthPx(activity), width);

        // A 320x100 resize with a custom close at bottom-left gives the web view width 320 and
        // enables the ad view's close button with bottom-left gravity.
        send(web, "mraid://resize?width=320&height=100&offsetX=0&offsetY=0&allowOffscreen=false&customClosePosition=bottom-left", false);
        assertEquals("setState('resized');", scripts(web).get(0));
        assertEquals(320, web.getLayoutParams().width);
        assertTrue(adView.isCloseEnabled() && adView.getCloseButtonGravity() == (Gravity.BOTTOM | Gravity.LEFT));

        // Close from resized returns to default: the width is restored and the close button is
        // disabled and back at top-right.
        send(web, "mraid://close", false);
        assertEquals("setState('default');", scripts(web).get(0));
        assertEquals(width, web.getLayoutParams().width);
        assertTrue(!adView.isCloseEnabled() && adView.getCloseButtonGravity() == (Gravity.TOP | Gravity.RIGHT));

        // Expand runs only with a user click; it starts an AdActivity that takes the web view into
        // its content.
        send(web, "mraid://expand", true);
        assertEquals("setState('expanded');", scripts(web).get(0));
        ActivityController<AdActivity> expanded = startedAdActivity();
        View content = expanded.get().findViewById(android.R.id.content);
        // A shared root view shows the web view now lives in the expanded activity's window.
        assertTrue(web.isShown() && web.getRootView() == content.getRootView());

        ArrayList<View> closeButton = new ArrayList<View>();
        content.findViewsWithText(closeButton, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // With usecustomclose true the SDK's own close button is hidden.
        send(web, "mraid://usecustomclose?shouldUseCustomClose=true", false);
        assertEquals(View.GONE, closeButton.get(0).getVisibility());
        // forceOrientation landscape, with orientation changes disallowed, sets the activity's
        // requested orientation.
        send(web, "mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape", false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, expanded.get().getRequestedOrientation());

        // Close from expanded returns to default; once the activity is destroyed the web view is
        // back under adView.
        send(web, "mraid://close", false);
        expanded.pause().stop().destroy();
        assertTrue(scripts(web).contains("setState('default');"));
        assertSame(adView, web.getParent());

        // Close from default hides the ad: state hidden, not viewable, adView gone, and across the
        // whole walk only the ready event reached the listener.
        send(web, "mraid://close", false);
        assertTrue(scripts(web).containsAll(Arrays.asList("setState('hidden');", "setViewable(false);")));
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals("[ready]", events.toString());
    }

    @Test
    public void theBannerRefreshesAgainAfterItsExpandedAdCollapses() throws Exception {
        MraidWebView web = loadExpandableAd();
        send(web, "mraid://expand", true);
        ActivityController<AdActivity> expanded = startedAdActivity();
        send(web, "mraid://close", false);
        expanded.pause().stop().destroy();
        // Advancing the main looper by the refresh interval after the collapse must start a
        // refresh, seen as a second ad_for POST.
        idle(adView.getAutoRefreshIntervalInMillis());
        await(() -> server.requests().stream().filter(r -> r.startsWith("POST /ads.sdk-vendor.example/api/v3/ad_for")).count() == 2);
    }

    @Test
    public void aPageThatArrivesAfterItsAdClosedIsDropped() throws Exception {
        // A bridge with no ad around it; openUrl starts fetching the page and destroy is called
        // before the response arrives.
        MraidBridge bridge = new MraidBridge(activity);
        idle(0);
        assertTrue(bridge.openUrl(server.url() + "/www.site.example/expanded.html"));
        bridge.destroy();
        await(() -> server.requests().contains("GET /www.site.example/expanded.html"));
        // About one second of sleeping and idling lets the page response arrive, and the destroyed
        // bridge must not take it into a web view.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertNull(bridge.getWebView());
    }

    @Test
    public void commandsTheAdCannotRunComeBackAsErrorEvents() throws Exception {
        MraidWebView web = loadExpandableAd();
        // Each case is a command URL and the arguments of its expected fireErrorEvent; every error
        // is followed by nativeCallComplete with the same command name.
        String[][] cases = {
                {"mraid://fly?to=moon", "'unspecified','Unspecified MRAID Javascript command'"},
                {"mraid://expand", "'expand','Cannot execute this command (expand) unless the user clicks'"},
                {"mraid://resize?width=320", "'resize','Missing required parameters for (resize)'"},
                {"mraid://resize?width=5000&height=50&offsetX=0&offsetY=0&allowOffscreen=false",
                        "'resize','The resized ad would not fit on the screen'"},
                {"mraid://setOrientationProperties?forceOrientation=sideways",
                        "'setOrientationProperties','Invalid forceOrientation: sideways'"},
        };
        for (String[] c : cases) {
            send(web, c[0], false);
            // The command name is the text before the first comma, for example "'resize'" from
            // "'resize','Missing required parameters for (resize)'".
            String command = c[1].substring(0, c[1].indexOf(','));
            assertEquals("[fireErrorEvent(" + c[1] + ");, nativeCallComplete(" + command + ");]", scripts(web).toString());
        }
        // Even with a user click, createCalendarEvent is refused as unsupported.
        send(web, "mraid://createCalendarEvent?description=Sale", true);
        assertEquals("[fireErrorEvent('createCalendarEvent','createCalendarEvent is not supported');, "
                + "nativeCallComplete('createCalendarEvent');]", scripts(web).toString());
    }
}
