/*
 * Holds one offer's four identifiers and pulls a table of them out of an HTML page.
 * extractOfferData finds the last occurrence of offer_data and takes the first quoted string after
 * the following "value". It then splits that string on '|' and groups the pieces in fours, keyed
 * by the first piece of each group.
 */
package com.velneza.sdk.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OfferData {
    private String offerId;
    private String advOfferId;
    private String advOfferPayoutId;
    private String rguid;

    /**
     * Values are stored as given with no checks, so empty pieces from the split stay as empty
     * strings.
     */
    public OfferData(String offerId, String advOfferId, String advOfferPayoutId, String rguid) {
        this.offerId = offerId;
        this.advOfferId = advOfferId;
        this.advOfferPayoutId = advOfferPayoutId;
        this.rguid = rguid;
    }

    /**
     * Example: offer_data" value="7|a1|p1|r1|8|a2|p2|r2" gives two entries keyed "7" and "8". Null
     * is returned when a marker or quote is not found at an index above 0, or when the piece count
     * is not a multiple of four. A repeated offer id keeps its later group.
     */
    public static Map<String, OfferData> extractOfferData(String htmlDataString) {
        String token = "offer_data";
        String offerDataString;
        Map<String, OfferData> offerDataHashMap = null;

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
                        if (tokens.length % 4 == 0) {
                            offerDataHashMap = new HashMap<String, OfferData>();
                            // Stepping by four keeps tokens[i + 3] inside the array, because the
                            // length was checked to be a multiple of four.
                            for (i = 0; i < tokens.length; i = i + 4) {
                                offerDataHashMap.put(tokens[i], new OfferData(tokens[i], tokens[i + 1], tokens[i + 2], tokens[i + 3]));
                            }
                        }
                    }
                }
            }
        }

        return offerDataHashMap;
    }

    public static void showOfferDataStatusToastMsg(Context context, CacheStatus status) {
        boolean isDebugMode = GlobalSettings.getInstance().isDebug();
        if (isDebugMode && context != null && status != CacheStatus.CacheHtmlOK && status == CacheStatus.CacheHtmlNotExist) {
        }
    }

    public String getAdvOfferId() {
        return advOfferId;
    }

    public String getAdvOfferPayoutId() {
        return advOfferPayoutId;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getRguid() {
        return rguid;
    }

    @Override
    public String toString() {
        return "OfferData{" +
                "offerId='" + offerId + '\'' +
                ", advOfferId='" + advOfferId + '\'' +
                ", advOfferPayoutId='" + advOfferPayoutId + '\'' +
                ", rguid='" + rguid + '\'' +
                '}';
    }

    public enum CacheStatus {
        CacheHtmlOK, CacheHtmlNotValid, CacheHtmlNotExist
    }
}
