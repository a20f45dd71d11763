/*
 * Keeps one shared pool of native ads and hands them out on request. Freshly loaded ads sit in
 * ad_list, and ads that callers give back through recycleNativeAd sit in ad_cache. Every lookup
 * tries ad_list first, then ad_cache, and drops and destroys entries 50 minutes old or older along
 * the way. A load round sends CACHE_COUNT requests, and a loaded ad is kept only after its icon is
 * fetched on a worker thread. isLoading stays true until count has been bumped CACHE_COUNT times,
 * and getNativeAd starts a round only while it is false. Public methods synchronize on this
 * object, and the icon thread takes the same lock before touching the pending listener.
 */
package com.cc.promote.fanads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cc.promote.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NativeAdCache {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static NativeAdCache instance;
    /**
     * Number of ad requests in one load round; updateLoadingCount ends the round once this many
     * requests have ended.
     */
    private static int CACHE_COUNT = 2;
    /**
     * Freshly loaded ads not yet handed out, in load order.
     */
    private ArrayList<NativeAdData> ad_list = new ArrayList<>();
    /**
     * Ads handed back through recycleNativeAd, oldest first, used only when ad_list has no fresh
     * ad; recycleNativeAd caps it at three entries.
     */
    private ArrayList<NativeAdData> ad_cache = new ArrayList<>();
    /**
     * True from the start of loadNativeAd until count reaches CACHE_COUNT.
     */
    private boolean isLoading = false;
    /**
     * Requests of the current round that have ended by error, exception or icon fetch; goes back
     * to 0 when the round ends.
     */
    private int count = 0;
    private FanAdsProvider fanAdsProvider;
    /**
     * Caller waiting for an ad: the next ad whose icon loads goes to it instead of to ad_list, and
     * then it is cleared.
     */
    private OnNativeAdLoadListener onNativeAdLoadListener;

    public interface OnNativeAdLoadListener {
        void update(NativeAdData nativeAd);
    }

    public interface OnCoverImageDownloadListener {
        void update(Bitmap bitmap);
    }

    /**
     * Every call replaces the provider on the shared instance, so the latest caller's provider
     * supplies the placement ID for later loads; null is rejected with IllegalArgumentException.
     */
    public static synchronized NativeAdCache getInstance(FanAdsProvider fanAdsProvider) {
        if (fanAdsProvider == null) {
            throw new IllegalArgumentException();
        }
        if (instance == null) {
            instance = new NativeAdCache();
        }
        instance.fanAdsProvider = fanAdsProvider;
        return instance;
    }

    /**
     * Returns a fresh ad or null, and removes the returned ad from its list so it is handed out
     * only once. Entries are scanned in order: each null or stale entry before the first fresh one
     * is destroyed and removed, and the scan stops at the first fresh one. Example: ad_list holds
     * ads aged 55, 10 and 1 minutes; the first is destroyed, the second is returned and the third
     * stays.
     */
    public synchronized NativeAdData getNativeAd(Context context) {
        NativeAdData result = null;
        ArrayList<NativeAdData> remove_list = new ArrayList<>();
        for (int i = 0; i < ad_list.size(); i++) {
            NativeAdData nativeAdData = ad_list.get(i);
            // 50 * 60 * 1000 = 3,000,000 ms, so an ad counts as fresh for under 50 minutes after
            // it was loaded.
            if (nativeAdData != null && System.currentTimeMillis() - nativeAdData.createTime < 50 * 60 * 1000) {
                result = nativeAdData;
                remove_list.add(nativeAdData);
                break;
            } else {
                remove_list.add(nativeAdData);
                destroyNativeAd(nativeAdData);
            }
        }
        // Removal waits until after the scan so the index loop over ad_list is not disturbed.
        for (int i = 0; i < remove_list.size(); i++) {
            ad_list.remove(remove_list.get(i));
        }
        Log.e("AdService", "ad_list.size:" + ad_list.size());
        // Refills as soon as the fresh list is empty, even when an ad is being returned; the
        // isLoading check keeps rounds from overlapping.
        if (ad_list.size() < 1 && !isLoading) {
            loadNativeAd(context);
        }
        // Falls back to recycled ads only when no fresh one was found, and stale recycled ads are
        // destroyed the same way.
        if (result == null) {
            remove_list.clear();
            for (int i = 0; i < ad_cache.size(); i++) {
                NativeAdData nativeAdData = ad_cache.get(i);
                if (nativeAdData != null && System.currentTimeMillis() - nativeAdData.createTime < 50 * 60 * 1000) {
                    result = nativeAdData;
                    remove_list.add(nativeAdData);
                    break;
                } else {
                    remove_list.add(nativeAdData);
                    destroyNativeAd(nativeAdData);
                }
            }
            for (int i = 0; i < remove_list.size(); i++) {
                ad_cache.remove(remove_list.get(i));
            }
        }
        Log.e("AdService", "ad_cache.size:" + ad_cache.size());
        return result;
    }

    /**
     * Same lookup as getNativeAd(Context), but the result goes to the listener. The listener is
     * stored before the lookup and stays stored even when an ad is found now, so the next ad whose
     * icon loads is also handed to it instead of going to ad_list.
     */
    public synchronized void getNativeAd(Context context, OnNativeAdLoadListener onNativeAdLoadListener) {
        this.onNativeAdLoadListener = onNativeAdLoadListener;
        NativeAdData result = null;
        ArrayList<NativeAdData> remove_list = new ArrayList<>();
        for (int i = 0; i < ad_list.size(); i++) {
            NativeAdData nativeAdData = ad_list.get(i);
            if (nativeAdData != null && System.currentTimeMillis() - nativeAdData.createTime < 50 * 60 * 1000) {
                result = nativeAdData;
                remove_list.add(nativeAdData);
                break;
            } else {
                remove_list.add(nativeAdData);
                destroyNativeAd(nativeAdData);
            }
        }
        for (int i = 0; i < remove_list.size(); i++) {
            ad_list.remove(remove_list.get(i));
        }
        Log.e("AdService", "ad_list.size:" + ad_list.size());
        if (result == null) {
            remove_list.clear();
            for (int i = 0; i < ad_cache.size(); i++) {
                NativeAdData nativeAdData = ad_cache.get(i);
                if (nativeAdData != null && System.currentTimeMillis() - nativeAdData.createTime < 50 * 60 * 1000) {
                    result = nativeAdData;
                    remove_list.add(nativeAdData);
                    break;
                } else {
                    remove_list.add(nativeAdData);
                    destroyNativeAd(nativeAdData);
                }
            }
            for (int i = 0; i < remove_list.size(); i++) {
                ad_cache.remove(remove_list.get(i));
            }
        }
        Log.e("AdService", "ad_cache.size:" + ad_cache.size());
        // When nothing is found the listener is not called here; the icon thread calls it later if
        // a load delivers an ad.
        if (result != null && onNativeAdLoadListener != null) {
            onNativeAdLoadListener.update(result);
        }
        // Only the fresh list decides whether to load, so recycled ads in ad_cache do not hold
        // back a new round.
        if (ad_list.size() < 1 && !isLoading) {
            loadNativeAd(context);
        }
    }

    /**
     * Called by the icon thread when no listener is waiting; the ad joins the end of the fresh
     * list.
     */
    public synchronized void addNativeAd(NativeAdData data) {
        if (ad_list != null) {
            ad_list.add(data);
        }
    }

    /**
     * Takes back an ad after use: its views are unregistered and it goes to the end of ad_cache.
     * If ad_cache already has three or more entries, the oldest is destroyed and dropped first.
     * Example: with three recycled ads, recycling a fourth destroys the first and leaves three.
     */
    public synchronized void recycleNativeAd(NativeAdData data) {
        if (data != null && data.nativeAd != null) {
            data.nativeAd.unregisterView();
        }
        if (ad_cache != null) {
            if (ad_cache.size() >= 3) {
                NativeAdData nativeAdData = ad_cache.get(0);
                destroyNativeAd(nativeAdData);
                ad_cache.remove(0);
            }
            ad_cache.add(data);
        }
        Log.e("AdService", "recycle ad ad_cache.size:" + ad_cache.size());
    }

    /**
     * Frees an ad for good: the SDK ad loses its listener and is destroyed, and both bitmaps are
     * recycled. Fields are set to null, so later checks such as the nativeAd test in
     * getCoverBitmap see the ad as gone; a null argument is ignored.
     */
    public synchronized void destroyNativeAd(NativeAdData nativeAdData) {
        if (nativeAdData == null) {
            return;
        }
        if (nativeAdData.nativeAd != null) {
            nativeAdData.nativeAd.setAdListener(null);
            nativeAdData.nativeAd.destroy();
            nativeAdData.nativeAd = null;
        }
        if (nativeAdData.icon != null && !nativeAdData.icon.isRecycled()) {
            nativeAdData.icon.recycle();
            nativeAdData.icon = null;
        }
        if (nativeAdData.cover != null && !nativeAdData.cover.isRecycled()) {
            nativeAdData.cover.recycle();
            nativeAdData.cover = null;
        }
    }

    public synchronized int getNativeAdSize() {
        return ad_list.size();
    }

    /**
     * Same count as getNativeAdSize, with a null guard on ad_list.
     */
    public synchronized int getAdCount() {
        return ad_list != null ? ad_list.size() : 0;
    }

    /**
     * Called once per request outcome; when count reaches CACHE_COUNT the round is over. With
     * CACHE_COUNT 2, one error and one finished icon fetch bring count to 2, which resets it to 0
     * and clears isLoading.
     */
    private synchronized void updateLoadingCount() {
        count++;
        if (count == CACHE_COUNT) {
            count = 0;
            isLoading = false;
        }
    }

    /**
     * Starts a round of CACHE_COUNT requests and marks loading. Each ending path of a request
     * calls updateLoadingCount: an SDK error, an exception or Error while creating or starting the
     * ad, a load callback for another ad, or the end of the icon thread. A loaded ad is not stored
     * here but passed on to getIconBitmap.
     */
    public synchronized void loadNativeAd(final Context context) {
        isLoading = true;
        for (int i = 0; i < CACHE_COUNT; i++) {
            try {
                // A new ad object per request, each with its own listener, so callbacks can be
                // matched to their request.
                final FanNativeAd nativeAd = new FanNativeAd(new FanAdsContext(context), fanAdsProvider.getFanNativeID());
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        updateLoadingCount();
                        Log.e("AdService", "load ads faild:" + count + "/" + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Only the ad this listener was set on is accepted; any other ad still
                        // counts as an ended request.
                        if (ad == nativeAd) {
                            nativeAd.cancelTimeoutRunnable();
                            NativeAdData nativeAdData = new NativeAdData();
                            nativeAdData.nativeAd = nativeAd;
                            // The load time starts the 50-minute freshness window used by every
                            // lookup.
                            nativeAdData.createTime = System.currentTimeMillis();
                            // updateLoadingCount is not called here, because the icon thread calls
                            // it when its fetch ends.
                            getIconBitmap(context, nativeAdData);
                        } else {
                            updateLoadingCount();
                        }
                        Log.e("AdService", "onAdLoaded:" + count);
                    }
                });
                nativeAd.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
                updateLoadingCount();
            } catch (Error e) {
                e.printStackTrace();
                updateLoadingCount();
            }
        }
    }

    /**
     * Runs the download on a new thread, outside this object's lock. An ad is kept only once its
     * icon decodes to a bitmap with non-zero size. Otherwise it is added to neither list and is
     * destroyed.
     */
    private synchronized void getIconBitmap(final Context context, final NativeAdData cache) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeAd.Image icon = cache.nativeAd.getAdIcon();
                if (icon != null) {
                    InputStream in = null;
                    HttpURLConnection http = null;
                    try {
                        URL url = new URL(icon.getUrl());
                        http = (HttpURLConnection) url.openConnection();
                        http.setConnectTimeout(10 * 1000);
                        http.setReadTimeout(30 * 1000);
                        http.setRequestMethod("GET");
                        // Only an HTTP 200 response is decoded; any other status goes to the
                        // finally block, where the ad is destroyed because its icon stays null.
                        if (http.getResponseCode() == 200) {
                            in = http.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                                cache.icon = bitmap;
                                // The pending listener and the lists are shared with callers, so
                                // this hand-off takes the cache's lock; the listener is cleared so
                                // it receives just one ad.
                                synchronized (NativeAdCache.this) {
                                    if (onNativeAdLoadListener != null) {
                                        onNativeAdLoadListener.update(cache);
                                        onNativeAdLoadListener = null;
                                    } else {
                                        addNativeAd(cache);
                                    }
                                }
                                Log.e("AdService", "native icon bitmap load success");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on success and failure alike, so a fetch that started still ends
                        // its request in the load round.
                        updateLoadingCount();
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (http != null) {
                            http.disconnect();
                        }
                        // An ad whose icon did not load is kept nowhere, so it is destroyed.
                        if (cache.icon == null) {
                            destroyNativeAd(cache);
                        }
                    }
                } else {
                    // An ad without an icon still ends its attempt.
                    updateLoadingCount();
                    destroyNativeAd(cache);
                }
            }
        }).start();
    }

    /**
     * Delivers the ad's cover scaled to the screen width. A cover already on the ad is handed back
     * at once on the calling thread; otherwise it is downloaded on a new thread and the listener
     * is called on the UI thread. Nothing is delivered if the ad was destroyed or has no cover
     * image, or if the download or decode fails.
     */
    public synchronized void getCoverBitmap(final Activity context, final NativeAdData cache, OnCoverImageDownloadListener listener) {
        if (cache != null && cache.cover != null && !cache.cover.isRecycled() && listener != null) {
            listener.update(cache.cover);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cache == null || cache.nativeAd == null) {
                    return;
                }
                NativeAd.Image icon = cache.nativeAd.getAdCoverImage();
                if (icon != null) {
                    InputStream in = null;
                    HttpURLConnection http = null;
                    try {
                        URL url = new URL(icon.getUrl());
                        http = (HttpURLConnection) url.openConnection();
                        http.setConnectTimeout(10 * 1000);
                        http.setReadTimeout(30 * 1000);
                        http.setRequestMethod("GET");
                        if (http.getResponseCode() == 200) {
                            in = http.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                                if (cache != null) {
                                    // The factor is screen width over image width, passed for both
                                    // axes. Example: a 540-pixel-wide image on a 1080-pixel-wide
                                    // screen gives 1080 / 540 = 2.0.
                                    float scale = (float) context.getResources().getDisplayMetrics().widthPixels / (float) bitmap.getWidth();
                                    // The scaled bitmap is stored on the ad, so a later call for
                                    // the same ad returns it without a download.
                                    cache.cover = Utils.getScaleBitmap(bitmap, scale, scale);
                                    if (cache.cover != null && context != null) {
                                        // The listener runs on the UI thread, where callers can
                                        // attach the bitmap to views.
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listener != null) {
                                                    listener.update(cache.cover);
                                                }
                                            }
                                        });
                                    }
                                }
                                Log.e("AdService", "native cover bitmap load success");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    } finally {
                        // A cover download is no request of a load round, so it is not counted.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (http != null) {
                            http.disconnect();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Same 50-minute test as getNativeAd over both lists, but read-only: stale ads are neither
     * removed nor destroyed, and no load is started.
     */
    public synchronized boolean hasAds() {
        boolean hasAd = false;
        if (ad_list != null) {
            for (int i = 0; i < ad_list.size(); i++) {
                NativeAdData nativeAdData = ad_list.get(i);
                if (nativeAdData != null && System.currentTimeMillis() - nativeAdData.createTime < 50 * 60 * 1000) {
                    hasAd = true;
                    break;
                }
            }
        }
        if (!hasAd) {
            if (ad_cache != null) {
                for (int i = 0; i < ad_cache.size(); i++) {
                    NativeAdData nativeAdData = ad_cache.get(i);
                    if (nativeAdData != null && System.currentTimeMillis() - nativeAdData.createTime < 50 * 60 * 1000) {
                        hasAd = true;
                        break;
                    }
                }
            }
        }
        return hasAd;
    }
}
