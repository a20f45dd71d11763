package com.seltavio.squats;

import com.cc.promote.GiftBoxImageAds;
import com.cc.promote.SelfNativeAds;
import com.cc.promote.TextAds;
import com.cc.promote.banner.BannerAdManager;
import com.cc.promote.interstitialads.InterstitialAdConfig;
import com.cc.promote.interstitialads.InterstitialAdsManager;
import com.cc.promote.splash.SplashAdManager;
import com.cc.promote.utils.AppUtils;
import com.cc.promote.utils.PromoteGAUtils;
import com.dalrarix.lib.utils.GAUtils;
import com.seltavio.squats.utils.Perfers;

import java.lang.reflect.Field;
import java.util.List;

/** Test helper: clears the static caches the app keeps across calls, so each test starts fresh. */
public final class Statics {

    private Statics() {
    }

    public static void reset() {
        clear(Perfers.class, "_preferences");
        clear(MyDataBaseAdapter.class, "mSQLiteDatabase", "mDatabaseHelper");
        clear(GAUtils.class, "util");
        clear(AppUtils.class, "instance");
        clear(PromoteGAUtils.class, "util");
        clear(InterstitialAdConfig.class, "instance");
        clear(InterstitialAdsManager.class, "instance");
        clear(BannerAdManager.class, "instance");
        clear(SplashAdManager.class, "instance");
        TextAds.instance = null;
        GiftBoxImageAds.instance = null;
        try {
            Field pool = SelfNativeAds.class.getDeclaredField("randomList");
            pool.setAccessible(true);
            ((List<?>) pool.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void clear(Class<?> type, String... names) {
        try {
            for (String name : names) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
