/*
 * Checks the self-promotion views built from the stored noad_tip list of three apps, where com.a
 * and com.b have covers and com.c does not. Images are decoded on a worker thread and applied on
 * the main looper, so await polls while idling the looper. The banner test covers a click being
 * recorded in ServerData and the clicked app being left out of later picks. The native test covers
 * SelfNativeAds filling a caller's CardAdsAdapter and cycling through the apps that have covers.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.card.CardAdsAdapter;
import com.cc.promote.data.ServerData;
import com.cc.promote.model.SelfAd;
import com.cc.promote.service.PromotionFixture;
import com.cc.promote.utils.SlideShineButton;
import com.seltavio.squats.Statics;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelfAdsTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromotionFixture.load(activity, "{\"noad_tip\":[" + PromotionFixture.selfAd("com.a", true) + ","
                + PromotionFixture.selfAd("com.b", true) + "," + PromotionFixture.selfAd("com.c", false) + "]}");
    }

    @After
    public void tearDown() {
        PromotionFixture.stop();
    }

    /** Lets the worker thread decode the images and the main looper apply them. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms allow about five seconds; the final assert fails the test if done
        // never became true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void bannerShowsOneAppAndForgetsItOnceClicked() throws Exception {
        LinearLayout layout = new LinearLayout(activity);
        List<String> clicked = new ArrayList<>();
        SelfBannerAdsView banner = new SelfBannerAdsView();
        // The listener receives the clicked ad, whose id is its package.
        banner.setOnClickListener(ad -> clicked.add(ad.id));
        banner.load(activity, ServerData.getNoAdTip(activity), layout);
        assertEquals(1, layout.getChildCount());
        View ad = layout.getChildAt(0);
        // The app is picked at random, so its package is read back from the shown title, "Name
        // <package>".
        String name = ((TextView) ad.findViewById(R.id.title)).getText().toString();
        String pkg = name.substring("Name ".length());
        assertEquals("About " + pkg, ((TextView) ad.findViewById(R.id.url)).getText().toString());
        assertEquals("Get", ((TextView) ad.findViewById(R.id.btn_click)).getText().toString());
        ImageView icon = ad.findViewById(R.id.icon);
        // The icon appears only once the background decode has been applied.
        await(() -> icon.getDrawable() != null);

        ad.performClick();
        assertEquals(List.of(pkg), clicked);
        // ServerData now reports a click for this package.
        assertTrue(ServerData.hasClick(activity, pkg, 1));
        // The pick is random, so it is tried ten times; a clicked app must never come back.
        for (int i = 0; i < 10; i++) {
            assertNotEquals(pkg, banner.checkHasAd(activity, ServerData.getNoAdTip(activity)).id);
        }
        // An empty list gives no ad at all.
        assertNull(banner.checkHasAd(activity, "[]"));
    }

    @Test
    public void nativeAdFillsTheCallersCardWithCoveredAppsWithoutRepeats() throws Exception {
        Card card = new Card();
        FrameLayout layout = new FrameLayout(activity);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each round uses a new SelfNativeAds, yet the two rounds must show both covered apps,
            // so the memory of what was shown outlives an instance.
            new SelfNativeAds().load(activity, ServerData.getNoAdTip(activity), layout, card);
            shown.add(card.title.getText().toString());
            // The card's root view is put into the caller's layout.
            assertEquals(card.root, layout.getChildAt(0));
            assertEquals("Get", card.action.getText().toString());
        }
        assertTrue(shown.contains("Name com.a") && shown.contains("Name com.b"));
        // updates counts updateView calls, and the cover is set only after its image is decoded.
        await(() -> card.updates > 0 && card.cover.getDrawable() != null);
        assertNotNull(card.icon.getDrawable());
        // Both covered apps were shown: the pool starts again.
        new SelfNativeAds().load(activity, ServerData.getNoAdTip(activity), layout, card);
        // com.c has no cover, so it must not be picked for the card even after the pool restarts.
        assertNotEquals("Name com.c", card.title.getText().toString());
    }

    /** The card a caller of SelfNativeAds hands in. */
    private class Card extends CardAdsAdapter {
        final LinearLayout root = new LinearLayout(activity);
        final ImageView cover = new ImageView(activity);
        final ImageView icon = new ImageView(activity);
        final TextView title = new TextView(activity);
        final TextView des = new TextView(activity);
        final SlideShineButton action = new SlideShineButton(activity);
        int updates;

        public ImageView getCoverImageView() { return cover; }
        public ImageView getIconImageView() { return icon; }
        public TextView getTitleView() { return title; }
        public TextView getDesView() { return des; }
        public SlideShineButton getActionView() { return action; }
        public View getRootLayout() { return root; }
        public View getAdmobNativeLayout() { return null; }
        public View getFanNativeLayout() { return root; }
        public View getAdChoice() { return null; }
        public void onAdClick(String source) { }
        public boolean switchLayoutMode(boolean shouldUseAdvancedNative) { return false; }
        public void updateView() { updates++; }
        public void onCoverImageSizeChange(int width, int height) { }
    }
}
