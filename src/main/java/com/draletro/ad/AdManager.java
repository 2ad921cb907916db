/*
 * Holds one process-wide ad coordinator that stores the host activity, banner container and device
 * id. It configures Amazon and OpenWrap bidding settings in init, then starts AppLovin MAX in
 * InitAdLib. The completion callback of InitAdLib creates and loads the banner, interstitial and
 * rewarded plugins. Until that callback runs the plugin fields are null, so every show, readiness
 * and eCPM method checks for null first and falls back to doing nothing, 0 or "0". Calls must go
 * init, then InitAdLib, then show or query methods; onDestroy drops the activity, so later show
 * calls are ignored.
 */
package com.draletro.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinSdk;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class AdManager {
    private static final String TAG = "admob_manger";
    /**
     * Created eagerly in the static block, so getInstance never returns null and needs no locking.
     */
    private static final AdManager mManager;
    private Activity activity;
    private ViewGroup bannerParent;
    private String deviceId;
    private BannerPlugin banner;
    private RewardVideoPlugin rewardVideo;
    private InterstitialPlugin interstitial;

    static {
        mManager = new AdManager();
    }

    public static AdManager getInstance() {
        return mManager;
    }

    /**
     * Must run before InitAdLib, which reads activity, bannerParent and deviceId; calling it again
     * replaces them but leaves any plugins already created untouched.
     */
    public void init(Activity activity, ViewGroup bannerParent, String deviceId){
        this.activity = activity;
        this.bannerParent = bannerParent;
        this.deviceId = deviceId;

        AdRegistration.getInstance("YOUR_AMAZON_APP_ID", activity);
        // Declares MAX as the mediation network to Amazon ads, then limits accepted MRAID
        // creatives to versions 1.0 to 3.0 under the CUSTOM policy.
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0", "3.0" });
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

        POBApplicationInfo appInfo = new POBApplicationInfo();
        // A malformed URL only prints a stack trace, and appInfo is still handed to OpenWrap
        // without a store URL.
        try {
            appInfo.setStoreURL(new URL("https://play.google.com/store/apps/details?id=com.example.app"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        OpenWrapSDK.setApplicationInfo(appInfo);
        // GDPR is marked applicable and the consent string is the fixed value "accepted" on every
        // call.
        OpenWrapSDK.setGDPREnabled(true);
        OpenWrapSDK.setGDPRConsent("accepted");
    }

    public void onResume(){
        // Forwards the lifecycle only to the banner; exceptions are printed and swallowed so the
        // host's onResume keeps running, and onPause does the same.
        try {
            if (banner != null)
                banner.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void onPause(){
        try {
            if (banner != null)
                banner.onPause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void onDestroy(){
        if (banner != null)
            banner.onDestroy();

        // With activity null, every show method and showTestTool returns without posting anything;
        // the plugin objects themselves stay referenced.
        this.activity = null;
        this.bannerParent = null;
    }

    public void showInterstitial(){
        if (activity != null && interstitial != null){
            // The null checks run on the caller's thread, and only the show call is posted to the
            // UI thread, so these methods may be called from any thread.
            activity.runOnUiThread(() -> {
                interstitial.show();
            });
        }
    }

    public void showRewardVideo(){
        if (activity != null && rewardVideo != null) {
            activity.runOnUiThread(() -> {
                rewardVideo.show();
            });
        }
    }

    /**
     * Readiness is returned as 1 or 0 rather than a boolean, and a plugin not yet created counts
     * as not ready.
     */
    public int isBannerReady(){
        if (banner == null)
            return 0;
        return banner.isReady() ? 1 : 0;
    }

    public int isInterstitialReady(){
        if (interstitial == null)
            return 0;
        return interstitial.isReady()?1:0;
    }

    public int isRewardVideoReady(){
        if (rewardVideo == null)
            return 0;
        return rewardVideo.isReady()?1:0;
    }

    public void showBanner(){
        if (activity != null && banner != null) {
            activity.runOnUiThread(() -> {
                banner.show();
            });
        }
    }

    public void hideBanner(){
        if (activity != null && banner != null){
            activity.runOnUiThread(() -> {
                banner.hide();
            });
        }
    }

    public void onBackPressed(){
    }

    public void showTestTool(){
        if (activity == null)
            return;
        activity.runOnUiThread(() -> {
            AppLovinSdk.getInstance(this.activity).showMediationDebugger();
        });
    }

    public void openTapJoyView(){
    }

    /**
     * Before the SDK callback has created the plugin this returns the string "0"; afterwards it
     * logs and returns the plugin's own string.
     */
    public String getCurrentInterstitialEcpm(){
        if (interstitial == null)
            return "0";
        String inter_ecpm = interstitial.getEcpm();
        Log.d(TAG,"inter_ecpm: " + inter_ecpm);
        return inter_ecpm;
    }

    public String getCurrentRewardVideoEcpm(){
        if (rewardVideo == null)
            return "0";
        String reward_ecpm = rewardVideo.getEcpm();
        Log.d(TAG,"reward_ecpm: " + reward_ecpm);
        return reward_ecpm;
    }

    /**
     * Numeric counterpart of the string getter, returning 0.0 when the plugin does not exist yet.
     */
    public double getCurrentInterstitialEcpmDouble(){
        if (interstitial == null)
            return 0;
        return interstitial.getEcpmDouble();
    }
    public double getCurrentRewardVideoEcpmDouble(){
        if (rewardVideo == null)
            return 0;
        return rewardVideo.getEcpmDouble();
    }

    public String getCurrentBannerEcpm(){
        if (banner == null)
            return "0";
        Log.i(TAG,"getCurrentBannerEcpm: "+banner.getEcpm());
        return banner.getEcpm();
    }

    /**
     * @return 广告的eCPM，如果没有广告信息返回 0
     */
    public double getCurrentBannerEcpmDouble(){
        if (banner == null)
            return 0;
        // Logs the string form of the eCPM but returns the double form.
        Log.i(TAG,"getCurrentBannerEcpmDouble: "+banner.getEcpm());
        return banner.getEcpmDouble();
    }

    /**
     * MAX is set as mediation provider before initializeSdk, and the plugins are built only inside
     * its asynchronous callback, so show and readiness calls made right after this returns still
     * see null fields.
     */
    public void InitAdLib(Map<String, String> args, String af_id){
        AppLovinSdk.getInstance(this.activity)
                .setMediationProvider("max");
        AppLovinSdk.getInstance(this.activity)
                .initializeSdk(configuration -> {
                    Log.d(TAG,"initializeSdk");
                    banner = new BannerPlugin(this.activity, this.bannerParent);
                    rewardVideo = new RewardVideoPlugin(this.activity, 0);
                    interstitial = new InterstitialPlugin(this.activity, 0);
                    // Each format starts loading its own ad unit as soon as it is created, all
                    // inside the same callback.
                    banner.load("YOUR_BANNER_AD_UNIT_ID");
                    interstitial.load("YOUR_INTERSTITIAL_AD_UNIT_ID");
                    rewardVideo.load("YOUR_REWARDED_AD_UNIT_ID");

                });
        // The user identifier is set straight after initializeSdk is called, without waiting for
        // its callback.
        AppLovinSdk.getInstance(this.activity).setUserIdentifier(this.deviceId);
    }

}
