package com.velneza.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        VelneZa.with(run.activity, "pub-key");
        VelneZa.cacheInterstitial("v10");
        run.idle();
        assertEquals(1, run.requests("generateUserIdentifier").size());
        assertTrue(run.requests("matchAd", "sub_id=v10").get(0).contains("user_velneza_uuid=" + id));
    }

    @Test
    public void aUserBlockedForImpressionsWithoutClicksIsReportedInsteadOfGettingVideos() {
        VelneZa.with(run.activity, "pub-key");
        VelneZa.getInstance().putIntProperty("impressionWithoutClickCounter", 15);
        VelneZa.cacheRewardedVideo("v10");
        run.idle();
        assertEquals(Arrays.asList("POST /ad/api/reportInfo sdk_info2=0"), run.requests("reportInfo"));
        assertTrue(run.requests("matchAd", "ad_type=video").isEmpty());
    }
}
