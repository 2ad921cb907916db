/*
 * Wraps one AppLovin MAX rewarded ad unit for a Unity game. load first asks Amazon APS for a bid,
 * attaches the result (success or error) to the MAX ad, and then loads it. The listener callbacks
 * do four things: reload after an ad is hidden or fails to display, retry failed loads after a
 * delay, store the loaded ad's revenue for the eCPM getters, and forward display, reward, close
 * and paid-revenue events to Unity as JSON. Paid impressions are also logged to Firebase
 * Analytics. isReady and show need load to have run first, because mRewardedAd is null until then.
 */
package com.draletro.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RewardVideoPlugin implements MaxRewardedAdListener, MaxAdRevenueListener {
    private static final String TAG = "admob_RewardVideo";
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call below; the event
     * string is the method called on it.
     */
    private static final String OBJ = "Main Camera";

    private final Activity activity;
    /**
     * A positive value caps retries, each after a fixed 10-second delay; zero or a negative value
     * switches onAdLoadFailed to unbounded exponential backoff.
     */
    private final int maxRetryCount;

    private MaxRewardedAd mRewardedAd;

    /**
     * Counts consecutive load failures; onAdLoaded resets it to 0 and onAdLoadFailed reads it to
     * pick the delay.
     */
    private int retryCount;

    /**
     * The unit id given to load, sent as "id" in each Unity message next to the ad's own unit id
     * as "videoId".
     */
    private String mUnitId = null;

    /**
     * Revenue of the last ad loaded, kept for the eCPM getters.
     */
    private double mValue = 0;

    public RewardVideoPlugin(Activity activity, int maxRetryCount) {
        this.activity = activity;
        this.maxRetryCount = maxRetryCount;
        retryCount = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        logBQEvent("onAdDisplayed", ad.getAdUnitId(), ad.getNetworkName());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d(TAG, "onAdHidden: " + ad.getAdUnitId() + " " + ad.getNetworkName());
        // Reloads at once so another ad can be ready for the next show call.
        mRewardedAd.loadAd();
        logBQEvent("onAdClosed", ad.getAdUnitId(), ad.getNetworkName());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d(TAG, "onAdDisplayFailed: " + ad.getAdUnitId() + " " + ad.getNetworkName() + " " + error.getMessage());
        mRewardedAd.loadAd();
        // Uses the error overload, which sends onAdFailedToDisplay with the MAX error code.
        logBQEvent(ad.getAdUnitId(), ad.getNetworkName(), error.getCode());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        logBQEvent("onUserEarnedReward", ad.getAdUnitId(), ad.getNetworkName());
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d(TAG, "onAdLoaded: " + ad.getAdUnitId() + " " + ad.getNetworkName());
        mValue = ad.getRevenue();
        retryCount = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d(TAG, "onAdLoadFailed: " + adUnitId + " " + error.getMessage());
        // With maxRetryCount 3, failures 1 to 3 each schedule a reload 10 seconds later and later
        // failures schedule none; only a successful load resets the count.
        retryCount++;
        if (maxRetryCount > 0) {
            if (retryCount <= maxRetryCount) {
                new Handler().postDelayed(mRewardedAd::loadAd, 10000);
            }
        } else {
            // Exponential backoff, capped at 2^6 seconds
            long nextLoadingDuration = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
            // A retryCount of 1 waits 2 s, 3 waits 8 s, and 6 or more waits 64 s, so this branch
            // keeps retrying without limit.
            new Handler().postDelayed(mRewardedAd::loadAd, nextLoadingDuration);
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        Log.d(TAG, "MaxAdRevenueListener: " + ad.getAdUnitId() + " " + ad.getNetworkName());
        double revenue = ad.getRevenue();
        // Only this clamped copy goes to didPayRevenueForAd; a negative revenue reaches Unity as
        // 0.
        if (revenue < 0) revenue = 0;
        ReportToFirebase(ad.getNetworkName(), ad.getFormat().toString(), ad.getAdUnitId(), ad.getRevenue());
        // mUnitId is the unit id given to load, and the country code comes from the AppLovin SDK
        // configuration.
        didPayRevenueForAd(ad.getNetworkName(), mUnitId, ad.getAdUnitId(), AppLovinSdk.getInstance(this.activity).getConfiguration().getCountryCode(), revenue);
    }


    /**
     * Must run before isReady or show. It replaces mRewardedAd and registers this object for load
     * and revenue callbacks before the Amazon request triggers the first load.
     */
    public void load(String unitId) {
        Log.i(TAG, "load: " + unitId);
        this.mUnitId = unitId;
        mRewardedAd = MaxRewardedAd.getInstance(unitId);
        mRewardedAd.setListener(this);
        mRewardedAd.setRevenueListener(this);
        loadAmazon();
    }

    private void loadAmazon() {
        // Requests an Amazon bid mediated through MAX for a 320x480 video slot. Both callbacks end
        // in mRewardedAd.loadAd, with the response or the error attached as a local extra
        // parameter for MAX to read.
        DTBAdRequest adRequest = new DTBAdRequest(activity.getApplicationContext(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        adRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_APS_SLOT_ID"));
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                mRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                mRewardedAd.loadAd();
            }

            @Override
            public void onFailure(AdError adError) {
                mRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                mRewardedAd.loadAd();
            }
        });
    }

    public boolean isReady() {
        return mRewardedAd.isReady();
    }


    public void show() {
        // When no ad is ready, nothing is shown and only an error is logged, so callers check
        // isReady first.
        if (mRewardedAd.isReady()) {
            Log.i(TAG, "show");
            mRewardedAd.showAd(activity);
        } else {
            Log.e(TAG, "show: exception");
        }
    }

    public double getRevenue() {
        return mValue;
    }

    /**
     * The eCPM of the last loaded ad, in USD for a thousand impressions; 0 before any ad loaded.
     */
    public double getEcpmDouble() {
        return getRevenue() * 1000;
    }

    public String getEcpm() {
        // Locale.US keeps a dot as the decimal separator on any device locale; a revenue of 0.0025
        // gives 2.5 and the string "2.5000".
        return String.format(Locale.US, "%.4f", getEcpmDouble());
    }

    /**
     * Builds the Unity payload for a plain ad event and calls the Unity method named by event on
     * OBJ. A null network or unit id becomes an empty string, and the send is posted to the UI
     * thread.
     */
    private void logBQEvent(String event, String unitId, String networkName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", "rewardVideo");
            jsonObject.put("platform", networkName == null ? "" : networkName);
            jsonObject.put("id", mUnitId);
            jsonObject.put("videoId", unitId == null ? "" : unitId);
            activity.runOnUiThread(() -> UnityPlayer.UnitySendMessage(OBJ, event, jsonObject.toString()));
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Overload for display failures: it sends the same fields plus error_code, leaves
     * error_description empty, and always uses the Unity method onAdFailedToDisplay.
     */
    private void logBQEvent(String adUnitName, String adSource, int errorCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", "rewardVideo");
            jsonObject.put("platform", adSource == null ? "" : adSource);
            jsonObject.put("id", mUnitId);
            jsonObject.put("videoId", adUnitName == null ? "" : adUnitName);
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_description", "");
            activity.runOnUiThread(() -> UnityPlayer.UnitySendMessage(OBJ, "onAdFailedToDisplay", jsonObject.toString()));
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Logs an ad_impression event to Firebase Analytics with the value in USD and the platform
     * fixed to AppLovin; any exception is only logged.
     */
    private void ReportToFirebase(String adSource, String adFormat, String adUnitName, double adFloatValue) {
        try {
            FirebaseAnalytics instance = FirebaseAnalytics.getInstance(activity);
            Bundle params = new Bundle();
            params.putString("ad_platform", "AppLovin");
            params.putString("ad_source", adSource);
            params.putString("ad_format", adFormat);
            params.putString("ad_unit_name", adUnitName);
            params.putString("currency", "USD");
            params.putDouble("value", adFloatValue);
            instance.logEvent("ad_impression", params);
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Sends didPayRevenueForAd to Unity. A null network defaults to applovin and a null id to an
     * empty string, while country is put as given.
     */
    private void didPayRevenueForAd(String platform, String id, String videoId, String country, double revenue) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", "rewardVideo");
            jsonObject.put("platform", platform == null ? "applovin" : platform);
            jsonObject.put("id", id == null ? "" : id);
            jsonObject.put("videoId", videoId == null ? "" : videoId);
            jsonObject.put("country", country);
            jsonObject.put("revenue", revenue);
            activity.runOnUiThread(() -> UnityPlayer.UnitySendMessage(OBJ, "didPayRevenueForAd", jsonObject.toString()));
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

}
