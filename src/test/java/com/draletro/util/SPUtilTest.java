/*
 * Round-trips each SPUtil setter through its getter on Robolectric's application context: per-unit
 * eCPM strings, the three current ad unit ids, a banner counter and the af data string.
 */
package com.draletro.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ecpmIsKeptPerUnit() {
        SPUtil.saveEcpm(context, "banner-unit", "1.2500");
        assertEquals("1.2500", SPUtil.loadEcpm(context, "banner-unit"));
        // A unit never saved reads as "0", in the same string form as a stored eCPM.
        assertEquals("0", SPUtil.loadEcpm(context, "inter-unit"));
    }

    @Test
    public void currentAdIdsAreSavedTogether() {
        SPUtil.saveAd(context, "b", "i", "r");
        assertEquals("b", SPUtil.getAdBanner(context));
        assertEquals("i", SPUtil.getAdInter(context));
        assertEquals("r", SPUtil.getAdReward(context));
    }

    @Test
    public void bannerCounterCountsUpAndClears() {
        SPUtil.incrBannerCount(context);
        // The counter starts at 0, so two increments give 2.
        SPUtil.incrBannerCount(context);
        assertEquals(2, SPUtil.getBannerCount(context));
        SPUtil.clearBannerCount(context);
        assertEquals(0, SPUtil.getBannerCount(context));
    }

    @Test
    public void afDataRoundTripsThroughBase64() {
        // With nothing stored, the getter gives back its empty default rather than null.
        assertEquals("", SPUtil.getAfData(context));
        SPUtil.saveAfData(context, "{\"af_status\":\"Organic\"}");
        assertEquals("{\"af_status\":\"Organic\"}", SPUtil.getAfData(context));
        // The raw value in the sirius file is Base64 text with a trailing newline, not plain JSON;
        // getAfData decodes it back to the original string.
        assertEquals("eyJhZl9zdGF0dXMiOiJPcmdhbmljIn0=\n",
                context.getSharedPreferences("sirius", Context.MODE_PRIVATE).getString("af_data", null));
    }
}
