/*
 * Holds one tracked rewarded ad: its State, rguid and offer id, the reward tokens and their name,
 * and when its status should next be checked. Apart from the next-update time, which has a setter,
 * the fields are set only at construction and read through getters.
 */
package com.velneza.sdk.rewarded;

import java.io.Serializable;

class AdItem implements Serializable {
    private State mState;
    private String mRguid;
    private String mOfferId;
    private Integer mRewardTokens;
    private String mRewardTokensName;
    // Time of the next status check, in milliseconds since the epoch.
    private Long mNextUpdateTime;

    /**
     * Each state carries a fixed int from 0 to 5, returned by getValue, alongside the display
     * string from getName.
     */
    public enum State {
        Unknown(0),
        Pending(1),
        Processing(2),
        Failed(3),
        Succeeded(4),
        Notified(5);
        private final int mValue;

        State(int value) {
            mValue = value;
        }

        public String getName() {
            String result;
            switch (this) {
                case Unknown:
                    result = "Unknown";
                    break;
                case Pending:
                    result = "Pending";
                    break;
                case Processing:
                    result = "Processing";
                    break;
                case Failed:
                    result = "Failed";
                    break;
                case Succeeded:
                    result = "Succeeded";
                    break;
                case Notified:
                    result = "Notified";
                    break;
                // Every current constant has its own case above, so "Invalid" is returned only for
                // a constant added without one.
                default:
                    result = "Invalid";
                    break;
            }
            return result;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * The no-argument form leaves every field except the state null.
     */
    AdItem() {
        mState = State.Unknown;
    }

    /**
     * Arguments are stored as given; a newly added pending ad passes null for the next-update
     * time, tokens and tokens name.
     */
    AdItem(State state, String rguid, String offerId, Long nextUpdateTime, Integer rewardTokens, String rewardTokensName) {
        mState = state;
        mRguid = rguid;
        mOfferId = offerId;
        mNextUpdateTime = nextUpdateTime;
        mRewardTokens = rewardTokens;
        mRewardTokensName = rewardTokensName;
    }

    public Long getNextUpdateTime() {
        return mNextUpdateTime;
    }

    public String getOfferId() {
        return mOfferId;
    }

    public Integer getRewardTokens() {
        return mRewardTokens;
    }

    public String getRewardTokensName() {
        return mRewardTokensName;
    }

    public String getRguid() {
        return mRguid;
    }

    public State getState() {
        return mState;
    }

    public void setNextUpdateTime(Long nextUpdateTime) {
        mNextUpdateTime = nextUpdateTime;
    }

    @Override
    public String toString() {
        // getName is called on the state, so the state must not be null here; unset fields print
        // as "null".
        return "AdItem(state=" + getState().getName() + ", rguid=" + getRguid() + ", offerId=" + getOfferId() + ", tokens=" + getRewardTokens() + ", tokensName=" + getRewardTokensName() + ", nextUpdate=" + getNextUpdateTime() + ")";
    }
}
