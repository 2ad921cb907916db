/*
 * Shows one bottom banner through AppLovin MAX, first asking Amazon APS for a bid and handing its
 * response or error to the banner as a local extra before the MAX load starts. load builds a fresh
 * MaxAdView and releases any earlier one. show and hide attach the banner to the parent view or
 * detach it, starting or stopping auto refresh, and onPause and onResume follow the host's
 * lifecycle. Revenue callbacks report each paid impression to Firebase Analytics and to Unity as
 * JSON messages sent to the "Main Camera" object, and the last loaded ad's revenue can be read
 * back as an eCPM.
 */
package com.draletro.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class BannerPlugin implements MaxAdViewAdListener, MaxAdRevenueListener {

    private static final String TAG = "admob_Banner";

    /**
     * Container that show() adds the banner to; the RelativeLayout rules set in load take effect
     * only if this is a RelativeLayout.
     */
    private final ViewGroup mParent;
    private final Activity activity;

    /**
     * Revenue of the most recently loaded ad as reported by MAX; stays 0 until a load succeeds.
     */
    private double mValue = 0;
    /**
     * MAX ad unit of the current banner, set by load and sent as the id field of the Unity
     * messages.
     */
    private String mUnitId = null;
    /**
     * Null before the first load and after onDestroy; the public methods that use it check for
     * null first.
     */
    private MaxAdView mAdView;


    public BannerPlugin(Activity activity, ViewGroup parent) {
        this.mParent = parent;
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd maxAd) {
        Log.d(TAG, "onAdLoaded(): " + maxAd.getAdUnitId() + " " + maxAd.getNetworkName());
        // Overwritten on each successful load, so getRevenue follows the banner currently loaded.
        this.mValue = maxAd.getRevenue();
    }

    @Override
    public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
        Log.d(TAG, "onAdLoaded(): " + s + " " + maxError.getMessage());
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd maxAd) {}

    @Override
    public void onAdHidden(@NonNull MaxAd maxAd) {}

    @Override
    public void onAdClicked(@NonNull MaxAd maxAd) {}

    @Override
    public void onAdExpanded(@NonNull MaxAd maxAd) {}

    @Override
    public void onAdCollapsed(@NonNull MaxAd maxAd) {}

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {}

    /**
     * The banner is only built and requested here and stays off screen until show() attaches it;
     * the MAX request starts only once the Amazon request in loadAmazon answers.
     */
    public void load(String unitId) {
        Log.i(TAG, "load: " + unitId);

        this.mUnitId = unitId;
        // A banner built by an earlier load is detached and released first.
        hide();
        onDestroy();

        // Create the banner ad, anchored to the bottom and centered horizontally.
        mAdView = new MaxAdView(mUnitId);
        mAdView.setListener(this);
        mAdView.setRevenueListener(this);

        // Stretch to the width of the parent
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Fixed 50 dp height converted to pixels for this device, e.g. 150 px at a density of 3.
        int height = AppLovinSdkUtils.dpToPx(activity, 50);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // Pins the banner to the parent's bottom edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mAdView.setLayoutParams(layoutParams);

        // These string extras must be set before loadAd runs in loadAmazon's callbacks.
        mAdView.setExtraParameter("adaptive_banner", "true");
        mAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");

        loadAmazon();
    }

    /**
     * Requests an Amazon APS bid sized to the standard MAX banner format; both callbacks store
     * their result under their own local extra key and then start the MAX load, so a failed bid
     * still leads to a normal MAX load.
     */
    private void loadAmazon() {
        AppLovinSdkUtils.Size size = MaxAdFormat.BANNER.getSize();

        DTBAdSize amazonAdSize = new DTBAdSize(size.getWidth(), size.getHeight(),
                "YOUR_APS_BANNER_SLOT_ID");

        // Uses the application context and marks the request for the MAX mediation network.
        DTBAdRequest adLoader = new DTBAdRequest(activity.getApplicationContext(),
                new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        adLoader.setSizes(amazonAdSize);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.d(TAG, "amazon load error: " + adError.getMessage());
                mAdView.setLocalExtraParameter("amazon_ad_error", adError);
                mAdView.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Log.d(TAG, "amazon load success");
                mAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                mAdView.loadAd();
            }
        });
    }

    /**
     * Releases the SDK view and clears the field but does not detach it from the parent, which is
     * why load calls hide() first.
     */
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    public void show() {
        // The parent check keeps the view from being added twice, since addView throws for a view
        // that already has a parent.
        if (mAdView != null && mAdView.getParent() == null) {
            Log.d(TAG, "show()");

            mParent.addView(mAdView);
            mAdView.startAutoRefresh();
        }
    }

    public void hide() {
        // Acts only while the banner is attached, so hide before show or twice in a row does
        // nothing.
        if (mAdView != null && mAdView.getParent() != null) {
            Log.d(TAG, "hide()");

            mParent.removeView(mAdView);
            mAdView.stopAutoRefresh();
        }
    }

    /**
     * Stops refresh even for a detached banner; onResume restarts it only when attached.
     */
    public void onPause() {
        if (mAdView != null) {
            mAdView.stopAutoRefresh();
        }
    }

    /**
     * Refresh starts again only while the banner is shown, so it stays paired with show() and
     * hide().
     */
    public void onResume() {
        if (mAdView != null && mAdView.getParent() != null) {
            mAdView.startAutoRefresh();
        }
    }

    public boolean isReady() {
        return true;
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

    /**
     * Four decimals with a US locale keep the decimal mark a dot, e.g. revenue 0.0025 gives eCPM
     * 2.5 and the string "2.5000".
     */
    public String getEcpm() {
        return String.format(Locale.US, "%.4f", getEcpmDouble());
    }

    private void logBQEvent(String videoId, String platform) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", "banner");
            jsonObject.put("platform", platform == null ? "" : platform);
            jsonObject.put("id", this.mUnitId);
            jsonObject.put("videoId", videoId == null ? "" : videoId);
            UnityPlayer.UnitySendMessage("Main Camera", "onAdLoaded", jsonObject.toString());
        } catch (Exception ex) {
            Log.e(TAG, Objects.requireNonNull(ex.getMessage()));
        }
    }

    /**
     * Sends an onBannerAdRevenue message to Unity; null videoId and platform become empty strings,
     * and a JSON or send failure is only logged.
     */
    private void logBannerRefreshEvent(String videoId, String platform) {
        try {
            Log.i(TAG, "logBannerRefreshEvent: callback to unity");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", "banner");
            jsonObject.put("platform", platform == null ? "" : platform);
            jsonObject.put("id", this.mUnitId);
            jsonObject.put("videoId", videoId == null ? "" : videoId);
            UnityPlayer.UnitySendMessage("Main Camera", "onBannerAdRevenue", jsonObject.toString());
        } catch (Exception ex) {
            Log.e(TAG, Objects.requireNonNull(ex.getMessage()));
        }
    }

    /**
     * Logs a Firebase ad_impression event with network, format, unit and value in USD and AppLovin
     * as the platform; errors are caught so revenue handling goes on.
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
     * Builds the didPayRevenueForAd payload; a null platform falls back to "applovin" and null ids
     * to empty strings, while country is put as given.
     */
    private void didPayRevenueForAd(String platform, String id, String videoId, String country, double revenue) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", "banner");
            jsonObject.put("platform", platform == null ? "applovin" : platform);
            jsonObject.put("id", id == null ? "" : id);
            jsonObject.put("videoId", videoId == null ? "" : videoId);
            jsonObject.put("country", country);
            jsonObject.put("revenue", revenue);

            UnityPlayer.UnitySendMessage("Main Camera", "didPayRevenueForAd", jsonObject.toString());
        } catch (Exception ex) {
            Log.e(TAG, Objects.requireNonNull(ex.getMessage()));
        }
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
        Log.d(TAG, "MaxAdRevenueListener: " + maxAd.getAdUnitId() + " " + maxAd.getNetworkName());

        double revenue = maxAd.getRevenue();
        // Negative revenue is clamped only for Unity: a value of -1 goes to Unity as 0 but to
        // Firebase as -1.
        double bqRevenue = revenue < 0 ? 0 : revenue;

        ReportToFirebase(maxAd.getNetworkName(), maxAd.getFormat().toString(), maxAd.getAdUnitId(), maxAd.getRevenue());

        logBannerRefreshEvent(maxAd.getAdUnitId(), maxAd.getNetworkName());

        // The banner's configured unit goes in id and the reported ad's unit id in videoId; the
        // country code comes from the AppLovin SDK configuration.
        didPayRevenueForAd(maxAd.getNetworkName(), mUnitId, maxAd.getAdUnitId(),
                AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode(), bqRevenue);
    }
}
