/*
 * Loads one native ad and then downloads its icon, and optionally its cover, on background
 * threads, reporting progress through OnFixedNativeAdListener. When the ad loads, the timeout is
 * cancelled, a NativeAdData is built and an icon thread is started; the icon thread may in turn
 * start a cover thread. Every failure path calls loadFailed. destroyNativeAd releases the ad and
 * its bitmaps, and a worker that finds the ad already gone reports failure.
 */
package com.cc.promote.fanads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cc.promote.utils.PromoteGAUtils;
import com.cc.promote.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FixedNativeAd {
    /**
     * The listener and both flags are overwritten by each load, so threads still running from an
     * earlier load report to the newest listener.
     */
    private OnFixedNativeAdListener listener;

    private boolean showCover;
    private boolean showOnLoaded;

    private FanNativeAd nativeAd;

    public void load(final Context context, String placementID,
              OnFixedNativeAdListener listener, boolean showCover, boolean showOnLoaded) {
        this.listener = listener;
        this.showCover = showCover;
        this.showOnLoaded = showOnLoaded;
        // FanAdsContext makes any activity the SDK starts from this ad use the new-task flag on
        // the application context.
        nativeAd = new FanNativeAd(new FanAdsContext(context), placementID);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Stops the timeout so it cannot report a second failure. This callback may itself
                // come from the timeout, so the listener is detached to keep a late SDK result out.
                nativeAd.cancelTimeoutRunnable();
                nativeAd.setAdListener(null);
                loadFailed();
                // Appending "" turns a null error message into the text "null" instead of passing
                // null on.
                PromoteGAUtils.getInstance().trackAdFailed(context, "Fan Native", adError.getErrorMessage() + "");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Cancelling here stops the timeout from reporting an error after a successful
                // load.
                nativeAd.cancelTimeoutRunnable();
                // The check compares references, so a callback for any other ad object counts as a
                // failure.
                if (ad == nativeAd) {
                    NativeAdData cache = new NativeAdData();
                    cache.nativeAd = nativeAd;
                    cache.createTime = System.currentTimeMillis();
                    // With showOnLoaded, the listener receives the data before this code sets the
                    // icon or the cover.
                    if (FixedNativeAd.this.showOnLoaded && FixedNativeAd.this.listener != null) {
                        FixedNativeAd.this.listener.update(cache);
                    }
                    getIconBitmap(context, cache);
                } else {
                    loadFailed();
                }
                // This runs on every onAdLoaded, including the branch that reported a failure.
                PromoteGAUtils.getInstance().trackAdShow(context, "Fan Native");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * The lock covers only starting the thread; the download itself runs outside it.
     */
    private synchronized void getIconBitmap(final Context context, final NativeAdData cache) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ad may have been destroyed by an update sent before this thread ran.
                if (cache.nativeAd == null) {
                    loadFailed();
                    return;
                }
                NativeAd.Image icon = cache.nativeAd.getAdIcon();
                if (icon != null) {
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(icon.getUrl());
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10 * 1000);
                        conn.setReadTimeout(30 * 1000);
                        conn.setRequestMethod("GET");
                        // Any response code other than 200 counts as a failure.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();
                            Bitmap iconBitmap = BitmapFactory.decodeStream(is);
                            // A stream that cannot be decoded, or decodes to a zero-sized bitmap,
                            // is a failure.
                            if (iconBitmap == null || iconBitmap.getWidth() == 0 || iconBitmap.getHeight() == 0) {
                                loadFailed();
                                return;
                            }
                            cache.icon = iconBitmap;
                            // getCoverImage returns as soon as its thread starts, so this update
                            // carries the icon but no cover yet. With both flags set, the listener
                            // receives three updates: on load, after the icon, and after the
                            // cover.
                            if (showCover) {
                                getCoverImage(context, cache);
                                if (FixedNativeAd.this.showOnLoaded && listener != null) {
                                    listener.update(cache);
                                }
                            } else {
                                if (listener != null) {
                                    listener.update(cache);
                                }
                            }
                            Log.e("Ads", "native icon bitmap load success");
                        } else {
                            loadFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFailed();
                    } catch (Error e) {
                        e.printStackTrace();
                        loadFailed();
                    } finally {
                        // The finally block runs on every path, including the early return after a
                        // failed decode, so the stream and connection are always released.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                } else {
                    loadFailed();
                }
            }
        }).start();
    }

    private void getCoverImage(final Context context, final NativeAdData cache) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // nativeAd is null once destroyNativeAd has run for this cache.
                if (cache == null || cache.nativeAd == null) {
                    loadFailed();
                    return;
                }
                NativeAd.Image cover = cache.nativeAd.getAdCoverImage();
                if (cover != null) {
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(cover.getUrl());
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10 * 1000);
                        conn.setReadTimeout(30 * 1000);
                        conn.setRequestMethod("GET");
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();
                            Bitmap coverBitmap = BitmapFactory.decodeStream(is);
                            if (coverBitmap == null || coverBitmap.getWidth() == 0 || coverBitmap.getHeight() == 0) {
                                loadFailed();
                                return;
                            }
                            if (cache != null) {
                                // The same factor scales both axes to fit the screen width. For
                                // example, a 1080-pixel screen and a 540-pixel-wide cover give
                                // 2.0.
                                float scaleSize = context.getResources().getDisplayMetrics().widthPixels / (float) coverBitmap.getWidth();
                                cache.cover = Utils.getScaleBitmap(coverBitmap, scaleSize, scaleSize);
                                // A null or recycled scaled bitmap is reported as a failure.
                                if (cache.cover != null && !cache.cover.isRecycled()) {
                                    if (listener != null) {
                                        listener.update(cache);
                                        Log.e("Ads", "native cover bitmap load success");
                                    }
                                } else {
                                    loadFailed();
                                }
                            } else {
                                loadFailed();
                            }
                        } else {
                            loadFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFailed();
                    } catch (Error e) {
                        e.printStackTrace();
                        loadFailed();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                } else {
                    loadFailed();
                }
            }
        }).start();
    }

    /**
     * A failure can follow an earlier update for the same ad, for example when the icon arrived
     * but the cover download fails.
     */
    private void loadFailed() {
        if (listener != null) {
            listener.loadFailed();
        }
    }

    public void destroyNativeAd(NativeAdData cache) {
        if (cache == null) {
            return;
        }
        if (cache.nativeAd != null) {
            // The listener is detached before destroy so that no further SDK callbacks reach this
            // object for an ad that is being torn down.
            cache.nativeAd.setAdListener(null);
            cache.nativeAd.destroy();
            cache.nativeAd = null;
        }
        // Bitmaps that are already recycled are left as they are, and their fields are not
        // cleared.
        if (cache.icon != null && !cache.icon.isRecycled()) {
            cache.icon.recycle();
            cache.icon = null;
        }
        if (cache.cover != null && !cache.cover.isRecycled()) {
            cache.cover.recycle();
            cache.cover = null;
        }
    }

    /**
     * Both methods are also called from the download worker threads, so implementations must move
     * to the main thread before touching views.
     */
    public interface OnFixedNativeAdListener {
        void update(NativeAdData cache);

        void loadFailed();
    }
}
