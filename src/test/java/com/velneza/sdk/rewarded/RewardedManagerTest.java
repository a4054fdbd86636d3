/*
 * Checks RewardedManager's polling of pending rewards against the stub server: failed checks free
 * their slot so a waiting reward is polled, a pending answer is retried after the server's
 * interval, and a check whose answer is cut short fails its reward.
 */
package com.velneza.sdk.rewarded;

import static org.junit.Assert.assertEquals;

import com.velneza.sdk.VelnezaRun;
import com.velneza.sdk.view.VelneZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedManagerTest {
    /**
     * JUnit builds a new test object per test, so each test gets its own server and activity.
     */
    private final VelnezaRun run = new VelnezaRun();
    private final List<String> results = new ArrayList<String>();
    private final RewardedManager.Listener recorder = new RewardedManager.Listener() {
        @Override
        public void onRewardFailed(String rguid, String offerId) {
            results.add("failed " + rguid);
        }

        @Override
        public void onRewardSucceeded(String rguid, String offerId, Integer rewardTokens, String rewardTokensName) {
            results.add(rguid + " " + rewardTokens + " " + rewardTokensName);
        }
    };

    @After
    public void tearDown() {
        run.server.stop();
    }

    @Test
    public void aPendingRewardIsPolledAgainUntilRewardedAndFailedChecksFreeThePoll() throws Exception {
        VelneZa.with(run.activity, "pub-key");
        RewardedManager.with(run.activity);
        RewardedManager.getInstance().setListener(recorder);
        // three offers the server does not know, which take all three polling slots, then a real one
        for (String rguid : new String[] {"x1", "x2", "x3"}) {
            RewardedManager.getInstance().addPendingAd(rguid, "o1");
        }
        RewardedManager.getInstance().addPendingAd("rguid-0001", "o1");
        // One poll pass: the three unknown offers fail, then the freed slot lets rguid-0001 be
        // checked and found still pending.
        run.pollRewardsNow();
        assertEquals(Arrays.asList("failed x1", "failed x2", "failed x3"), results);
        assertEquals(4, run.requests("checkRewarded").size()); // the real one: pending

        // A wall-clock wait past the server's poll delay, since the store times rewards by the
        // wall clock.
        Thread.sleep(1100);
        run.idleFor(2);
        // The retry finds it rewarded with 100 gems, after one more request (5 in all).
        assertEquals(Arrays.asList("failed x1", "failed x2", "failed x3", "rguid-0001 100 gems"), results);
        assertEquals(5, run.requests("checkRewarded").size());
    }

    @Test
    public void aCheckWhoseAnswerBreaksOffFailsTheReward() throws Exception {
        VelneZa.with(run.activity, "pub-key");
        RewardedManager.with(run.activity);
        RewardedManager.getInstance().setListener(recorder);
        // Breaks off the answer to every checkRewarded request.
        run.server.setCutShort("/ad/api/checkRewarded");
        RewardedManager.getInstance().addPendingAd("rguid-0001", "o1");
        run.pollRewardsNow();
        assertEquals(Arrays.asList("failed rguid-0001"), results);
    }
}
