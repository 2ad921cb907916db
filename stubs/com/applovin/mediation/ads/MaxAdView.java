// Stand-in for the AppLovin MAX SDK's banner view, made on the context that the SDK was got
// with. It shows nothing; each load fills at once and pays its (zero) revenue.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends View {
    private static final String TAG = "MaxAdView";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId) {
        super(AppLovinSdk.getInstance(null).getContext());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        Log.i(TAG, adUnitId + " setExtraParameter " + key + "=" + value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        Log.i(TAG, adUnitId + " setLocalExtraParameter " + key + "=" + value);
    }

    public void loadAd() {
        Log.i(TAG, adUnitId + " loadAd");
        MaxAd ad = new StandInAd(adUnitId, MaxAdFormat.BANNER);
        handler.post(() -> {
            listener.onAdLoaded(ad);
            revenueListener.onAdRevenuePaid(ad);
        });
    }

    /**
     * This only logs and no timer runs, unlike MAX, where a banner reloads on its own until
     * stopAutoRefresh is called.
     */
    public void startAutoRefresh() {
        Log.i(TAG, adUnitId + " startAutoRefresh");
    }

    public void stopAutoRefresh() {
        Log.i(TAG, adUnitId + " stopAutoRefresh");
    }

    /**
     * The listeners stay set and nothing is released, unlike MAX, whose destroy frees the banner's
     * ad.
     */
    public void destroy() {
        Log.i(TAG, adUnitId + " destroy");
    }
}
