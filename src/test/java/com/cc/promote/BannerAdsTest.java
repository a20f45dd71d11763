/*
 * Robolectric tests for BannerAds in a 100×10 layout. The layout first holds a self banner built
 * from the one loaded self ad. After the main looper runs, a MoPub banner replaces it, and the
 * layout is resized to the screen width and 50 dp. Loading the same unit again reuses the view, a
 * new unit builds a new one, and onDestroy empties the layout. A failed load leaves the self
 * banner in place.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cc.promote.banner.BannerAdListener;
import com.cc.promote.banner.BannerAdManager;
import com.cc.promote.service.PromotionFixture;
import com.mopub.mobileads.MoPubView;
import com.seltavio.squats.Statics;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    private Activity activity;
    private LinearLayout layout;
    /**
     * Each onAdShow type, in order, so the tests can count and compare show reports.
     */
    private final List<BannerAds.BANNER_AD_TYPE> shown = new ArrayList<>();
    private final BannerAdListener listener = new BannerAdListener() {
        public void onAdShow(BannerAds.BANNER_AD_TYPE type) { shown.add(type); }
        public void onAdClicked(BannerAds.BANNER_AD_TYPE type) { }
    };

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new LinearLayout(activity);
        activity.setContentView(layout, new ViewGroup.LayoutParams(100, 10));
        // A single uninstalled self ad, so a self banner can be built.
        PromotionFixture.load(activity, "{\"noad_tip\":[" + PromotionFixture.selfAd("com.a", false) + "]}");
    }

    @After
    public void tearDown() {
        PromotionFixture.stop();
    }

    @Test
    public void selfBannerUntilMoPubFillsThenReuse() {
        BannerAds ads = new BannerAds();
        ads.load(activity, "unit-1", layout, listener);
        // Before the looper runs, the self banner alone fills the layout. Its title view shows it
        // is not the MoPub view.
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.findViewById(R.id.title) != null);

        // Lets posted main-thread work run, which includes finishing the MoPub load.
        ShadowLooper.idleMainLooper();
        MoPubView banner = (MoPubView) layout.getChildAt(0);
        assertEquals(1, layout.getChildCount());
        assertEquals("unit-1", banner.getAdUnitId());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, layout.getLayoutParams().width);
        // 50 dp rounded half up. At density 1.5 that is (int) (75 + 0.5) = 75 px.
        assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density + 0.5f), layout.getLayoutParams().height);
        assertEquals(List.of(BannerAds.BANNER_AD_TYPE.MOPUB), shown);

        // Loading the same unit again puts back the same view and reports a second show.
        ads.load(activity, "unit-1", layout, listener);
        assertSame(banner, layout.getChildAt(0));
        assertEquals(2, shown.size());

        // A different unit id builds a new view after the looper runs.
        ads.load(activity, "unit-2", layout, listener);
        ShadowLooper.idleMainLooper();
        assertNotSame(banner, BannerAdManager.getInstance().getAdView());
        assertEquals("unit-2", ((MoPubView) layout.getChildAt(0)).getAdUnitId());

        ads.onDestroy();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void aFailedLoadLeavesTheSelfBanner() {
        BannerAds ads = new BannerAds();
        // An empty unit id fails to load. The self banner stays and no show is reported.
        ads.load(activity, "", layout, listener);
        ShadowLooper.idleMainLooper();
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.findViewById(R.id.title) != null);
        assertTrue(shown.isEmpty());

        // With no store and no other handler, a tap on the self banner opens nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        layout.getChildAt(0).performClick();
        // Shows the click left the self banner without throwing, even though no activity could
        // take the link.
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
