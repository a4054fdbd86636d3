/*
 * Checks how OfferData and OfferRedirectData read the pipe-separated value of a named input tag
 * into maps keyed by offer id. Offer data comes in groups of four fields and redirect data in
 * groups of three. A value too short for one group, or text without the input tag, gives null
 * rather than an empty map.
 */
package com.velneza.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

public class OfferDataTest {

    @Test
    public void offersAreReadInGroupsOfFourKeyedByOfferId() {
        Map<String, OfferData> offers = OfferData.extractOfferData(
                "<input name=\"offer_data\" value=\"o1|a1|p1|r1|o2|a2|p2|r2\">");
        assertEquals(2, offers.size());
        OfferData second = offers.get("o2");
        assertEquals("a2", second.getAdvOfferId());
        assertEquals("p2", second.getAdvOfferPayoutId());
        assertEquals("r2", second.getRguid());
        // Three fields are one short of a group of four, so nothing is read.
        assertNull(OfferData.extractOfferData("<input name=\"offer_data\" value=\"o1|a1|p1\">"));
        // The name and the value are present but not inside an <input tag, which is not enough to
        // be read.
        assertNull(OfferData.extractOfferData("offer_data value=\"o1|a1|p1|r1\""));
        assertNull(OfferData.extractOfferData("<p>no offer</p>"));
    }

    @Test
    public void redirectsAreReadInGroupsOfThreeAndStartAsFailed() {
        Map<String, OfferRedirectData> redirects = OfferRedirectData.extractOfferRedirectData(
                "<input name=\"redirect_data\" value=\"o1|com.app|http://127.0.0.1/c?o=1\">");
        OfferRedirectData redirect = redirects.get("o1");
        assertEquals("http://127.0.0.1/c?o=1", redirect.getRedirectUrl());
        assertEquals("market://details?id=com.app", redirect.getMarketStoreUrl());
        // A newly read redirect reports REDIRECT_URL_FAILED until something marks it otherwise.
        assertEquals("REDIRECT_URL_FAILED", redirect.getRedirectStatus());
        assertNull(OfferRedirectData.extractOfferRedirectData("<input name=\"redirect_data\" value=\"o1|com.app\">"));
    }
}
