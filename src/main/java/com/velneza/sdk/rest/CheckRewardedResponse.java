/*
 * Parses the server's rewarded-ad status JSON into a polling interval, a reward token count and a
 * currency name; fromJson fills all three, and the getters then return them.
 */
package com.velneza.sdk.rest;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * The response of a rewarded ad status check.
 */
public class CheckRewardedResponse {
    public static final String JSON_FIELD_NEXT_POLLING = "next_polling_in_seconds";
    public static final String JSON_FIELD_REWARDED_TOKENS = "rewarded_tokens_num";
    public static final String JSON_FIELD_REWARDED_TOKENS_NAME = "rewarded_currency_name";

    @Nullable
    private Integer mNextPollingInSeconds;
    @Nullable
    private Integer mRewardedTokensNum;
    private String mRewardedTokensName;

    public static CheckRewardedResponse fromJson(JSONObject jsonObject) {
        CheckRewardedResponse checkRewardedResponse = new CheckRewardedResponse();
        // optInt falls back to 0 when the key is absent or not a number, so after fromJson both
        // Integer fields hold a value despite @Nullable.
        checkRewardedResponse.mNextPollingInSeconds = jsonObject.optInt(JSON_FIELD_NEXT_POLLING, 0);
        checkRewardedResponse.mRewardedTokensNum = jsonObject.optInt(JSON_FIELD_REWARDED_TOKENS, 0);
        // A missing name becomes the empty string, not null.
        checkRewardedResponse.mRewardedTokensName = jsonObject.optString(JSON_FIELD_REWARDED_TOKENS_NAME, "");
        return checkRewardedResponse;
    }

    public Integer getNextPollingInSeconds() {
        return mNextPollingInSeconds;
    }

    public String getRewardedTokensName() {
        return mRewardedTokensName;
    }

    public Integer getRewardedTokensNum() {
        return mRewardedTokensNum;
    }
}
