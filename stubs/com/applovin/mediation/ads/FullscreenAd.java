// Part of the AppLovin MAX stand-in: a full-screen ad unit on a test network that fills every
// request. Callbacks are posted to the main looper, as the SDK answers later.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullscreenAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private boolean ready;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        Log.i("MaxAd", adUnitId + " setLocalExtraParameter " + key + "=" + value);
    }

    public void loadAd() {
        Log.i("MaxAd", adUnitId + " loadAd");
        handler.post(() -> {
            ready = true;
            listener.onAdLoaded(new StandInAd(adUnitId, format));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        MaxAd ad = new StandInAd(adUnitId, format);
        handler.post(() -> {
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    /** Called between the revenue and the close of a shown ad. */
    void onShown(MaxAd ad) {
    }
}
