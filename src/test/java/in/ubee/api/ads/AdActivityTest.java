package in.ubee.api.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import in.ubee.api.ads.mraid.MraidWebView;
import in.ubee.api.models.NotificationAd;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * U14: AdActivity takes an ad's clicks full screen: the ad's page in the app, its picture saved,
 * the ad expanded to a page of its own; and it shows a notification ad's content.
 */
public class AdActivityTest extends MraidAdTestBase {

    @Test
    public void aClickOpensTheAdsPageInTheApp() throws Exception {
        MraidWebView web = loadExpandableAd();
        // The click URL uses the adsdk scheme and is encoded so it passes as one url parameter;
        // the ad then gets the "left application" event after "ready".
        send(web, "mraid://open?url=" + Uri.encode("adsdk://clicks.example/clicks?key=visit"), true);
        assertEquals("[ready, left application]", events.toString());

        // The first AdActivity handles the click and finishes; the second shows the page the click
        // leads to.
        AdActivity click = startedAdActivity().get();
        assertTrue(click.isFinishing());
        AdActivity page = startedAdActivity().get();
        WebView browser = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The landing page is loaded from the test server's URL, so the page fetched lives on that
        // server.
        assertEquals(server.url() + "/www.site.example/landing.html", shadowOf(browser).getLastLoadedUrl());

        // The back key goes back in the page's history first.
        shadowOf(browser).setCanGoBack(true);
        // With history available, the back press calls goBack once and leaves the activity open.
        page.onBackPressed();
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aNotificationAdShowsItsOwnContent() {
        // Only the HTML content field is checked; the other fields are there to satisfy the
        // constructor.
        NotificationAd ad = new NotificationAd("notification-2", AdType.NOTIFICATION, null, null, new HashMap<String, String>(),
                new HashMap<String, String>(), "Sale", "Today only", null, null, "<p>Two coffees for one</p>", null, null, null);
        // True means an activity was started to show the ad.
        assertTrue(AdActivity.startActivityToShowNotificationAd(activity, ad));
        AdActivity shown = startedAdActivity().get();
        WebView content = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // The HTML is passed through loadData as it is, not loaded from a URL.
        assertEquals("<p>Two coffees for one</p>", shadowOf(content).getLastLoadData().data);
    }

    @Test
    public void storePictureSavesTheAdsPicture() throws Exception {
        MraidWebView web = loadExpandableAd();
        send(web, "mraid://storePicture?uri=" + Uri.encode(server.url() + "/www.site.example/picture.png"), true);
        final AdActivity store = startedAdActivity().get();
        // Waits until the activity finishes, which happens after the picture has been fetched and
        // saved.
        await(store::isFinishing);

        assertTrue(server.requests().contains("GET /www.site.example/picture.png"));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // One file in the public Pictures directory, named picture_ followed by digits and ".png",
        // with some content.
        assertTrue(saved[0].getName(), saved[0].getName().matches("picture_\\d+\\.png") && saved[0].length() > 0);
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expandToAUrlShowsThatPageFullScreenUntilItCloses() throws Exception {
        MraidWebView web = loadExpandableAd();
        send(web, "mraid://expand?url=" + Uri.encode(server.url() + "/www.site.example/expanded.html"), true);
        // The original ad is told it is expanded as soon as the command is handled.
        assertTrue(scripts(web).contains("setState('expanded');"));

        ActivityController<AdActivity> expanded = startedAdActivity();
        MraidWebView page = page(expanded.get().findViewById(android.R.id.content));
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The expanded page's HTML includes the mraidbridge script along with the content fetched
        // from the server.
        assertTrue(html.contains("window.mraidbridge") && html.contains("Stand-in expanded ad"));
        finishPage(page);
        // After the page finishes loading it gets the expanded state, viewability and the ready
        // event, in the same way the first ad did.
        assertTrue(scripts(page).containsAll(Arrays.asList(
                "setState('expanded');", "setViewable(true);", "fireReadyEvent();")));

        send(page, "mraid://close", false);
        assertTrue(expanded.get().isFinishing());
        // The original ad only returns to the default state and becomes visible again once the
        // expanded activity has gone through pause, stop and destroy.
        expanded.pause().stop().destroy();
        assertTrue(scripts(web).contains("setState('default');"));
        assertTrue(web.isShown());
    }
}
