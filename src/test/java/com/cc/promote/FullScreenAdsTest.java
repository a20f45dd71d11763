/*
 * Drives FullScreenAds and SplashAdManager against promotion settings that PromotionFixture serves
 * and downloads, checking the listener's event order and the limits on showing. Each test builds
 * an activity and lets loads finish by idling the main looper, and tearDown stops the fixture's
 * server. The passed helper rewinds a stored show time in ServerData's preferences, so interval
 * checks can be crossed without waiting. One test writes a count with an old date straight into
 * those preferences to check that the daily count starts over.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.cc.promote.data.ServerData;
import com.cc.promote.interstitialads.InterstitialAdConfig;
import com.cc.promote.interstitialads.InterstitialAdListener;
import com.cc.promote.service.PromotionFixture;
import com.cc.promote.splash.SplashAdManager;
import com.seltavio.squats.Statics;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {

    private Activity activity;
    /**
     * Collects listener callbacks as "<callback> <type>" in call order, so a test checks both
     * which callbacks fired and their sequence.
     */
    private final List<String> events = new ArrayList<>();
    private final InterstitialAdListener listener = new InterstitialAdListener() {
        public void onInterstitialAdLoad(FullScreenAds.AD_TYPE type) { events.add("load " + type); }
        public void onInterstitialAdClosed(FullScreenAds.AD_TYPE type) { events.add("closed " + type); }
        public void onInterstitialAdFailed(FullScreenAds.AD_TYPE type) { events.add("failed " + type); }
        public void onInterstitialAdClicked(FullScreenAds.AD_TYPE type) { events.add("clicked " + type); }
    };

    @Before
    public void setUp() {
        Statics.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        PromotionFixture.stop();
    }

    /** Moves a stored show time back, as if that much time had passed since. */
    private void passed(String key, long millis) {
        SharedPreferences preferences = ServerData.getSharedPreferences(activity);
        preferences.edit().putLong(key, preferences.getLong(key, 0) - millis).commit();
    }

    @Test
    public void interstitialsFollowTheServersCountAndInterval() throws Exception {
        // A limit of 2 shows per day and an interval of 1; the checks below treat that interval as
        // one minute, so rewinding by 60000 ms moves a show out of it.
        PromotionFixture.load(activity, "{\"interstitialad_config\":{\"interstitialad_count\":2,\"interstitialad_update_interval\":1}}");
        FullScreenAds ads = new FullScreenAds();
        ads.preLoad(activity, "unit", listener);
        // The load completes only when the main looper runs, so hasAd stays false until the looper
        // is idled.
        assertFalse(ads.hasAd());
        ShadowLooper.idleMainLooper();
        assertTrue(ads.hasAd());
        assertEquals(List.of("load MOPUB"), events);

        // Taken before show, so the stored show time can be bounded between this and the time
        // after closing.
        long before = System.currentTimeMillis();
        assertTrue(ads.show(activity));
        // Dismissing the shown dialog and idling delivers the closed callback as the second event.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("closed MOPUB", events.get(1));
        assertEquals(1, InterstitialAdConfig.getInstance().getInterstitialAdShowCount(activity));
        long shownAt = InterstitialAdConfig.getInstance().getLastInterstitialAdShowTime(activity);
        assertTrue(shownAt >= before && shownAt <= System.currentTimeMillis());

        // destroy drops the held ad; a new preLoad is needed before the next show.
        ads.destroy();
        ads.preLoad(activity, "unit", listener);
        ShadowLooper.idleMainLooper();
        assertFalse(ads.show(activity)); // within the one-minute interval
        passed("last_interstitial_ad_show_time", 60000);
        assertTrue(ads.show(activity));
        ShadowLooper.idleMainLooper();
        ads.destroy();
        assertFalse(ads.hasAd());
        ads.preLoad(activity, "unit", listener);
        ShadowLooper.idleMainLooper();
        passed("last_interstitial_ad_show_time", 60000);
        // The interval has passed again, but two shows today already meet the count of 2.
        assertFalse(ads.show(activity)); // two today already

        // A count stored on another day starts again.
        ServerData.getSharedPreferences(activity).edit()
                .putString("interstitialad_show_count", "{\"time\":\"2000-01-01\",\"count\":2}").commit();
        // The stored date is not today, so the count restarts and this show makes it 1.
        assertTrue(ads.show(activity));
        assertEquals(1, InterstitialAdConfig.getInstance().getInterstitialAdShowCount(activity));
    }

    @Test
    public void withoutSettingsInterstitialsAreUnlimited() {
        // No settings were downloaded, so three shows in a row pass with no interval or count
        // limit.
        FullScreenAds ads = new FullScreenAds();
        for (int i = 0; i < 3; i++) {
            ads.preLoad(activity, "unit", listener);
            ShadowLooper.idleMainLooper();
            assertTrue(ads.show(activity));
            ads.destroy();
        }
        // An empty unit id makes the load fail: the last event is the failure and no ad is held.
        ads.preLoad(activity, "", listener);
        ShadowLooper.idleMainLooper();
        assertEquals("failed MOPUB", events.get(events.size() - 1));
        assertFalse(ads.hasAd());
    }

    @Test
    public void splashFollowsItsIntervalAndPreloadsTheNextAd() throws Exception {
        // show_interval is 10000 ms; even with show_ad set to 1, isShowAd reads false below while
        // isShowSplash reads true, and the 3500 stop time is not in these settings.
        PromotionFixture.load(activity, "{\"extends_data\":{\"splashAd\":{\"show_interval\":10000,\"show_ad\":1}}}");
        SplashAdManager.getInstance().load(activity, "unit");
        ShadowLooper.idleMainLooper();
        assertEquals(10000, SplashAdManager.getInstance().getShowInterval(activity));
        assertEquals(3500, SplashAdManager.getInstance().getSplashStopTime(activity));
        assertFalse(SplashAdManager.getInstance().isShowAd(activity));
        assertTrue(SplashAdManager.getInstance().isShowSplash(activity));
        assertTrue(SplashAdManager.getInstance().hasAd(activity));
        assertTrue(SplashAdManager.getInstance().show(activity));

        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // The closed ad's replacement is held by the current instance, within the interval.
        assertFalse(SplashAdManager.getInstance().hasAd(activity));
        assertFalse(SplashAdManager.getInstance().show(activity));
        // Rewinding the last splash show by the whole interval makes the held replacement
        // available and showable.
        passed("last_splash_ad_show_time", 10000);
        assertTrue(SplashAdManager.getInstance().hasAd(activity));
        assertTrue(SplashAdManager.getInstance().show(activity));
    }

    @Test
    public void splashDefaultsAndAFailedLoad() {
        // With nothing stored, the interval defaults to 300000 ms and isShowAd to true.
        assertEquals(300000, SplashAdManager.getInstance().getShowInterval(activity));
        assertTrue(SplashAdManager.getInstance().isShowAd(activity));
        SplashAdManager.getInstance().load(activity, "");
        ShadowLooper.idleMainLooper();
        assertFalse(SplashAdManager.getInstance().hasAd(activity));
        assertFalse(SplashAdManager.getInstance().show(activity));
    }
}
