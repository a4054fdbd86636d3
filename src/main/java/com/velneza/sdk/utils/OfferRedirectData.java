package com.velneza.sdk.utils;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class OfferRedirectData {
    /**
     * redirectStatus is only ever set to one of these three constant instances, which is what the
     * status checks in showOfferDataToastMsg compare against.
     */
    private final static String REDIRECT_URL_SUCCESS = "REDIRECT_URL_SUCCESS";
    private final static String REDIRECT_URL_FAILED = "REDIRECT_URL_FAILED";
    private final static String REDIRECT_URL_TO_OTHER_APP = "REDIRECT_URL_TO_OTHER_APP";

    private String offerId;
    private String marketStoreId;
    private String redirectUrl;
    private String marketStoreUrl;
    private String redirectStatus; // REDIRECT_URL_SUCCESS, REDIRECT_URL_FAILED or REDIRECT_URL_TO_OTHER_APP
    private String lastRedirectUrlBeforeMarket;

    public OfferRedirectData(String offerId, String marketStoreId, String redirectUrl) {
        this.offerId = offerId;
        this.marketStoreId = marketStoreId;
        this.redirectUrl = redirectUrl;
        marketStoreUrl = "market://details?id=" + marketStoreId;
        // Starting as failed means an object whose redirect never completes reports FAILED and
        // isSuccess() returns false.
        redirectStatus = REDIRECT_URL_FAILED;
        lastRedirectUrlBeforeMarket = "";
    }

    /**
     * Example: a value of "7|s1|u1|8|s2|u2" after redirect_data gives entries keyed "7" and "8".
     * Five pieces, or a marker or quote not found at an index above 0, gives null.
     */
    public static Map<String, OfferRedirectData> extractOfferRedirectData(String htmlDataString) {
        String token = "redirect_data";
        String offerDataString;
        Map<String, OfferRedirectData> offerDataHashMap = null;

        int i = htmlDataString.lastIndexOf(token);
        if (i > 0) {
            offerDataString = htmlDataString.substring(i);

            token = "value";
            i = offerDataString.indexOf(token);
            if (i > 0) {
                offerDataString = offerDataString.substring(i);
                token = "\"";
                i = offerDataString.indexOf(token);
                if (i > 0) {
                    offerDataString = offerDataString.substring(i + 1);

                    i = offerDataString.indexOf(token);
                    if (i > 0) {
                        offerDataString = offerDataString.substring(0, i);

                        String[] tokens = offerDataString.split("\\|");
                        if (tokens.length % 3 == 0) {
                            offerDataHashMap = new HashMap<String, OfferRedirectData>();
                            for (i = 0; i < tokens.length; i = i + 3) {
                                offerDataHashMap.put(tokens[i], new OfferRedirectData(tokens[i], tokens[i + 1], tokens[i + 2]));
                            }
                        }
                    }
                }
            }
        }

        return offerDataHashMap;
    }

    public String getLastRedirectUrlBeforeMarket() {
        return lastRedirectUrlBeforeMarket;
    }

    public String getMarketStoreId() {
        return marketStoreId;
    }

    public String getMarketStoreUrl() {
        return marketStoreUrl;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getRedirectStatus() {
        return redirectStatus;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public boolean isSuccess() {
        return REDIRECT_URL_SUCCESS.equals(redirectStatus);
    }

    public void setLastRedirectUrlBeforeMarket(String lastRedirectUrlBeforeMarket) {
        this.lastRedirectUrlBeforeMarket = lastRedirectUrlBeforeMarket;
    }

    /**
     * Setting the final store URL is also what marks the redirect successful; no other method sets
     * success.
     */
    public void setMarketStoreUrl(String marketStoreUrl) {
        this.marketStoreUrl = marketStoreUrl;
        redirectStatus = REDIRECT_URL_SUCCESS;
    }

    /**
     * Only the status changes here; marketStoreUrl keeps whatever value it had.
     */
    public void setRedirectStatusToOtherApp() {
        redirectStatus = REDIRECT_URL_TO_OTHER_APP;
    }

    /**
     * Does nothing unless the debug_mode preference is on and a context is given. It throws if
     * GlobalSettings.with() has not run.
     */
    public void showOfferDataToastMsg(Context context) {
        boolean isDebugMode = GlobalSettings.getInstance().isDebug();
        if (isDebugMode && context != null) {
            String msg;
            if (getRedirectStatus() == REDIRECT_URL_SUCCESS) {
                msg = "<font color='blue'>SUCCESS</font>";
            } else if (getRedirectStatus() == REDIRECT_URL_TO_OTHER_APP) {
                msg = "<font color='orange'>" + REDIRECT_URL_TO_OTHER_APP + "</font>";
            } else {
                msg = "<font color='red'>FAILED</font>";
            }

            // Html.fromHtml renders this text, so the tags style the labels and the field values
            // are shown inline as part of the markup.
            msg = "<big><b>RedirectStatus</b></big> = " + msg + "<br /> <big><b>OfferId</b></big> = " + getOfferId() + "<br /><big><b>MarketStoreId</b></big> = " + getMarketStoreId() + "<br /> <big><b>MarketStoreUrl</b></big> = " + getMarketStoreUrl() +
                    "<br /> <big><b>LastRedirectUrlBeforeMarket</b></big> = " + getLastRedirectUrlBeforeMarket();
            // A short toast lasts about two seconds, so the thread below shows it three times,
            // 1.85 s apart, keeping it on screen for roughly six seconds.
            final Toast toast = Toast.makeText(context, Html.fromHtml(msg), Toast.LENGTH_SHORT);
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 3; i++) {
                        try {
                            toast.show();
                            sleep(1850);
                        } catch (Exception e) {
                            // An interruption or any other failure stops the repeats early.
                            break;
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public String toString() {
        return "OfferRedirectData{" +
                "offerId='" + offerId + '\'' +
                ", marketStoreId='" + marketStoreId + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", marketStoreUrl='" + marketStoreUrl + '\'' +
                ", redirectStatus='" + redirectStatus + '\'' +
                ", lastRedirectUrlBeforeMarket='" + lastRedirectUrlBeforeMarket + '\'' +
                '}';
    }
}
