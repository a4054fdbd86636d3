/*
 * Builds ad server and event server requests, runs each on its own one-use AdApiAsyncTask, and
 * turns that task's callback into calls on a caller-supplied listener. Base URLs come from a
 * preference read through the static application context set by with(), which must run before any
 * request. Query strings are UTF-8 form-encoded from parameter maps, and success paths decode
 * known response headers into a typed map. Report calls discard the outcome and only release the
 * task's listener.
 */
package com.velneza.sdk.rest;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceOrientation;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.utils.OfferData;
import com.velneza.sdk.view.VelneZa;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdApiServiceSimple {
    private static final String MATCH_AD = "matchAd";
    private static final String CHECK_ADV_OFFER = "checkAdvOffer";
    private static final String REPORT_DEVICE_INFO = "reportInfo";
    private static final String REPORT_REDIRECT_STATUS = "reportRedirectStatus";
    private static final String GENERATE_USER_IDETIFIER = "generateUserIdentifier";
    /**
     * Default base, used when the ad_server preference is missing or empty; the event server base
     * is derived from whichever base is chosen.
     */
    private static final String AD_SERVER_BASE_API_URL = "https://www.adserver.example/ad/api";

    /**
     * Application context shared by every instance, so one with() call serves all
     * AdApiServiceSimple objects until it is replaced.
     */
    private static Context mContext;
    static int debugCount = 0;

    private String buildAdServerUrl(String path) {
        return getAdServerBaseApiUrl() + "/" + path;
    }

    /**
     * The path may already carry a query, as checkAdvOffer passes, giving base/path?query.
     */
    private String buildEventServerUrl(String path) {
        return getEventServerBaseApiUrl() + "/" + path;
    }

    /**
     * Encodes each key and value with URLEncoder in UTF-8 and joins the pairs with &, in HashMap
     * iteration order, which is unspecified. For example {rguid: a b} gives rguid=a+b. Values must
     * be non-null, since URLEncoder.encode throws NullPointerException on null, and that throw
     * happens on the calling thread before any task starts. An empty map gives an empty string,
     * leaving a trailing ? on the caller's URL.
     */
    private String buildUrlQuery(Map<String, String> params) {
        List<String> queryList = new ArrayList<String>(params.size());
        try {
            for (String k : params.keySet()) {
                queryList.add(URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(params.get(k), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            AgLog.e("Did not recognize UTF-8 encoding", e);
            return "";
        }

        return TextUtils.join("&", queryList);
    }

    /**
     * Parses the first value of the named header with Double.valueOf. A missing header or rejected
     * text gives null, so 1.5 gives 1.5 and abc gives null.
     */
    @Nullable
    private Double extractHeaderDoubleValue(@Nullable Map<String, List<String>> responseHeaders, String name) {
        String val = extractHeaderValue(responseHeaders, name);
        Double ret = null;
        if ((val != null)) {
            try {
                ret = Double.valueOf(val);
            }
            catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Same as the Double variant but with Integer.valueOf, so a decimal such as 2.0 is rejected
     * and yields null.
     */
    @Nullable
    private Integer extractHeaderIntValue(@Nullable Map<String, List<String>> responseHeaders, String name) {
        String val = extractHeaderValue(responseHeaders, name);
        Integer ret = null;
        if ((val != null)) {
            try {
                ret = Integer.valueOf(val);
            }
            catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Collects the known tuning headers into a map keyed by header name. A key is added only when
     * its header is present and, for numeric entries, parses, so callers test for the key rather
     * than for a null value. A null header map gives an empty map.
     */
    private Map<String, Object> extractHeaderParamsMap(@Nullable Map<String, List<String>> responseHeaders) {
        Map<String, Object> map = new HashMap<>();
        if (responseHeaders != null) {
            String strValue = extractHeaderValue(responseHeaders, "NoMatchRequestPlan");
            if (strValue != null) {
                map.put("NoMatchRequestPlan", strValue);
            }
            Integer intValue = extractHeaderIntValue(responseHeaders, "TrackingLinkMaxWait");
            if (intValue != null) {
                map.put("TrackingLinkMaxWait", intValue);
            }
            intValue = extractHeaderIntValue(responseHeaders, "SendSuccessRedirectStatusFlag");
            if (intValue != null) {
                map.put("SendSuccessRedirectStatusFlag", intValue);
            }
            intValue = extractHeaderIntValue(responseHeaders, "VideoCacheLimit");
            if (intValue != null) {
                map.put("VideoCacheLimit", intValue);
            }

            strValue = extractHeaderValue(responseHeaders, "VideoTilt");
            if (strValue != null) {
                // Stored as whatever DeviceOrientation.fromJavascriptString returns for the raw
                // text, not as the text itself.
                map.put("VideoTilt", DeviceOrientation.fromJavascriptString(strValue));
            }
            strValue = extractHeaderValue(responseHeaders, "VideoPlayTimeframeType");
            if (strValue != null) {
                map.put("VideoPlayTimeframeType", strValue);
            }
            intValue = extractHeaderIntValue(responseHeaders, "VideoPlayTimeframeCount");
            if (intValue != null) {
                map.put("VideoPlayTimeframeCount", intValue);
            }
            intValue = extractHeaderIntValue(responseHeaders, "VideoPlayTimeframeLimit");
            if (intValue != null) {
                map.put("VideoPlayTimeframeLimit", intValue);
            }
            strValue = extractHeaderValue(responseHeaders, "VideoForceOrientation");
            if (strValue != null) {
                map.put("VideoForceOrientation", strValue);
            }
            intValue = extractHeaderIntValue(responseHeaders, "RewardedVideoCurrencyAmount");
            if (intValue != null) {
                map.put("RewardedVideoCurrencyAmount", intValue);
            }
            strValue = extractHeaderValue(responseHeaders, "RewardedVideoCurrencyName");
            if (strValue != null) {
                map.put("RewardedVideoCurrencyName", strValue);
            }
            intValue = extractHeaderIntValue(responseHeaders, "VideoMatchResponseExpiration");
            if (intValue != null) {
                map.put("VideoMatchResponseExpiration", intValue);
            }
            intValue = extractHeaderIntValue(responseHeaders, "VideoMaxImpressionsWithoutClick");
            if (intValue != null) {
                map.put("VideoMaxImpressionsWithoutClick", intValue);
            }
            // The only fractional header, so it uses the Double parser; integer text such as 3
            // still parses, to 3.0.
            Double doubleValue = extractHeaderDoubleValue(responseHeaders, "VideoMinCtrAfterClick");
            if (doubleValue != null) {
                map.put("VideoMinCtrAfterClick", doubleValue);
            }
            intValue = extractHeaderIntValue(responseHeaders, "VideoBrand");
            if (intValue != null) {
                map.put("VideoBrand", intValue);
            }
        }

        return map;
    }

    /**
     * Returns the first value of the named header, or null when the map is null, the header is
     * absent or its list is empty. Duplicates are logged and all but the first are ignored. Lookup
     * is an exact map-key match on the name.
     */
    @Nullable
    private String extractHeaderValue(@Nullable Map<String, List<String>> responseHeaders, String name) {
        String retVal = null;
        List<String> headerValues;
        if (responseHeaders != null) {
            headerValues = responseHeaders.get(name);
            if (headerValues != null && headerValues.size() != 0) {
                if (headerValues.size() > 1) {
                    AgLog.w("Multiple " + name + " HTTP headers in response");
                }
                try {
                    retVal = headerValues.get(0);
                } catch (NumberFormatException e) {
                    AgLog.w("Invalid value in HTTP header " + name + ": " + headerValues.get(0));
                }
            }
        }

        return retVal;
    }

    private String getAdServerBaseApiUrl() {
        return getServerBaseApiUrl(false);
    }

    private String getEventServerBaseApiUrl() {
        return getServerBaseApiUrl(true);
    }

    /**
     * Resolves the base on every call, so a change to the ad_server preference applies to the next
     * request. Throws NullPointerException if with() has not run.
     */
    private String getServerBaseApiUrl(boolean toEventServer) {
        if (mContext == null) {
            throw new NullPointerException("AdApiServiceSimple is not initialized. Initialize using AdApiServiceSimple.with(context) before use");
        }

        String server;
        server = PreferenceManager.getDefaultSharedPreferences(mContext).getString("ad_server", AD_SERVER_BASE_API_URL);
        // A stored but empty preference falls back to the default, just as a missing one does.
        if (TextUtils.isEmpty(server)) {
            server = AD_SERVER_BASE_API_URL;
        }
        // Every occurrence of www is replaced by event, so the default base's www host label
        // becomes event; a custom base without www is used unchanged for both servers.
        if (toEventServer) {
            server = server.replace("www", "event");
        }

        return server;
    }

    /**
     * Keeps the application context rather than the one given, so an activity passed here is not
     * held by the static field.
     */
    public static void with(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Asks whether the reward for rguid and offerId has been granted, and reports completed,
     * pending or failed to the listener on the main thread.
     */
    public void checkRewarded(String rguid, String offerId, final CheckRewardedListener listener) {
        final AdApiAsyncTask task = new AdApiAsyncTask();
        task.setListener(new AdApiAsyncTask.Listener() {
            @Override
            public void onResponseReceived(int httpStatusCode, byte[] data, ErrorCode errorCode, Map<String, List<String>> responseHeaders) {

                // Any error code other than NO_ERROR (a 404 among them), or a body that could not
                // be read, fails the check, which frees the poll's slot.
                if (errorCode != ErrorCode.NO_ERROR || data == null) {
                    AgLog.e("Invalid response status: " + errorCode);
                    listener.onRewardedFailed(errorCode);
                    return;
                }

                JSONObject resJson;
                String json;

                try {
                    json = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    AgLog.e("Invalid encoding, contact ad provider support", e);
                    listener.onRewardedFailed(ErrorCode.RESPONSE_READ_ERROR);
                    return;
                }

                CheckRewardedResponse resObj;
                try {
                    resJson = new JSONObject(json);
                    resObj = CheckRewardedResponse.fromJson(resJson);
                } catch (JSONException e) {
                    AgLog.e("Failed to parse JSON from response", e);
                    resObj = null;
                }

                // Reaching here means NO_ERROR, which the task gives only for status 200 or 202. A
                // 200 reports the token count and name, and a 202 reports the seconds before the
                // next poll; if the JSON failed to parse, these fall back to 0 and an empty name.
                switch (httpStatusCode) {
                    case HttpURLConnection.HTTP_OK: {
                        listener.onRewardedCompleted(((resObj != null) ? resObj.getRewardedTokensNum() : 0), (resObj != null) ? resObj.getRewardedTokensName() : "");
                        break;
                    }
                    case HttpURLConnection.HTTP_ACCEPTED: {
                        listener.onRewardedPending(((resObj != null) ? resObj.getNextPollingInSeconds() : 0));
                        break;
                    }
                    case HttpURLConnection.HTTP_NOT_FOUND: {
                        listener.onRewardedFailed(ErrorCode.RESPONSE_INVALID_STATUS);
                        break;
                    }
                    default: {
                        AgLog.e("Invalid server report status (" + httpStatusCode + ")");
                    }
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("rguid", rguid);
        params.put("offer_id", offerId);

        // Both rguid and offerId must be non-null for buildUrlQuery.
        String url = buildAdServerUrl("checkRewarded") + "?" + buildUrlQuery(params);

        task.execute(url, AdApiAsyncTask.POST);
    }

    /**
     * Success needs status 200, NO_ERROR and a body, and then delivers the body with the decoded
     * header map. Anything else, a 202 included, goes to onFailure with the task's error code.
     */
    public void matchAd(Map<String, String> params, final MatchAdListener listener) {
        AgLog.d("matchAd request query = " + params);
        final AdApiAsyncTask task = new AdApiAsyncTask();
        task.setListener(new AdApiAsyncTask.Listener() {
            @Override
            public void onResponseReceived(int httpStatusCode, byte[] data, ErrorCode errorCode, Map<String, List<String>> responseHeaders) {

                if (httpStatusCode == HttpURLConnection.HTTP_OK && errorCode == ErrorCode.NO_ERROR && data != null) {
                    Map<String, Object> headerParams = extractHeaderParamsMap(responseHeaders);
                    AgLog.d("matchAd request succeeded with " + data.length + " bytes of data. headers=" + responseHeaders);
                    listener.onResponse(data, headerParams);
                    task.destroy();
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });

        task.execute(buildAdServerUrl(MATCH_AD) + "?" + buildUrlQuery(params));
    }

    /**
     * Tells the event server about an advertiser offer. A 200 with a body only signals success,
     * since onResponse gets null data and a null header map whatever the server sent.
     */
    public void checkAdvOffer(OfferData params, final onDataReceiveListener listener) {
        final AdApiAsyncTask task = new AdApiAsyncTask();
        task.setListener(new AdApiAsyncTask.Listener() {
            @Override
            public void onResponseReceived(int httpStatusCode, byte[] data, ErrorCode errorCode, Map<String, List<String>> responseHeaders) {

                if (httpStatusCode == HttpURLConnection.HTTP_OK && errorCode == ErrorCode.NO_ERROR && data != null) {
                    listener.onResponse(null, null);
                    task.destroy();
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });

        // All four OfferData fields must be non-null, or buildUrlQuery throws before the task
        // runs.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("rguid", params.getRguid());
        paramsMap.put("offer_id", params.getOfferId());
        paramsMap.put("adv_offer_id", params.getAdvOfferId());
        paramsMap.put("adv_offer_payout_id", params.getAdvOfferPayoutId());

        String url = buildEventServerUrl(CHECK_ADV_OFFER + "?" + buildUrlQuery(paramsMap));

        task.execute(url);
    }

    /**
     * Posts device and SDK details to the event server as a form-encoded body rather than a query,
     * and ignores the outcome. Each field is sent only when non-null, and sdkInfo2 is sent as its
     * decimal text.
     */
    public void reportDeviceInfo(final String sdkInfo, final String sdkInfo0, final String sdkInfo1, Integer sdkInfo2) {
        final AdApiAsyncTask task = new AdApiAsyncTask();
        // Passes the task's own POST constant, since the task compares the method by reference and
        // writes the body only on a match.
        task.setRequestMethod(AdApiAsyncTask.POST);
        task.setListener(new AdApiAsyncTask.Listener() {
            @Override
            public void onResponseReceived(int httpStatusCode, byte[] data, ErrorCode errorCode, Map<String, List<String>> responseHeaders) {

                if (httpStatusCode == HttpURLConnection.HTTP_OK && errorCode == ErrorCode.NO_ERROR) {
                    //do nothing
                } else {
                    //do nothing
                }
                task.destroy();
            }
        });

        HashMap<String, String> params = new HashMap<String, String>();
        // Advertising id from the SDK singleton; when it is null, user_identifier is left out.
        String userIdentifier = VelneZa.getInstance().getGoogleAdvertisingId();
        if (userIdentifier != null) {
            params.put("user_identifier", userIdentifier);
        }
        if(sdkInfo != null) {
            params.put("sdk_info", sdkInfo);
        }
        if(sdkInfo0 != null) {
            params.put("sdk_info0", sdkInfo0);
        }
        if(sdkInfo1 != null) {
            params.put("sdk_info1", sdkInfo1);
        }
        if(sdkInfo2 != null) {
            params.put("sdk_info2", sdkInfo2.toString());
        }
        task.setPostDataParams(params);

        String url = buildEventServerUrl(REPORT_DEVICE_INFO);

        task.execute(url);
    }

    /**
     * Reports the redirect outcome for an offer to the event server as a query and ignores the
     * reply; every OfferData field and redirectStatus must be non-null.
     */
    public void reportRedirectStatus(OfferData data, final String redirectStatus) {
        final AdApiAsyncTask task = new AdApiAsyncTask();
        task.setListener(new AdApiAsyncTask.Listener() {
            @Override
            public void onResponseReceived(int httpStatusCode, byte[] data, ErrorCode errorCode, Map<String, List<String>> responseHeaders) {

                task.destroy();
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("rguid", data.getRguid());
        params.put("offer_id", data.getOfferId());
        params.put("adv_offer_id", data.getAdvOfferId());
        params.put("adv_offer_payout_id", data.getAdvOfferPayoutId());
        params.put("sdk_redirect_status", redirectStatus);

        String url = buildEventServerUrl(REPORT_REDIRECT_STATUS + "?" + buildUrlQuery(params));

        task.execute(url);
    }

    public void reportClickUrl(String trackingUrl, String sdkRedirectStatus) {

        final AdApiAsyncTask task = new AdApiAsyncTask();
        task.setListener(new AdApiAsyncTask.Listener() {
            @Override
            public void onResponseReceived(int httpStatusCode, byte[] data, ErrorCode errorCode, Map<String, List<String>> responseHeaders) {

                task.destroy();
            }

        });
        Map<String, String> params = new HashMap<>();
        params.put("is_redirect", "0");
        params.put("sdk_redirect_status", sdkRedirectStatus);

        // Joins with & rather than ?, so the two added pairs extend a query that trackingUrl is
        // expected to carry already; for example base?id=7 gains &is_redirect=0 and
        // &sdk_redirect_status=... in HashMap order.
        String url = trackingUrl + "&" + buildUrlQuery(params);

        task.execute(url);
    }

    /**
     * Asks the ad server for a user identifier with no parameters. Success is handled as in
     * matchAd, with the body and decoded headers passed to onResponse.
     */
    public void generateUserIdentifier(final onDataReceiveListener listener) {
        final AdApiAsyncTask task = new AdApiAsyncTask();
        task.setListener(new AdApiAsyncTask.Listener() {
            @Override
            public void onResponseReceived(int httpStatusCode, byte[] data, ErrorCode errorCode, Map<String, List<String>> responseHeaders) {

                if (httpStatusCode == HttpURLConnection.HTTP_OK && errorCode == ErrorCode.NO_ERROR && data != null) {
                    Map<String,Object> headerParams = extractHeaderParamsMap(responseHeaders);
                    AgLog.d("generateUserIdentifier request succeeded " + data.length + " bytes of data. headers=" + responseHeaders);
                    listener.onResponse(data, headerParams);
                    task.destroy();
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });

        task.execute(buildAdServerUrl(GENERATE_USER_IDETIFIER));
    }

    /**
     * Same contract as onDataReceiveListener, used as the matchAd callback type.
     */
    public interface MatchAdListener extends onDataReceiveListener {

    }
    /**
     * Callback pair for data requests; for each request, one of its two methods is called once on
     * the main thread.
     */
    public interface onDataReceiveListener {
        /**
         * Invoked when the request from the ad server returns success and data is available for processing
         * Contains the headers that were decoded as a separate map
         */
        void onResponse(@Nullable byte[] data, Map<String,Object> headerParams);

        /**
         * Invoked when the request from the ad server returns an error
         */
        void onFailure(ErrorCode errorCode);
    }

    /**
     * Outcomes of a checkRewarded request; each request calls at most one of these methods.
     */
    public interface CheckRewardedListener {
        /**
         * Invoked when the server reports the rewarded status as completed, with the number and name
         * of the rewarded tokens.
         */
        void onRewardedCompleted(Integer tokensNum, String tokensName);

        /**
         * Invoked when the rewarded status is still pending, with the number of seconds until the
         * next poll.
         */
        void onRewardedPending(Integer pollIntervalSeconds);

        /**
         * Invoked when the rewarded status check failed.
         */
        void onRewardedFailed(ErrorCode errorCode);
    }
}
