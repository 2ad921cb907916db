/*
 * Loads and shows full-screen interstitial ads through AppLovin MAX, first asking Amazon APS for
 * an interstitial bid and passing its response or error to the ad as a local extra before the MAX
 * load starts. load must run before isReady or show, since it creates the MaxInterstitialAd those
 * calls use. Failed loads are retried either a bounded number of times at a fixed delay or without
 * limit under exponential backoff, and the next ad is loaded as soon as one is closed or fails to
 * display. Display, close, display-failure and revenue events go to Unity as JSON messages, and
 * paid impressions also go to Firebase Analytics.
 */
package com.draletro.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class InterstitialPlugin implements MaxAdListener, MaxAdRevenueListener {
    private static final String TAG = "admob_Interstitial";
    private static final String OBJ = "Main Camera";

    /**
     * Chooses the retry policy: above 0 it caps the number of fixed-delay retries, while 0 or less
     * means unlimited retries with exponential backoff.
     */
    private final int maxRetryCount;
    private final Activity activity;

    /**
     * Consecutive failed loads since the last success.
     */
    private int retryCount;
    private String mUnitId = null;
    /**
     * Created by load and reused for every later reload; null until load is first called.
     */
    private MaxInterstitialAd mInterstitialAd;
    private double mValue = 0;

    public InterstitialPlugin(Activity activity, int maxRetryCount) {
        this.activity = activity;
        this.maxRetryCount = maxRetryCount;
        this.retryCount = 0;
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd maxAd) {
        Log.d(TAG, "onAdLoaded: " + maxAd.getAdUnitId() + " " + maxAd.getNetworkName());
        this.mValue = maxAd.getRevenue();
        // A success ends the failure streak, so the next failure starts again from the shortest
        // delay or a full retry budget.
        this.retryCount = 0;
    }

    @Override
    public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
        Log.d(TAG, "onAdLoadFailed: " + s + " " + maxError.getMessage());

        // Counted before the check, so with maxRetryCount 3 the first three failures each retry
        // after 10 seconds, and from the fourth on no retry is scheduled until a load succeeds and
        // resets the count.
        this.retryCount++;
        if (maxRetryCount > 0) {
            if (retryCount <= this.maxRetryCount) {
                // new Handler() posts to the looper of the thread delivering this callback, so the
                // reload runs there 10 seconds later.
                new Handler().postDelayed(mInterstitialAd::loadAd, 10000);
            }
        } else {
            // Delay is 2 to the power of the failure count capped at 6, in seconds: the 1st
            // failure waits 2 s, the 3rd 8 s, and the 6th and later 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
            new Handler().postDelayed(mInterstitialAd::loadAd, delayMillis);
        }
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd maxAd) {
        Log.d(TAG, "onAdDisplayed: " + maxAd.getAdUnitId() + " " + maxAd.getNetworkName());
        logBQEvent("onAdDisplayed", maxAd.getAdUnitId(), maxAd.getNetworkName());
    }

    @Override
    public void onAdHidden(@NonNull MaxAd maxAd) {
        Log.d(TAG, "onAdHidden: " + maxAd.getAdUnitId() + " " + maxAd.getNetworkName());
        // Starts loading the next ad as soon as the current one is dismissed, so a later show can
        // succeed.
        mInterstitialAd.loadAd();
        logBQEvent("onAdClosed", maxAd.getAdUnitId(), maxAd.getNetworkName());
    }

    @Override
    public void onAdClicked(@NonNull MaxAd maxAd) {}

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed: " + maxAd.getAdUnitId() + " " + maxAd.getNetworkName() + " " + maxError.getMessage());
        // A failed display also triggers a reload, and Unity gets an onAdFailedToDisplay message
        // with the MAX error code.
        mInterstitialAd.loadAd();
        logBQEvent(maxAd.getAdUnitId(), maxAd.getNetworkName(), maxError.getCode());
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
        Log.d(TAG, "MaxAdRevenueListener: " + maxAd.getAdUnitId() + " " + maxAd.getNetworkName());

        double revenue = maxAd.getRevenue();
        // Negative revenue is sent to Unity as 0, while Firebase receives the raw value.
        double bqRevenue = revenue < 0 ? 0 : revenue;

        ReportToFirebase(maxAd.getNetworkName(), maxAd.getFormat().toString(), maxAd.getAdUnitId(), maxAd.getRevenue());
        // The configured unit goes in id and the reported ad's unit id in videoId.
        didPayRevenueForAd(maxAd.getNetworkName(), this.mUnitId, maxAd.getAdUnitId(),
                AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode(), bqRevenue);
    }

    public boolean isReady() {
        return mInterstitialAd.isReady();
    }

    /**
     * Each call replaces the ad object with a new one for the given unit; the MAX load starts only
     * after the Amazon request in loadAmazon answers.
     */
    public void load(String unitId) {
        Log.i(TAG, "load: " + unitId);

        this.mUnitId = unitId;
        mInterstitialAd = new MaxInterstitialAd(this.mUnitId);
        mInterstitialAd.setListener(this);
        mInterstitialAd.setRevenueListener(this);

        loadAmazon();
    }

    /**
     * Both callbacks start the MAX load, so a failed Amazon bid only adds an error extra and does
     * not stop the interstitial from loading.
     */
    private void loadAmazon() {
        DTBAdRequest adLoader = new DTBAdRequest(activity.getApplicationContext(),
                new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_APS_INTERSTITIAL_SLOT_ID"));
        adLoader.loadAd(new DTBAdCallback() {

            @Override
            public void onFailure(AdError adError) {
                Log.d(TAG, "amazon load error: " + adError.getMessage());
                mInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                mInterstitialAd.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Log.d(TAG, "amazon load success");
                mInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                mInterstitialAd.loadAd();
            }
        });
    }

    /**
     * Shows only a ready ad; otherwise it logs and returns, leaving reloads to the load callbacks.
     */
    public void show() {
        if (mInterstitialAd.isReady()) {
            Log.i(TAG, "show");
            mInterstitialAd.showAd(activity);
        } else {
            Log.e(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    public double getRevenue() {
        return this.mValue;
    }

    /**
     * The eCPM of the last loaded ad, in USD for a thousand impressions; 0 before any ad loaded.
     */
    public double getEcpmDouble() {
        return getRevenue() * 1000;
    }

    public String getEcpm() {
        // Four decimals with a US locale, e.g. revenue 0.012 gives "12.0000".
        return String.format(Locale.US, "%.4f", getEcpmDouble());
    }

    /**
     * The event argument becomes the Unity method name; nulls become empty strings and failures
     * are only logged.
     */
    private void logBQEvent(String event, String videoId, String platform) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", "interstitial");
            jsonObject.put("platform", platform == null ? "" : platform);
            jsonObject.put("id", this.mUnitId);
            jsonObject.put("videoId", videoId == null ? "" : videoId);
            UnityPlayer.UnitySendMessage(OBJ, event, jsonObject.toString());
        } catch (Exception ex) {
            Log.e(TAG, Objects.requireNonNull(ex.getMessage()));
        }
    }

    /**
     * Overload for display failures that always sends onAdFailedToDisplay with the error code and
     * an empty description.
     */
    private void logBQEvent(String videoId, String platform, int errorCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", "interstitial");
            jsonObject.put("platform", platform == null ? "" : platform);
            jsonObject.put("id", this.mUnitId);
            jsonObject.put("videoId", videoId == null ? "" : videoId);
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_description", "");
            UnityPlayer.UnitySendMessage(OBJ, "onAdFailedToDisplay", jsonObject.toString());
        } catch (Exception ex) {
            Log.e(TAG, Objects.requireNonNull(ex.getMessage()));
        }
    }

    /**
     * Logs a Firebase ad_impression event in USD with AppLovin as the platform; errors are caught
     * and logged.
     */
    private void ReportToFirebase(String source, String format, String unitName, double value) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle bundle = new Bundle();
            bundle.putString("ad_platform", "AppLovin");
            bundle.putString("ad_source", source);
            bundle.putString("ad_format", format);
            bundle.putString("ad_unit_name", unitName);
            bundle.putString("currency", "USD");
            bundle.putDouble("value", value);

            mFirebaseAnalytics.logEvent("ad_impression", bundle);
        } catch (Exception ex) {
            Log.e(TAG, Objects.requireNonNull(ex.getMessage()));
        }
    }

    /**
     * A null platform falls back to "applovin" and null ids to empty strings; country is put as
     * given.
     */
    private void didPayRevenueForAd(String platform, String id, String videoId, String country, double revenue) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", "interstitial");
            jsonObject.put("platform", platform == null ? "applovin" : platform);
            jsonObject.put("id", id == null ? "" : id);
            jsonObject.put("videoId", videoId == null ? "" : videoId);
            jsonObject.put("country", country);
            jsonObject.put("revenue", revenue);

            UnityPlayer.UnitySendMessage(OBJ, "didPayRevenueForAd", jsonObject.toString());
        } catch (Exception ex) {
            Log.e(TAG, Objects.requireNonNull(ex.getMessage()));
        }
    }
}
