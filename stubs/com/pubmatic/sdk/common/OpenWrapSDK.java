// Stand-in for PubMatic OpenWrap's settings: they are logged, nothing is sent.
package com.pubmatic.sdk.common;

import android.util.Log;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

/**
 * Unlike the real SDK, none of these settings is stored for later ad requests.
 */
public class OpenWrapSDK {
    private static final String TAG = "OpenWrapSDK";

    public static void setApplicationInfo(POBApplicationInfo applicationInfo) {
        Log.i(TAG, "setApplicationInfo " + applicationInfo);
    }

    public static void setGDPREnabled(boolean enabled) {
        Log.i(TAG, "setGDPREnabled " + enabled);
    }

    public static void setGDPRConsent(String consent) {
        Log.i(TAG, "setGDPRConsent " + consent);
    }
}
