/*
 * Puts back to null, by reflection, the static singletons and caches kept by the app and its
 * promotion and analytics libraries. Reference fields are nulled so the next accessor call
 * rebuilds them. Fields holding a map or collection are emptied in place instead. A missing field
 * raises an AssertionError, failing the calling test rather than leaving stale state behind.
 */
package com.seltavio.squats;

import android.support.v4.app.JobIntentService;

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
import java.util.Collection;
import java.util.Map;

/** Test helper: clears the static caches the app keeps across calls, so each test starts fresh. */
public final class Statics {

    private Statics() {
    }

    public static void reset() {
        clear(Perfers.class, "_preferences");
        // Clearing both database fields makes the next adapter call open the file again, which
        // restores in FileCopyTest rely on.
        clear(MyDataBaseAdapter.class, "mSQLiteDatabase", "mDatabaseHelper");
        clear(GAUtils.class, "util");
        clear(AppUtils.class, "instance");
        clear(PromoteGAUtils.class, "util");
        clear(InterstitialAdConfig.class, "instance");
        clear(InterstitialAdsManager.class, "instance");
        clear(BannerAdManager.class, "instance");
        clear(SplashAdManager.class, "instance");
        // These two fields are assigned directly instead of by reflection.
        TextAds.instance = null;
        GiftBoxImageAds.instance = null;
        // Emptied, not nulled, so the same container object stays in the field.
        empty(SelfNativeAds.class, "randomList");
        // Keeps the job scheduler of the application it first served.
        empty(JobIntentService.class, "sClassWorkEnqueuer");
    }

    /**
     * Handles a Map or a Collection; any other value falls to the Collection cast.
     */
    private static void empty(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            // Lets private static fields be read and written.
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Nulls each named static field in turn; if a later name is missing, the earlier fields are
     * already cleared when the AssertionError is thrown.
     */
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
