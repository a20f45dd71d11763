/*
 * Shows native ads one at a time in a cover slot and holds back at most one spare. current_used is
 * the ad on display and cache is a still-fresh spare kept for the next call. loadNativeCoverAd
 * shows the spare at once, then asks NativeAdCache for another ad and shows it once its cover
 * bitmap is ready. Ads leaving this class go back to NativeAdCache through recycleNativeAd.
 */
package com.cc.promote.fanads;

import android.app.Activity;
import android.graphics.Bitmap;

public class NativeCoverAd {
    private static NativeCoverAd instance;
    private NativeAdData cache = null;
    private NativeAdData current_used = null;
    private FanAdsProvider fanAdsProvider;

    public interface OnNativeCoverAdLoadListener {
        void update(NativeAdData nativeAd);
    }

    public static synchronized NativeCoverAd getInstance(FanAdsProvider fanAdsProvider) {
        if (fanAdsProvider == null) {
            throw new IllegalArgumentException();
        }
        if (instance == null) {
            instance = new NativeCoverAd();
        }
        instance.fanAdsProvider = fanAdsProvider;
        return instance;
    }

    /**
     * The listener can be called twice per call: once right away with the spare, and again when
     * NativeAdCache delivers an ad with its cover; without a listener the spare stays unused.
     */
    public void loadNativeCoverAd(final Activity context, final OnNativeCoverAdLoadListener listener) {
        if (cache != null && listener != null) {
            // The shown ad goes back to the pool before the held-back one takes its place.
            if (current_used != null) {
                NativeAdCache.getInstance(fanAdsProvider).recycleNativeAd(current_used);
            }
            current_used = cache;
            listener.update(current_used);
            cache = null;
        }
        NativeAdCache.getInstance(fanAdsProvider).getNativeAd(context, new NativeAdCache.OnNativeAdLoadListener() {
            @Override
            public void update(final NativeAdData nativeAdData) {
                if (nativeAdData != null) {
                    if (nativeAdData.cover == null || nativeAdData.cover.isRecycled()) {
                        // An ad without a live cover is shown only after getCoverBitmap delivers
                        // one; if that fails, current_used stays as it was.
                        NativeAdCache.getInstance(fanAdsProvider).getCoverBitmap(context, nativeAdData, new NativeAdCache.OnCoverImageDownloadListener() {
                            @Override
                            public void update(Bitmap bitmap) {
                                recycleNativeCoverAd(current_used);
                                current_used = nativeAdData;
                                if (listener != null) {
                                    listener.update(current_used);
                                }
                            }
                        });
                    } else {
                        recycleNativeCoverAd(current_used);
                        current_used = nativeAdData;
                        if (listener != null) {
                            listener.update(current_used);
                        }
                    }

                }
            }
        });
    }

    /**
     * Unregisters the ad's views, then keeps the ad as the spare if it is under 50 minutes old and
     * sends any earlier spare to the pool; a stale or null ad goes straight to the pool, where a
     * later lookup drops it.
     */
    public void recycleNativeCoverAd(NativeAdData nativeAdData) {
        if (nativeAdData != null && nativeAdData.nativeAd != null) {
            nativeAdData.nativeAd.unregisterView();
        }
        if (nativeAdData != null && System.currentTimeMillis() - nativeAdData.createTime < 50 * 60 * 1000) {
            if (cache != null) {
                NativeAdCache.getInstance(fanAdsProvider).recycleNativeAd(cache);
            }
            if (nativeAdData != null) {
                cache = nativeAdData;
            }
        } else {
            NativeAdCache.getInstance(fanAdsProvider).recycleNativeAd(nativeAdData);
        }
    }
}
