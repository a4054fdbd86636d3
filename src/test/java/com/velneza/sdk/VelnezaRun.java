/*
 * Sets up one Robolectric test run for the Velneza SDK: starts the stub ad server, builds an
 * activity, routes the SDK's AsyncTasks onto the calling thread and points the SDK at the server.
 * It then offers looper pumping and waits that tests use to drive downloads, reward polls and
 * server requests.
 */
package com.velneza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.adserver.VelnezaAdServer;

/**
 * A test's host: the stand-in ad server, the SDK pointed at it by its "ad_server" preference, and
 * Unity's activity. The SDK's requests run at once on the calling thread; idle() delivers them.
 */
public class VelnezaRun {
    public final VelnezaAdServer server = VelnezaAdServer.start();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public VelnezaRun() {
        // Replaces the AsyncTask executor so background work runs synchronously inside execute;
        // only results posted to the main looper wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // commit() writes synchronously, so the URL is stored before any SDK code reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ad_server", server.adServerUrl()).commit();
        UnityPlayer.currentActivity = activity;
    }

    public void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(int seconds) {
        // Moves the looper clock forward, running delayed tasks as they fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Waits for the video ad's download and the view it pre-renders, finishes that view's page
     * load (Robolectric loads none) and returns its WebView, the one a show puts on screen.
     */
    public WebView finishVideoLoad() throws InterruptedException {
        int loaded = ShadowLoadingWebView.LOADED.size();
        // Polls every 50 ms, up to 200 times (10 s), for a new entry in LOADED.
        for (int i = 0; i < 200 && ShadowLoadingWebView.LOADED.size() == loaded; i++) {
            Thread.sleep(50);
            idle();
        }
        WebView web = ShadowLoadingWebView.LOADED.get(ShadowLoadingWebView.LOADED.size() - 1);
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        // One more second lets the tasks scheduled by the finished load run.
        idleFor(1);
        return web;
    }

    /**
     * Makes the rewards waiting in the SDK's store due now (it times them by the wall clock) and
     * runs the poll that the SDK schedules 20 s after an ad is added.
     */
    public void pollRewardsNow() {
        // Zeroing next_update_time makes every stored reward due.
        activity.openOrCreateDatabase("rewarded_ads.db", 0, null).execSQL("UPDATE rewarded_ads SET next_update_time = 0");
        idleFor(21);
    }

    /** The requests received on an API path, such as "matchAd". */
    public List<String> requests(String path) {
        return requests(path, "");
    }

    /**
     * Those that contain the given text. (AdManager's timer may refresh the ads of earlier tests
     * at any time, so a test looks for its own.)
     */
    public List<String> requests(String path, String containing) {
        List<String> found = new ArrayList<String>();
        for (String request : server.requests()) {
            // E.g. "GET /ad/api/checkRewarded?rguid=..." matches the path checkRewarded; the path
            // must be followed by '?', a space or the end, so matchAd does not match matchAdX.
            if (request.matches("[A-Z]+ /ad/api/" + path + "([? ].*)?") && request.contains(containing)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Waits (up to 10 s) for work on other threads to reach the server. */
    public List<String> awaitRequests(String path) throws InterruptedException {
        for (int i = 0; i < 200 && requests(path).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        return requests(path);
    }
}
