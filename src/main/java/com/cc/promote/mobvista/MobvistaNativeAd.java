/*
 * Requests one native ad campaign from the Mobvista SDK and turns it into a MobvistaNativeData
 * whose icon, and optionally cover, bitmaps are already downloaded. Control runs from load()
 * through the SDK's onAdLoaded callback into getIconBitmap, which starts a worker thread and, when
 * covers are wanted, chains into getCoverImage on a second thread before calling the listener.
 * Every failure along that path ends in loadFailed, which forwards to the same listener. The
 * listener and showCover fields are shared by all of these steps, so a second load() on the same
 * object changes where downloads still in flight report. destroyNativeAd undoes a delivered result
 * by releasing its handler and recycling its bitmaps.
 */
package com.cc.promote.mobvista;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cc.promote.utils.PromoteGAUtils;
import com.cc.promote.utils.Utils;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobvistaNativeAd {

    /**
     * Receives both update and loadFailed; after a successful SDK load these are called from the
     * download threads, not from the thread that called load().
     */
    private OnMobvistaNativeAdListener listener;
    private MvNativeHandler nativeHandler;
    private boolean showCover;

    /**
     * Warms the SDK cache for one ad unit without creating a handler; images are not preloaded and
     * one ad is requested, as load() also asks for.
     */
    public static void preload(String mobvistaId) {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("layout_type", 0);
        map.put("unit_id", mobvistaId);
        map.put("isPreloadImg", false);
        map.put("ad_num", 1);
        sdk.preload(map);
    }

    public void load(final Context context, OnMobvistaNativeAdListener listener, String mobvistaId, boolean showCover) {
        this.listener = listener;
        this.showCover = showCover;
        // Starts from the SDK's default properties for this unit and caps the request at a single
        // campaign, since only the first one is used.
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(mobvistaId);
        properties.put("ad_num", 1);
        nativeHandler = new MvNativeHandler(properties, context.getApplicationContext());
        nativeHandler
                .setAdListener(new MvNativeHandler.NativeAdListener() {
                    @Override
                    public void onAdLoaded(List<Campaign> listcampaigns,
                                           int template) {
                        // Only the first campaign is used; a null or empty list counts as a failed
                        // load.
                        if (listcampaigns != null && listcampaigns.size() > 0) {
                            Campaign campaign = listcampaigns.get(0);
                            final MobvistaNativeData cache = new MobvistaNativeData();
                            cache.compaign = campaign;
                            // The handler goes into the result so destroyNativeAd can later
                            // release it together with the bitmaps.
                            cache.nativeHandler = nativeHandler;

                            getIconBitmap(context, cache);
                        }else {
                            loadFailed();
                        }
                        // Tracked as shown after any load response, including the empty-list case
                        // that just reported failure.
                        PromoteGAUtils.getInstance().trackAdShow(context, "Mobvista Native");
                    }

                    @Override
                    public void onAdLoadError(String message) {
                        loadFailed();
                        PromoteGAUtils.getInstance().trackAdFailed(context, "Mobvista Native", "onAdLoadError " + message);
                    }

                    @Override
                    public void onAdFramesLoaded(List<Frame> listframes) {
                    }

                    @Override
                    public void onAdClick(Campaign campaign) {
                    }
                });
        nativeHandler.load();
    }

    /**
     * Downloads the campaign icon on a new thread and returns at once, so the result arrives later
     * through the listener. A decoded icon is stored in cache.icon before the optional cover step,
     * so both delivery paths hand over a cache that already has its icon.
     */
    private synchronized void getIconBitmap(final Context context, final MobvistaNativeData cache) {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                if (cache.compaign != null) {
                    InputStream in = null;
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = new URL(cache.compaign.getIconUrl());
                        urlConnection = (HttpURLConnection) url
                                .openConnection();
                        // Gives up after 10 seconds of connecting or 30 seconds without data; the
                        // resulting exception is caught below and reported as a failure.
                        urlConnection.setConnectTimeout(10 * 1000);
                        urlConnection.setReadTimeout(30 * 1000);
                        urlConnection.setRequestMethod("GET");
                        // Any status other than 200 is reported as a failure.
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            in = urlConnection.getInputStream();
                            Bitmap iconB = BitmapFactory.decodeStream(in);
                            // Reject images that failed to decode or have no size
                            if (iconB == null || iconB.getWidth() == 0
                                    || iconB.getHeight() == 0) {
                                loadFailed();
                            } else {
                                cache.icon = iconB;
                                // With covers wanted, delivery moves to the cover thread, which
                                // alone calls update; otherwise update is called here, and a
                                // missing listener counts as a failure.
                                if (showCover) {
                                    getCoverImage(context, cache);
                                } else {
                                    if (listener != null) {
                                        listener.update(cache);
                                    } else {
                                        loadFailed();
                                    }
                                }
                                Log.e("Ads", "native icon bitmap load success");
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
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                } else {
                    loadFailed();
                }
            }
        });
        thread.start();
    }

    /**
     * Downloads the campaign's main image on another thread, scales it to the screen width and
     * only then calls update.
     */
    private void getCoverImage(final Context context, final MobvistaNativeData cache) {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                if (cache != null && cache.compaign != null) {
                    InputStream in = null;
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = new URL(cache.compaign.getImageUrl());
                        urlConnection = (HttpURLConnection) url
                                .openConnection();
                        urlConnection.setConnectTimeout(10 * 1000);
                        urlConnection.setReadTimeout(30 * 1000);
                        urlConnection.setRequestMethod("GET");
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            in = urlConnection.getInputStream();
                            Bitmap iconB = BitmapFactory
                                    .decodeStream(in);
                            if (iconB == null || iconB.getWidth() == 0
                                    || iconB.getHeight() == 0) {
                                loadFailed();
                            } else {
                                if (cache != null) {
                                    // One factor scales both axes to the screen width: a
                                    // 720-pixel-wide image on a 1080-pixel screen gives 1080 / 720
                                    // = 1.5.
                                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                                    float scale = (float) screenWidth / iconB.getWidth();
                                    // The scaled result, not the decoded image, is what gets
                                    // stored and checked below.
                                    cache.cover = Utils.getScaleBitmap(iconB, scale, scale);
                                    if (cache.cover != null && !cache.cover.isRecycled() && listener != null) {
                                        listener.update(cache);
                                        Log.e("Ads", "native cover bitmap load success");
                                    } else {
                                        loadFailed();
                                    }
                                } else {
                                    loadFailed();
                                }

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
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                } else {
                    loadFailed();
                }
            }
        });
        thread.start();
    }

    /**
     * Failures are dropped when no listener was given.
     */
    private void loadFailed() {
        if (listener != null) {
            listener.loadFailed();
        }
    }

    /**
     * Detaches the SDK listener, releases the handler, then recycles each bitmap not already
     * recycled; fields are set to null, so a second call with the same data skips every step.
     * Bitmaps already handed to views must not be drawn after this.
     */
    public void destroyNativeAd(MobvistaNativeData nativeAdData) {
        if (nativeAdData != null) {
            if (nativeAdData.nativeHandler != null) {
                nativeAdData.nativeHandler.setAdListener(null);
                nativeAdData.nativeHandler.release();
                nativeAdData.nativeHandler = null;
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
    }

    /**
     * Callback pair for load(): update receives a cache with its icon set, and its cover too when
     * covers were requested; loadFailed carries no reason.
     */
    public interface OnMobvistaNativeAdListener {
        void update(MobvistaNativeData cache);

        void loadFailed();
    }
}
