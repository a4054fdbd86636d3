/*
 * Checks the identifiers the SDK sends. The installation id is fetched from generateUserIdentifier
 * once and carried by every matchAd. A user blocked for impressions without clicks is reported
 * through reportInfo and gets no video requests, while interstitials are still matched with the
 * advertising id.
 */
package com.velneza.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.velneza.sdk.VelnezaRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VelneZaReportsTest {
    private VelnezaRun run;

    @Before
    public void setUp() {
        run = new VelnezaRun();
    }

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void theServerGivesTheInstallationIdOnceAndEachMatchCarriesIt() {
        VelneZa.with(run.activity, "pub-key");
        run.idle();
        String id = VelneZa.getInstance().getInstallationUuid();
        assertNotNull(id);
        // A second with() on the same key must reuse the stored id, so only one
        // generateUserIdentifier request appears.
        VelneZa.with(run.activity, "pub-key");
        VelneZa.cacheInterstitial("v10");
        run.idle();
        assertEquals(1, run.requests("generateUserIdentifier").size());
        assertTrue(run.requests("matchAd", "sub_id=v10").get(0).contains("user_velneza_uuid=" + id));
    }

    @Test
    public void aUserBlockedForImpressionsWithoutClicksIsReportedInsteadOfGettingVideos() {
        PackageInfo playServices = new PackageInfo(); // the device's advertising id comes from it
        playServices.packageName = "com.google.android.gms";
        shadowOf(run.activity.getPackageManager()).installPackage(playServices);
        VelneZa.with(run.activity, "pub-key");
        String adId = VelneZa.getInstance().getGoogleAdvertisingId();
        // Puts the impressions-without-click counter at 15, which the test expects to block
        // videos. The video cache then sends reportInfo instead of a video matchAd, while the
        // interstitial is still requested.
        VelneZa.getInstance().putIntProperty("impressionWithoutClickCounter", 15);
        VelneZa.cacheRewardedVideo("v10");
        VelneZa.cacheInterstitial("v10");
        run.idle();
        // The report is a POST carrying the advertising id as user_identifier, together with
        // sdk_info2=0.
        assertEquals(Arrays.asList("POST /ad/api/reportInfo user_identifier=" + adId + "&sdk_info2=0"), run.requests("reportInfo"));
        assertTrue(run.requests("matchAd", "ad_type=video").isEmpty());
        assertTrue(run.requests("matchAd", "sub_id=v10").get(0).contains("google_advertising_id=" + adId));
    }
}
