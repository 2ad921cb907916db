/*
 * Exercises AdManager and its banner, interstitial and rewarded plugins on a Robolectric main
 * looper, with time moved forward by hand so that load retries can be counted. Results are read
 * back from log lines: loadAd calls under MaxAd, messages sent to Unity's Main Camera object,
 * Analytics events and banner refresh calls. Some tests go through the singleton after InitAdLib,
 * and others build plugins directly and call their listener methods with hand-made ads and errors.
 */
package com.draletro.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.zalrivex.gourddoll.wordcrush.R;
import com.zalrivex.wordpopy.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Ads as the game's Unity side drives them through AdManager, on the stand-in ad SDKs. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final AdManager ads = AdManager.getInstance();
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // AdManager is a process-wide singleton: drop the plugins that an earlier test made.
        for (String name : new String[]{"banner", "interstitial", "rewardVideo"}) {
            // The fields are private, so reflection is used; renaming one makes getDeclaredField
            // throw and every test fail in setup.
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(ads, null);
        }
        // setup() runs create, start and resume, so the layout with R.id.container exists before
        // any plugin is made.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // As InitAdLib does before any plugin is made, for the tests that make plugins directly.
        AppLovinSdk.getInstance(activity);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task due by then, including delayed
        // reload posts; tasks due later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static long loads(String unitId) {
        // Counts exact matches of the unit id followed by " loadAd", so each load request for that
        // unit counts once, the first one included.
        return logs("MaxAd").stream().filter((unitId + " loadAd")::equals).count();
    }

    private static MaxAd ad(String unitId, double revenue) {
        // A minimal ad whose unit id and revenue the caller picks; its format is always
        // INTERSTITIAL, even when it is handed to the banner or rewarded plugin.
        return new MaxAd() {
            public String getAdUnitId() { return unitId; }
            public String getNetworkName() { return "test-network"; }
            public double getRevenue() { return revenue; }
            public MaxAdFormat getFormat() { return MaxAdFormat.INTERSTITIAL; }
        };
    }

    /**
     * Its code 204 is what the display-failure test expects to find in Unity's error_code field.
     */
    private static final MaxError NO_FILL = new MaxError() {
        public String getMessage() { return "no fill"; }
        public int getCode() { return 204; }
    };

    @Test
    public void fullScreenAdsLoadAfterTheSdkStartsAndShow() {
        // Before InitAdLib no plugin exists, so ready reads as 0.
        assertEquals(0, ads.isInterstitialReady());
        ads.InitAdLib(Collections.emptyMap(), "af-id");
        // 100 ms of looper time is enough for the SDK start and the first loads of all three
        // formats to complete.
        idle(100);
        assertEquals(1, ads.isBannerReady());
        assertEquals(1, ads.isInterstitialReady());
        assertEquals(1, ads.isRewardVideoReady());

        ads.showInterstitial();
        ads.showRewardVideo();
        // Running the posted work lets both shows go through their display, revenue and close
        // callbacks.
        idle(100);
        List<String> unity = logs("UnityPlayer");
        for (String event : new String[]{"onAdDisplayed", "didPayRevenueForAd", "onAdClosed"}) {
            // Each Unity message names a Main Camera method and carries a JSON body whose first
            // field is adType, so startsWith picks out the ad type.
            assertTrue(event, unity.stream().anyMatch(m -> m.startsWith("UnitySendMessage Main Camera." + event + " {\"adType\":\"interstitial\"")));
            assertTrue(event, unity.stream().anyMatch(m -> m.startsWith("UnitySendMessage Main Camera." + event + " {\"adType\":\"rewardVideo\"")));
        }
        assertTrue(unity.stream().anyMatch(m -> m.startsWith("UnitySendMessage Main Camera.onUserEarnedReward")));
        // Closing a full-screen ad starts a new load, so it is ready again after the idle.
        assertEquals("reloaded after the close", 1, ads.isInterstitialReady());
        assertEquals(1, ads.isRewardVideoReady());

        ads.showTestTool();
        assertTrue(logs("AppLovinSdk").contains("showMediationDebugger"));
    }

    @Test
    public void bannerShowHideAndPauseStayPaired() {
        // With no banner yet, pause does nothing, and the eCPM getters fall back to "0" and 0.0
        // instead of failing.
        ads.onPause();
        assertEquals("0", ads.getCurrentBannerEcpm());
        assertEquals(0, ads.getCurrentRewardVideoEcpmDouble(), 0);
        ads.InitAdLib(Collections.emptyMap(), "af-id");
        idle(100);
        ViewGroup container = activity.findViewById(R.id.container);

        ads.showBanner();
        // The banner view is added as the container's last child.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof MaxAdView);
        ads.onPause();
        ads.onResume();
        ads.hideBanner();
        // Hiding removes the banner view, leaving only the layout's own child.
        assertEquals(1, container.getChildCount());
        // A resume while the banner is hidden must not restart refresh, which is why the expected
        // list has only two starts.
        ads.onResume();
        // After destroy, the calls below must neither throw nor log any further refresh or destroy
        // line.
        ads.onDestroy();
        ads.showBanner(); // the game may still call in after the activity is gone
        ads.hideBanner();
        ads.showRewardVideo();
        ads.showTestTool();

        // Keeps only refresh and destroy lines and drops everything up to the first space, so only
        // the call name remains.
        List<String> banner = logs("MaxAdView").stream().filter(m -> m.endsWith("AutoRefresh") || m.endsWith("destroy"))
                .map(m -> m.substring(m.indexOf(' ') + 1)).collect(Collectors.toList());
        // The exact order shows that each start is paired with one stop and that the view is
        // destroyed once.
        assertEquals(List.of("startAutoRefresh", "stopAutoRefresh", "startAutoRefresh", "stopAutoRefresh", "destroy"), banner);
        assertTrue(logs("UnityPlayer").stream().anyMatch(m -> m.startsWith("UnitySendMessage Main Camera.onBannerAdRevenue")));
    }

    @Test
    public void ecpmIsTheLastLoadedRevenuePerThousand() {
        // These plugins are built without AdManager; the 0 passed to the full-screen plugins is
        // their retry limit.
        BannerPlugin banner = new BannerPlugin(activity, activity.findViewById(R.id.container));
        InterstitialPlugin interstitial = new InterstitialPlugin(activity, 0);
        RewardVideoPlugin reward = new RewardVideoPlugin(activity, 0);
        // With no ad loaded, eCPM is 0.
        assertEquals(0, interstitial.getEcpmDouble(), 0);
        for (MaxAdListener plugin : new MaxAdListener[]{banner, interstitial, reward}) {
            // eCPM is revenue per thousand: 0.0025 × 1000 = 2.5, shown with four decimals as
            // "2.5000" and also kept as a double.
            plugin.onAdLoaded(ad("unit", 0.0025));
        }
        assertEquals("2.5000", banner.getEcpm());
        assertEquals("2.5000", interstitial.getEcpm());
        assertEquals(2.5, reward.getEcpmDouble(), 1e-9);
    }

    @Test
    public void revenueGoesRawToFirebaseAndClampedToUnity() {
        BannerPlugin banner = new BannerPlugin(activity, activity.findViewById(R.id.container));
        InterstitialPlugin interstitial = new InterstitialPlugin(activity, 0);
        RewardVideoPlugin reward = new RewardVideoPlugin(activity, 0);
        banner.load("banner-unit");
        interstitial.load("inter-unit");
        reward.load("reward-unit");
        idle(100);
        // Clears the lines from the loads so that only revenue-driven lines are counted below.
        ShadowLog.clear();
        for (MaxAdRevenueListener plugin : new MaxAdRevenueListener[]{banner, interstitial, reward}) {
            // A negative revenue shows both paths: Analytics' ad_impression gets the raw -0.5,
            // while Unity's didPayRevenueForAd gets it raised to 0.
            plugin.onAdRevenuePaid(ad("paid-unit", -0.5));
        }
        idle(100);
        // One ad_impression per plugin, three in all.
        assertEquals(3, logs("FirebaseAnalytics").stream()
                .filter(m -> m.startsWith("logEvent ad_impression") && m.contains("value=-0.5")).count());
        List<String> paid = logs("UnityPlayer").stream().filter(m -> m.contains("didPayRevenueForAd")).collect(Collectors.toList());
        assertEquals(3, paid.size());
        assertTrue(paid.stream().allMatch(m -> m.contains("\"revenue\":0")));
    }

    /** The interstitial and rewarded plugins with that retry limit, each with its ad loaded once. */
    private MaxAdListener[] loadedFullScreenPlugins(int maxRetryCount) {
        // A limit of 0 means unlimited retries with growing delays, and a positive limit means a
        // fixed 10 s retry at most that many times, as the two retry tests show.
        InterstitialPlugin interstitial = new InterstitialPlugin(activity, maxRetryCount);
        RewardVideoPlugin reward = new RewardVideoPlugin(activity, maxRetryCount);
        interstitial.load("inter-unit");
        reward.load("reward-unit");
        // After this idle each unit has exactly one loadAd logged, the baseline that the retry
        // tests count from.
        idle(100);
        return new MaxAdListener[]{interstitial, reward};
    }

    private static void failLoads(MaxAdListener[] plugins, int times) {
        // All failures are reported at the same instant, so every retry they schedule is timed
        // from that moment.
        for (int i = 0; i < times; i++) {
            plugins[0].onAdLoadFailed("inter-unit", NO_FILL);
            plugins[1].onAdLoadFailed("reward-unit", NO_FILL);
        }
    }

    @Test
    public void failedDisplayReloadsAndTellsUnity() {
        MaxAdListener[] plugins = loadedFullScreenPlugins(0);
        // A display failure reloads with no delay: after 100 ms each unit shows its first load
        // plus one.
        plugins[0].onAdDisplayFailed(ad("inter-unit", 0), NO_FILL);
        plugins[1].onAdDisplayFailed(ad("reward-unit", 0), NO_FILL);
        idle(100);
        assertEquals(2, loads("inter-unit"));
        assertEquals(2, loads("reward-unit"));
        // Unity hears onAdFailedToDisplay carrying the error's code, once per plugin.
        assertEquals(2, logs("UnityPlayer").stream()
                .filter(m -> m.startsWith("UnitySendMessage Main Camera.onAdFailedToDisplay") && m.contains("\"error_code\":204")).count());
    }

    @Test
    public void failedLoadsRetryEveryTenSecondsUpToAPositiveLimit() {
        // Three failures against a limit of 2 schedule only two retries, each 10 s out.
        failLoads(loadedFullScreenPlugins(2), 3);
        idle(9_900);
        assertEquals(1, loads("inter-unit"));
        idle(100);
        // At 10 s both retries fire together, so 1 first load plus 2 retries gives 3 per unit; the
        // third failure adds none.
        assertEquals(3, loads("inter-unit"));
        assertEquals(3, loads("reward-unit"));
    }

    @Test
    public void failedLoadsBackOffFromTwoToSixtyFourSecondsWithoutALimit() {
        // Seven failures with no limit: delays double from 2 s through 4, 8, 16 and 32 s, then
        // stay at 64 s for the sixth and seventh.
        failLoads(loadedFullScreenPlugins(0), 7);
        idle(1_900);
        assertEquals(1, loads("inter-unit"));
        idle(100);
        assertEquals("the 2 s retry", 2, loads("inter-unit"));
        idle(61_900);
        // By 63.9 s the first load plus the five shorter retries gives 6.
        assertEquals("2, 4, 8, 16 and 32 s", 6, loads("inter-unit"));
        idle(100);
        assertEquals("and twice 64 s", 8, loads("inter-unit"));
        assertEquals(8, loads("reward-unit"));
    }
}
