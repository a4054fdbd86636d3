package com.velneza.sdk.rewarded;

import android.content.Context;
import android.os.Handler;

import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.rest.AdApiServiceSimple;
import com.velneza.sdk.rest.ApiFactory;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A RewardedManager - responsible for listening the status of rewarded
 * ads: whether they were completed successfully, failed or pending.
 */
public class RewardedManager {
    /**
     * Cap on concurrent checkRewarded calls. The counter rises before each call and falls in every
     * callback, so each callback frees a slot.
     */
    private static final Integer MAX_POLLING_THREADS = 3;
    /**
     * Seconds to wait after an ad is added before its first status check.
     */
    private static final long DELAY_POLLING_START = 20L;

    private static RewardedManager mInstance;

    private final Object mListenerLock = new Object();

    private final Storage mDbHelper;
    private Listener mListener;
    private AtomicLong mPollingRequestsCount;
    private Handler mPollingDelayHandler;
    /**
     * Throws until with() has been called; there is no lazy creation.
     */
    public static RewardedManager getInstance() {
        if (mInstance == null) {
            throw new NullPointerException("Initialize " + RewardedManager.class.getName() + " using " +
                    RewardedManager.class.getSimpleName() + ".with(<context>) before usage");
        }

        return mInstance;
    }

    /**
     * Build a RewardedManager and a Storage class to store the different status of rewarded
     * campaigns.
     * @param context the application context.
     */
    public RewardedManager(Context context) {
        mDbHelper = new Storage(context);

        mPollingRequestsCount = new AtomicLong();

        runThreadIfNeeded();
    }

    /**
     * Storage keeps the ad as Failed. It is removed only when a listener is present; otherwise
     * setListener delivers and removes it later.
     */
    private void rewardFailed(final ErrorCode errorCode, final AdItem item) {
        mPollingRequestsCount.decrementAndGet();

        AgLog.e("Failed to retrieve rewarded ad " + errorCode);

        mDbHelper.updateAdState(item.getRguid(), item.getOfferId(), AdItem.State.Failed, null, null, null);

        synchronized (mListenerLock) {
            if (mListener != null) {
                mListener.onRewardFailed(item.getRguid(), item.getOfferId());

                mDbHelper.removeAd(item);
            }
        }

        runThreadIfNeeded();
    }

    /**
     * pollingSeconds is the interval passed to onRewardedPending. A null item returns without
     * rescheduling.
     */
    private void rewardPending(Integer pollingSeconds, final AdItem item) {
        mPollingRequestsCount.decrementAndGet();
        if (item == null) {
            AgLog.e("Invalid null reward item");
        } else {
            AgLog.i("Rewarded ad received pending status: " + item.toString());
            mDbHelper.updateAdState(item.getRguid(), item.getOfferId(), AdItem.State.Pending, pollingSeconds, null, null);
            runThreadIfNeeded();
        }
    }

    /**
     * Storage keeps the ad as Succeeded with its tokens. It is removed only once a listener has
     * been notified; otherwise setListener replays it.
     */
    private void rewardSucceeded(Integer rewardTokens, String tokensName, final AdItem item) {
        mPollingRequestsCount.decrementAndGet();
        if (item == null) {
            AgLog.e("Invalid null reward item");
        } else {
            AgLog.i("Rewarded ad completed: " + item.toString());

            mDbHelper.updateAdState(item.getRguid(), item.getOfferId(), AdItem.State.Succeeded, null, rewardTokens, tokensName);

            synchronized (mListenerLock) {
                if (mListener != null) {
                    AgLog.d("rewardSucceeded -> Rguid = " + item.getRguid() + ", OfferId = " + item.getOfferId() + ", RewardTokens = " + item.getRewardTokens() + ", TokensName = " + item.getRewardTokensName());
                    mListener.onRewardSucceeded(item.getRguid(), item.getOfferId(), rewardTokens, tokensName);
                    mDbHelper.removeAd(item);
                }
            }

            runThreadIfNeeded();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. Replacing the field does not cancel earlier posted runnables.
     */
    private void runThreadDelayed(long delay) {
        mPollingDelayHandler = new Handler();
        mPollingDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runThreadIfNeeded();
            }
        }, delay);
    }

    /**
     * With expired ads, starts checks until the concurrency cap is hit; the rest wait for a freed
     * slot. Without any, schedules a single wake-up for the first Pending ad.
     */
    private void runThreadIfNeeded() {
        Collection<AdItem> rewardRequests = mDbHelper.getExpiredPendingAds();

        if (rewardRequests.isEmpty()) {
            AgLog.d("No rewarded ads pending");
            Collection<AdItem> pendingRewardedAds = mDbHelper.getAdsWithState(AdItem.State.Pending);
            if (!pendingRewardedAds.isEmpty()) {
                AdItem pendingRewardedAd = pendingRewardedAds.iterator().next();
                Long delay = pendingRewardedAd.getNextUpdateTime();
                // A missing next-update time means poll immediately. A time already passed gives a
                // delay at or below zero, which also runs as soon as possible.
                if (delay == null) {
                    delay = 0L;
                } else {
                    delay = delay - new Date().getTime();
                }
                // Integer division: a delay of 45500 ms logs as 45 seconds.
                AgLog.i("Scheduling rewarded manager in " + Long.toString(delay / 1000L) + " seconds");
                runThreadDelayed(delay);
            }
        } else {
            AgLog.d("Number of pending rewarded ads: " + Integer.toString(rewardRequests.size()));

            Iterator<AdItem> iter = rewardRequests.iterator();
            // The count is checked before each item, so at most three checks are in flight at any
            // time.
            while ((mPollingRequestsCount.get() < MAX_POLLING_THREADS) && iter.hasNext()) {
                final AdItem item = iter.next();
                mPollingRequestsCount.incrementAndGet();

                // Marked Processing before the request, so the stored state shows a check in
                // flight.
                mDbHelper.updateAdState(item.getRguid(), item.getOfferId(), AdItem.State.Processing, null, null, null);

                AdApiServiceSimple service = ApiFactory.getInstance().createAdApiService();
                service.checkRewarded(item.getRguid(), item.getOfferId(), new AdApiServiceSimple.CheckRewardedListener() {
                    @Override
                    public void onRewardedCompleted(Integer rewardsTokens, String tokenName) {
                        rewardSucceeded(rewardsTokens, tokenName, item);
                    }

                    @Override
                    public void onRewardedFailed(ErrorCode errorCode) {
                        rewardFailed(errorCode, item);
                    }

                    @Override
                    public void onRewardedPending(Integer pollingSeconds) {
                        rewardPending(pollingSeconds, item);
                    }
                });
            }
        }
    }

    /**
     * Each call replaces the singleton with a new instance, which starts its own polling.
     */
    public static void with(Context context) {
        mInstance = new RewardedManager(context);
    }

    /**
     * Add a Reward Ad to track inside the RewardManager.
     * @param rguid  the rguid obtained by the Ad.
     * @param offerId  the offerId of the ad.
     * @return true if the Ad was successfully added.
     */
    public Boolean addPendingAd(String rguid, String offerId) {
        AgLog.d("Adding new pending rewarded ad: " + rguid + " / " + offerId);
        // Returns the storage result. Polling is scheduled either way.
        Boolean result = mDbHelper.addPendingAd(new AdItem(AdItem.State.Pending, rguid, offerId, null, null, null));
        runThreadDelayed(DELAY_POLLING_START * 1000L);
        return result;
    }

    /**
     * Remove the current Listener for Reward.
     * @param listener the listener to be released.
     */
    public void removeListener(Listener listener) {
        // Only the listener currently set may be removed; any other instance throws. The lock is
        // the one the reward callbacks hold, so none of them sees the listener half changed.
        synchronized (mListenerLock) {
            if (mListener != listener)
                throw new IllegalStateException("Trying to remove not owned rewarded ads listener");

            mListener = null;
        }
    }

    /**
     * Set the current listener for Reward, in order to
     * receive real-time updates.
     * @param listener the listener for AdItem status.
     */
    public void setListener(Listener listener) {
        synchronized (mListenerLock) {
            // Only one listener at a time. Call removeListener before setting another.
            if (mListener != null)
                throw new IllegalStateException("Only one rewarded ads listener allowed");

            mListener = listener;

            // Replays results that arrived with no listener set, then deletes them so each is
            // delivered only once. Succeeded ads are handled before Failed ones.
            Collection<AdItem> completedRewardedAds = mDbHelper.getAdsWithState(AdItem.State.Succeeded);
            for (AdItem item : completedRewardedAds) {
                AgLog.d("Rguid = " + item.getRguid() + ", OfferId = " + item.getOfferId() + ", RewardTokens = " + item.getRewardTokens() + ", TokensName = " + item.getRewardTokensName());
                mListener.onRewardSucceeded(item.getRguid(), item.getOfferId(), item.getRewardTokens(), item.getRewardTokensName());
            }
            AgLog.i("Number of successful rewarded ads removed from the database: " + Integer.valueOf(mDbHelper.removeAds(completedRewardedAds)).toString());

            Collection<AdItem> failedRewardedAds = mDbHelper.getAdsWithState(AdItem.State.Failed);
            for (AdItem item : failedRewardedAds) {
                mListener.onRewardFailed(item.getRguid(), item.getOfferId());
            }
            AgLog.i("Number of failed rewarded ads removed from the database: " + Integer.valueOf(mDbHelper.removeAds(failedRewardedAds)).toString());
        }
    }

    /**
     * The Listener Interface for receiving real-time updates.
     */
    public interface Listener {
        /**
         * Notifies the Reward has not been successful.
         *
         * @param rguid the rguid received by the server
         * @param offerId the offerId of the ad
         */
        void onRewardFailed(String rguid, String offerId);

        /**
         * Notifies the Reward has been successful.
         */
        void onRewardSucceeded(String rguid, String offerId, Integer rewardTokens, String rewardTokensName);
    }
}
