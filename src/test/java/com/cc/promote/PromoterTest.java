/*
 * Checks Promoter's setup. init starts DownloadService when an update is due, the download stores
 * each section of the served promotion data through ServerData, and setParams copies only the
 * values that were set into static fields of the tracking and banner classes. Robolectric only
 * records the started service, so PromotionFixture runs the service's handler directly.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cc.promote.data.ServerData;
import com.cc.promote.service.DownloadService;
import com.cc.promote.service.PromotionFixture;
import com.cc.promote.utils.PromoteGAUtils;
import com.mopub.mobileads.AdmobNativeBanner;
import com.mopub.mobileads.FacebookNativeBanner;
import com.seltavio.squats.Statics;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoterTest {

    private Application context;

    @Before
    public void setUp() {
        Statics.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        PromotionFixture.stop();
    }

    @Test
    public void initDownloadsThePromotionDataWhenDue() throws Exception {
        // Self ad, text ad, image ad, interstitial settings and extends data, each read back
        // separately below; the image URLs point at the served host, so their files are
        // downloaded.
        String document = "{\"noad_tip\":[" + PromotionFixture.selfAd("com.a", true) + "],"
                + "\"textad_code\":[{\"marketurl\":\"market://details?id=com.t\",\"package\":\"com.t\",\"ad_name\":\"T\"}],"
                + "\"imgad_code\":[{\"imgurl\":\"" + PromotionFixture.URL + "/gift.png\",\"marketurl\":\"m\",\"package\":\"com.g\"}],"
                + "\"interstitialad_config\":{\"interstitialad_count\":2},"
                + "\"extends_data\":{\"splashAd\":{\"show_interval\":1000}}}";
        PromotionFixture.serve(document);
        String folder = new File(context.getFilesDir(), "promote").getPath();
        Promoter.init(context, PromotionFixture.URL, folder);
        // The started intent is only checked for its target class; nothing has run yet.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

        // After the download, image URLs in the stored data become paths in folder, named after
        // package and image kind for self ads and after the file name for image ads.
        PromotionFixture.run(context);
        JSONObject self = new JSONArray(ServerData.getNoAdTip(context)).getJSONObject(0);
        assertEquals(folder + "/com.a-icon.png", self.getString("app_icon"));
        assertEquals(folder + "/com.a-cover.png", self.getString("app_cover"));
        // The icon file was really written and is not empty.
        assertTrue(new File(self.getString("app_icon")).length() > 0);
        assertEquals(folder + "/gift.png", new JSONArray(ServerData.getImgadCode(context)).getJSONObject(0).getString("imgurl"));
        assertEquals("com.t", new JSONArray(ServerData.getTextadCode(context)).getJSONObject(0).getString("package"));
        // Settings objects are stored as their JSON text, unchanged.
        assertEquals("{\"interstitialad_count\":2}", ServerData.getInterstitialAdConfig(context));
        assertEquals("{\"splashAd\":{\"show_interval\":1000}}", ServerData.getExtendsData(context));

        // Not due again yet, and a failed fetch keeps what was stored.
        Promoter.init(context, PromotionFixture.URL, folder);
        // The download just done makes the next init not due, so no service is started.
        assertNull(shadowOf(context).getNextStartedService());
        // With the server stopped the fetch fails, and the settings stored earlier remain.
        PromotionFixture.stop();
        PromotionFixture.run(context);
        assertEquals("{\"interstitialad_count\":2}", ServerData.getInterstitialAdConfig(context));
    }

    @Test
    public void nothingStoredReadsEmpty() {
        // With nothing downloaded, the string readers return empty text and the next update time
        // reads 0.
        assertEquals("", ServerData.getNoAdTip(context));
        assertEquals("", ServerData.getExtendsData(context));
        assertEquals(0, ServerData.getNextUpdateTime(context));
    }

    @Test
    public void setParamsAppliesOnlyWhatWasSet() {
        // Kept to show that passing null for the show tracker leaves it unchanged.
        String show = PromoteGAUtils.TACKER_SHOW;
        AdmobNativeBanner.AD_LAYOUT_ID = 5;
        Promoter.setParams(new Promoter.PromoterParams().setGaTrackID("UA-click", null)
                .setAdmobNativeBannerAdChoicePosition(2));
        assertEquals("UA-click", PromoteGAUtils.TACKER_CLICK);
        assertEquals(show, PromoteGAUtils.TACKER_SHOW);
        // The layout id was not set in these params, so the value put in by hand survives.
        assertEquals(5, AdmobNativeBanner.AD_LAYOUT_ID);
        assertEquals(2, AdmobNativeBanner.AD_CHOICE_POSITION);
        // One ad choice position is applied to both native banner classes.
        assertEquals(2, FacebookNativeBanner.AD_CHOICE_POSITION);
        Promoter.setParams(new Promoter.PromoterParams().setCustomAdmobNativeBannerLayoutId(7));
        // The custom layout id also reaches the Facebook banner class, and params that omit the
        // tracker do not clear the one set before.
        assertEquals(7, FacebookNativeBanner.AD_LAYOUT_ID);
        assertEquals("UA-click", PromoteGAUtils.TACKER_CLICK);
    }
}
