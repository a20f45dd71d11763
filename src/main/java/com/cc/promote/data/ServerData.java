package com.cc.promote.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The promotion library's own store: the server settings, the promotion data that DownloadService
 * fetches, and the apps the user clicked. Each part of the data is "" until it has been fetched.
 */
public class ServerData {

    private static final String SERVER_URL = "server_url";
    private static final String IMAGE_SAVE_PATH = "image_save_path";
    private static final String NEXT_UPDATE_TIME = "next_update_time";
    private static final String NO_AD_TIP = "noad_tip";
    private static final String TEXTAD_CODE = "textad_code";
    private static final String IMGAD_CODE = "imgad_code";
    private static final String INTERSTITIAL_AD_CONFIG = "interstitialad_config";
    private static final String EXTENDS_DATA = "extends_data";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("cc_promote", Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static void setServerUrl(Context context, String url) {
        getSharedPreferences(context).edit().putString(SERVER_URL, url).commit();
    }

    public static String getServerUrl(Context context) {
        return getString(context, SERVER_URL);
    }

    public static void setImageSavePath(Context context, String path) {
        getSharedPreferences(context).edit().putString(IMAGE_SAVE_PATH, path).commit();
    }

    public static String getImageSavePath(Context context) {
        return getString(context, IMAGE_SAVE_PATH);
    }

    /**
     * 0 until a fetch has succeeded, so the first init always downloads.
     */
    public static long getNextUpdateTime(Context context) {
        return getSharedPreferences(context).getLong(NEXT_UPDATE_TIME, 0);
    }

    /**
     * Self ads: a JSON array of promoted apps.
     */
    public static String getNoAdTip(Context context) {
        return getString(context, NO_AD_TIP);
    }

    public static String getTextadCode(Context context) {
        return getString(context, TEXTAD_CODE);
    }

    public static String getImgadCode(Context context) {
        return getString(context, IMGAD_CODE);
    }

    public static String getInterstitialAdConfig(Context context) {
        return getString(context, INTERSTITIAL_AD_CONFIG);
    }

    public static String getExtendsData(Context context) {
        return getString(context, EXTENDS_DATA);
    }

    /**
     * Stores every part of a fetched document at once, with the time of the next fetch.
     */
    public static void saveData(Context context, String noAdTip, String textadCode, String imgadCode,
                         String interstitialAdConfig, String extendsData, long nextUpdateTime) {
        getSharedPreferences(context).edit()
                .putString(NO_AD_TIP, noAdTip)
                .putString(TEXTAD_CODE, textadCode)
                .putString(IMGAD_CODE, imgadCode)
                .putString(INTERSTITIAL_AD_CONFIG, interstitialAdConfig)
                .putString(EXTENDS_DATA, extendsData)
                .putLong(NEXT_UPDATE_TIME, nextUpdateTime)
                .commit();
    }

    /**
     * Records a click on the app id under type: 0 exit dialog, 1 banner and native ads, 2 text and
     * image ads.
     */
    public static void addClickCache(Context context, String id, int type) {
        Set<String> clicked = new HashSet<>(getSharedPreferences(context)
                .getStringSet("click_cache_" + type, new HashSet<String>()));
        clicked.add(id);
        getSharedPreferences(context).edit().putStringSet("click_cache_" + type, clicked).commit();
    }

    public static boolean hasClick(Context context, String id, int type) {
        return getSharedPreferences(context).getStringSet("click_cache_" + type, new HashSet<String>())
                .contains(id);
    }
}
