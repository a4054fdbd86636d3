/*
 * Checks VideoAd's rules: the daily play cap, the limit of impressions without a click, reuse of
 * ad pages kept on disk only while their offer is live, and the clean-up of the video cache. It
 * also checks that the timer recovers failed loads, and that shows are tied to a platform and ad
 * unit. Timers are not waited for: their static TimerTask fields are read by reflection and run
 * directly. ShadowLoadingWebView collects loaded WebViews in LOADED, which the tests scan to see
 * which pages were rendered.
 */
package com.velneza.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.velneza.sdk.ShadowLoadingWebView;
import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.DeviceInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of the video ads: play caps, impressions without a click, the disk caches, the timers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLoadingWebView.class)
public class VideoAdRulesTest {
    /**
     * One day in milliseconds. Because the value is long, 31 * DAY (2,678,400,000) is computed
     * without the int overflow it would otherwise hit.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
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

    /**
     * Caching and then finishing the load must leave the video ready, so the show returns true.
     */
    private void cacheAndShow(String placement) throws InterruptedException {
        VelneZa.cacheRewardedVideo(placement);
        run.finishVideoLoad();
        assertTrue(VelneZa.showRewardedVideo(run.activity, placement));
    }

    /** Runs one of the tasks that VideoAd's timers run (every 30 s, every 3 min). */
    private void tick(String task) throws Exception {
        // run() executes the task on the test thread, and idle lets the work it queued finish.
        timerTask(task).run();
        run.idle();
    }

    /** Lets a video taken from the disk render (a second after its offer check) and finishes its page. */
    private void finishDiskVideoLoad() {
        run.idleFor(2);
        // The last WebView in LOADED is taken as the disk video's page, and its page finish is
        // triggered by hand.
        WebView web = ShadowLoadingWebView.LOADED.get(ShadowLoadingWebView.LOADED.size() - 1);
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        run.idleFor(1);
    }

    private static TimerTask timerTask(String task) throws Exception {
        // Reads a static VideoAd field by reflection, so renaming the field breaks these tests.
        Field field = VideoAd.class.getDeclaredField(task);
        field.setAccessible(true);
        return (TimerTask) field.get(null);
    }

    @Test
    public void aVideoPlayedAsOftenAsTheDayAllowsIsNotReadyAgainUntilTheNextDay() throws Exception {
        // A limit of one play per timeframe. After one show the placement is not ready; moving the
        // last-played time back a day makes it ready again.
        run.server.addMatchHeader("VideoPlayTimeframeLimit: 1");
        cacheAndShow("capped");
        run.finishVideoLoad(); // the next video, cached as the first one was shown
        assertFalse(VelneZa.isRewardedVideoReady("capped"));
        VelneZa.getInstance().putLongProperty("UserVideoLastPlayedTimestamp", System.currentTimeMillis() - DAY);
        assertTrue(VelneZa.isRewardedVideoReady("capped"));
    }

    @Test
    public void afterTheImpressionsAllowedWithoutAClickTheUserGetsNoMoreVideos() throws Exception {
        // With one impression allowed without a click, the single show reaches the limit. No
        // further matchAd follows for the placement, and a reportInfo is sent instead.
        run.server.addMatchHeader("VideoMaxImpressionsWithoutClick: 1");
        cacheAndShow("unclicked");
        assertEquals(1, run.requests("matchAd", "sub_id=unclicked").size());
        assertEquals(Arrays.asList("POST /ad/api/reportInfo sdk_info2=0"), run.requests("reportInfo"));
    }

    @Test
    public void aVideoKeptOnDiskIsShownOnlyWhileItsOfferIsLive() throws Exception {
        // The same page is written under both video file names, differing only in the offer data
        // that fills %s. The interstitial page's rguid is "gone".
        String html = "<video src=\"" + run.server.adServerUrl() + "/v.mp4\"></video><input name=\"offer_data\" value=\"%s\">";
        write(new File(VelneZa.getInstance().getAggGradeFolderName(), "velneza_rewarded_video.html"),
                String.format(html, "v1|advv1|payoutv1|rguid-0002"));
        write(new File(VelneZa.getInstance().getAggGradeFolderName(), "velneza_interstitial_video.html"),
                String.format(html, "v1|advv1|payoutv1|gone"));
        VelneZa.cacheRewardedVideo();
        VelneZa.cacheInterstitialVideo();
        run.idleFor(2);
        // Each kept page is checked with checkAdvOffer before use. The rewarded page is taken with
        // no new matchAd. The interstitial page, whose offer is gone, is replaced by a
        // non-rewarded matchAd.
        assertEquals(2, run.requests("checkAdvOffer").size());
        assertEquals(Arrays.asList(), run.requests("matchAd", "is_rewarded=true"));
        assertEquals(1, run.requests("matchAd", "is_rewarded=false").size());
        String pages = "";
        for (WebView page : ShadowLoadingWebView.LOADED) {
            pages += shadowOf(page).getLastLoadDataWithBaseURL().data;
        }
        // No rendered page contains "gone", so the kept page with the dead offer was never shown.
        assertTrue(pages.contains("/v.mp4") && pages.contains("rguid-0002") && !pages.contains("gone"));
    }

    @Test
    public void theCleanUpDropsVideosOlderThanThirtyDaysAndTheOldestBeyondTheLimit() throws Exception {
        File dir = new File(run.activity.getExternalCacheDir(), "VelneZa");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        // One file 31 days old, then sixteen more, each a minute older than the last: 0.mp4 is the
        // newest and 15.mp4 the oldest.
        File stale = write(new File(dir, "stale.mp4"), "");
        stale.setLastModified(now - 31 * DAY);
        for (int i = 0; i < 16; i++) {
            write(new File(dir, i + ".mp4"), "").setLastModified(now - i * 60000L);
        }
        tick("checkVideoCacheLimitTimerTaskAsync");
        assertFalse(stale.exists());
        // Besides the 31-day file, the oldest of the sixteen is dropped too, leaving 15 files in
        // the folder.
        assertFalse(new File(dir, "15.mp4").exists());
        assertEquals(15, dir.list().length);
    }

    @Test
    public void aFailedVideoIsRecoveredByTheTimerUnlessItHadNoMatch() throws Exception {
        // A no-match placement and a placement whose request fails on a wrong path, as in the
        // AdManager case. Only the failed one may be asked again by the timer.
        run.server.setNoMatch(true);
        VelneZa.cacheRewardedVideo("held");
        run.idle();
        PreferenceManager.getDefaultSharedPreferences(run.activity).edit()
                .putString("ad_server", run.server.adServerUrl().replace("/api", "/wrong")).commit();
        VelneZa.cacheRewardedVideo("retried");
        run.idle();
        tick("checkCacheTimerTaskAsync");
        assertEquals(1, run.requests("matchAd", "sub_id=held").size());
        // Splitting gives one more piece than there are occurrences, hence the minus one. A count
        // of two means the timer asked for the placement again.
        assertEquals(2, run.server.requests().toString().split("sub_id=retried").length - 1);
    }

    @Test
    public void aVideoWhoseDownloadBreaksOffLeavesNoFileToBeTakenForIt() throws Exception {
        // The server breaks off the clip's download. The test expects a single attempt and no file
        // left in the VelneZa cache folder, so a partial file is never taken for the video.
        run.server.setCutShort("/video/clip.mp4");
        VelneZa.cacheRewardedVideo("cut");
        run.idle();
        assertEquals(1, run.server.requests().toString().split("/video/clip.mp4").length - 1);
        assertEquals(Arrays.asList(), Arrays.asList(new File(run.activity.getExternalCacheDir(), "VelneZa").list()));
    }

    @Test
    public void aFailedCacheOnlyVideoIsRenderedAgainWhenTheTimersThreadRecoversIt() throws Exception {
        // Two kept rewarded pages point at a video that the device does not have.
        for (String name : new String[] {"velneza_rewarded_video.html", "velneza_rewarded_video2.html"}) {
            write(new File(VelneZa.getInstance().getAggGradeFolderName(), name), "<video src=\"" + run.server.adServerUrl() + "/kept.mp4\"></video>");
        }
        VideoAd.setIsCacheOnly(true, AdType.VIDEO, "kept", true);
        VelneZa.cacheRewardedVideo("kept");
        finishDiskVideoLoad();
        assertFalse(VelneZa.isRewardedVideoReady("kept")); // its video is not on the device
        Thread timer = new Thread(timerTask("checkCacheTimerTaskAsync")); // a thread with no Looper
        // The render the task starts must still reach the main looper from a thread without a
        // Looper, as the pages in LOADED show.
        timer.start();
        timer.join();
        run.idleFor(2);
        String pages = "";
        for (WebView page : ShadowLoadingWebView.LOADED) {
            pages += shadowOf(page).getLastLoadDataWithBaseURL().data;
        }
        // Three pieces mean "/kept.mp4" appears twice across the rendered pages: once from the
        // first cache and once from the timer's recovery.
        assertEquals(3, pages.split("/kept.mp4").length); // rendered twice
    }

    @Test
    public void aVideoCachedForAPlatformAndAdUnitIsShownThroughThemOnly() throws Exception {
        VelneZa.cacheRewardedVideo("unit");
        run.finishVideoLoad();
        // The video was cached without a platform or ad unit, so a show for ANDROID_TABLET and
        // unit-7 finds nothing.
        assertFalse(VideoAd.show(run.activity, "unit", true, DeviceInfo.ANDROID_TABLET, "unit-7", false));
        VideoAd.cache(DeviceInfo.ANDROID_TABLET, "unit-7", AdType.VIDEO, "unit", true); // from the disk this time
        finishDiskVideoLoad();
        // A support Fragment in a FragmentActivity. Showing through the fragment starts the ad
        // screen from its host, and the intent carries the ad unit.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "game").commitNow();
        assertTrue(VideoAd.show(fragment, "unit", true, DeviceInfo.ANDROID_TABLET, "unit-7", false));
        assertEquals("unit-7", shadowOf(host).getNextStartedActivity().getStringExtra("INTENT_PARAM_AD_UNIT"));
    }

    /**
     * Writes the text in the platform's default charset, replacing any existing file, and returns
     * the file so that a call to setLastModified can follow.
     */
    private static File write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }
}
