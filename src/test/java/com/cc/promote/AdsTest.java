/*
 * Robolectric tests for the text-ad and gift-box image-ad singletons. Each test starts from reset
 * static state, registers com.installed as an installed package, and loads a promotion document
 * through PromotionFixture, which is stopped afterwards. The tests check that installed and
 * clicked apps are never offered and that a promote opens the store link. They also check that the
 * click is recorded under type 2.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cc.promote.data.ServerData;
import com.cc.promote.model.ImageAdItem;
import com.cc.promote.model.TextAdItem;
import com.cc.promote.service.PromotionFixture;
import com.seltavio.squats.Statics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Activity activity;

    @Before
    public void setUp() {
        Statics.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        // Makes com.installed count as installed, so every ad for it must be skipped.
        shadowOf(activity.getPackageManager()).installPackage(installed);
    }

    @After
    public void tearDown() {
        PromotionFixture.stop();
    }

    private static String textAd(String pkg) {
        return "{\"marketurl\":\"market://details?id=" + pkg + "\",\"package\":\"" + pkg + "\",\"ad_name\":\"Try " + pkg + "\"}";
    }

    private static String imageAd(String pkg) {
        // The image URL points at the fixture server, so the load downloads it. DownloadService
        // then names the file after the last segment, here "<pkg>.png".
        return "{\"imgurl\":\"" + PromotionFixture.URL + "/" + pkg + ".png\",\"marketurl\":\"market://details?id=" + pkg
                + "\",\"package\":\"" + pkg + "\"}";
    }

    @Test
    public void textAdSkipsInstalledAppsAndRecordsItsClick() throws Exception {
        PromotionFixture.load(activity, "{\"textad_code\":[" + textAd("com.installed") + "," + textAd("com.text") + "]}");
        // Each pass destroys and rebuilds the instance, and each must return com.text. This shows
        // the installed app is never picked.
        for (int i = 0; i < 5; i++) {
            TextAds.getInstance(activity).destroy();
            assertEquals("com.text", TextAds.getInstance(activity).getTextAdItem().package_str);
        }
        TextAdItem item = TextAds.getInstance(activity).getTextAdItem();
        assertEquals("Try com.text", item.show_text);
        item.doPromote(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.text", intent.getDataString());
        // The store intent is aimed at the Play Store app.
        assertEquals("com.android.vending", intent.getPackage());
        assertTrue(ServerData.hasClick(activity, "com.text", 2));

        // Clicked and installed apps are all filtered out.
        TextAds.getInstance(activity).destroy();
        assertNull(TextAds.getInstance(activity).getTextAdItem());
    }

    @Test
    public void imageAdSkipsInstalledAppsAndEmptyData() throws Exception {
        // With nothing loaded, no item exists. destroy makes the next getInstance read the newly
        // loaded data.
        assertNull(GiftBoxImageAds.getInstance(activity).getImageAdItem());
        GiftBoxImageAds.getInstance(activity).destroy();
        PromotionFixture.load(activity, "{\"imgad_code\":[" + imageAd("com.installed") + "," + imageAd("com.gift") + "]}");
        ImageAdItem item = GiftBoxImageAds.getInstance(activity).getImageAdItem();
        assertEquals("com.gift", item.package_str);
        // The stored imgurl is now the local file path, which ends in the URL's last segment.
        assertTrue(item.img_url.endsWith("/com.gift.png"));
        item.doPromote(activity);
        assertEquals("market://details?id=com.gift", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(ServerData.hasClick(activity, "com.gift", 2));
    }
}
