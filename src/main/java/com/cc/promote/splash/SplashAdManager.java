/*
 * Keeps one process-wide full-screen ad preloaded and decides whether it may be shown, based on
 * the time of the last show and a JSON config read from ServerData. load() creates the ad once;
 * when that ad closes, the whole manager is destroyed and a fresh one preloads through a new
 * instance, while a failed ad is only destroyed. show() and hasAd() both require that the
 * configured interval has passed since the last show, which is stored in shared preferences.
 * Config values are cached in fields and read lazily, with -1 or 0 meaning not yet read.
 */
package com.cc.promote.splash;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cc.promote.FullScreenAds;
import com.cc.promote.data.ServerData;
import com.cc.promote.interstitialads.InterstitialAdListener;
import com.cc.promote.utils.LogUtils;

import org.json.JSONObject;

public class SplashAdManager {

    private static SplashAdManager instance;

    private FullScreenAds fullScreenAds;

    /**
     * -1 means not yet read; after a successful read, 1 turns the ad off and any other value
     * leaves it on.
     */
    private int show_ad = -1;
    private int show_interval = 0;
    private int splash_stop_time = 0;
    private int show_splash = -1;

    public synchronized static SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    /**
     * Does nothing while an ad object exists, so repeated calls keep a single preload.
     */
    public synchronized void load(final Activity context, final String id) {
        if (fullScreenAds == null) {
            fullScreenAds = new FullScreenAds();
            fullScreenAds.preLoad(context, id, new InterstitialAdListener() {
                @Override
                public void onInterstitialAdLoad(FullScreenAds.AD_TYPE ad_type) {
                        Log.e("Ads", "onInterstitialAdLoad");
                        LogUtils.getInstance().log(context, "SplashM - onInterstitialAdLoad");
                }

                @Override
                public void onInterstitialAdClicked(FullScreenAds.AD_TYPE ad_type) {
                    Log.e("Ads", "onInterstitialAdClicked");
                    LogUtils.getInstance().log(context, "SplashM - onInterstitialAdClicked");
                }

                @Override
                public void onInterstitialAdClosed(FullScreenAds.AD_TYPE ad_type) {
                    try {
                        // Releases the shown ad, then preloads another with the same Activity and
                        // id into the instance that replaces this one.
                        destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getInstance().load(context, id);
                    Log.e("Ads", "onInterstitialAdClosed");
                    LogUtils.getInstance().log(context, "SplashM - onInterstitialAdClosed");
                }

                @Override
                public void onInterstitialAdFailed(FullScreenAds.AD_TYPE ad_type) {
                    // A failed ad is not reloaded here; the next load() call on getInstance()
                    // creates a new one.
                    Log.e("Ads", "onInterstitialAdFailed");
                    LogUtils.getInstance().log(context, "SplashM - onInterstitialAdFailed");
                    try {
                        destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public boolean show(Context context) {
        boolean result = false;
        // The last show time defaults to 0, so the first check passes; after that, with the
        // default interval of 300000 ms, a show at time T allows the next one from T + 300000.
        if (System.currentTimeMillis() - getLastShowTime(context) >= getShowInterval(context) && fullScreenAds != null) {
            if (fullScreenAds.show(context)) {
                // The time is saved only when the ad actually showed, so a failed show does not
                // restart the wait.
                setLastShowTime(context);
                result = true;
            }
        }
        return result;
    }

    public boolean hasAd(Context context) {
        boolean result = false;
        if (System.currentTimeMillis() - getLastShowTime(context) >= getShowInterval(context) && fullScreenAds != null) {
            result = fullScreenAds.hasAd();
        }
        return result;
    }

    /**
     * Also clears the singleton, so the next getInstance() builds a new manager with every config
     * field back to its not-yet-read value.
     */
    public synchronized void destroy() {
        if (fullScreenAds != null) {
            fullScreenAds.destroy();
            fullScreenAds = null;
        }
        instance = null;
    }

    private long getLastShowTime(Context context) {
        return ServerData.getSharedPreferences(context).getLong("last_splash_ad_show_time", 0);
    }

    private void setLastShowTime(Context context) {
        ServerData.getSharedPreferences(context).edit().putLong("last_splash_ad_show_time", System.currentTimeMillis()).commit();
    }

    private String getSplashConfig(Context context) {
        String strResult = ServerData.getExtendsData(context);
        // Returns an empty string when there is no extra data or it lacks a splashAd object;
        // callers then fail to parse it and keep their defaults.
        if (!strResult.equals("")) {
            try {

                JSONObject allJson = new JSONObject(strResult);
                JSONObject splashAd = allJson.getJSONObject("splashAd");
                return splashAd.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public int getShowInterval(Context context) {
        // Defaults are assigned before parsing so they stay when parsing throws, while show_ad and
        // show_splash change only on a successful parse and can stay at -1. A configured interval
        // of 0 makes this re-read the config on every call.
        if (show_interval == 0) {
            try {
                show_interval = 300000;
                splash_stop_time = 3500;
                String strResult = getSplashConfig(context);
                JSONObject msg = new JSONObject(strResult);
                show_interval = msg.optInt("show_interval", 300000);
                splash_stop_time = msg.optInt("splash_stop_time", 3500);
                show_ad = msg.optInt("show_ad", 0);
                show_splash = msg.optInt("show_splash", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return show_interval;
    }

    public int getSplashStopTime(Context context) {
        // A value of 0, whether not yet read or configured as 0, triggers a fresh read.
        if (splash_stop_time == 0) {
            updateConfig(context);
        }
        return splash_stop_time;
    }

    public boolean isShowAd(Context context) {
        boolean result = true;
        if (show_ad == -1) {
            updateConfig(context);
        }

        if (show_ad == 1) {
            result = false;
        }

        return result;
    }

    public boolean isShowSplash(Context context) {
        boolean result = true;
        if (show_splash == -1) {
            updateConfig(context);
        }

        if (show_splash == 1) {
            result = false;
        }

        return result;
    }

    /**
     * Same reading as getShowInterval but unconditional; on an empty or unparsable config only the
     * interval and stop time get their defaults.
     */
    private void updateConfig(Context context) {
        try {
            show_interval = 300000;
            splash_stop_time = 3500;
            String strResult = getSplashConfig(context);
            JSONObject msg = new JSONObject(strResult);
            show_interval = msg.optInt("show_interval", 300000);
            splash_stop_time = msg.optInt("splash_stop_time", 3500);
            show_ad = msg.optInt("show_ad", 0);
            show_splash = msg.optInt("show_splash", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
