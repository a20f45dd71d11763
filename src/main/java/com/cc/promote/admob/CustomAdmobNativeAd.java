/*
 * Wraps one AdMob native ad, either app-install or content, and gives both kinds one set of
 * getters for headline, body, call-to-action, icon URI and cover URI. The two loaders read those
 * URIs, then download and downscale the images on a new thread and report the result through
 * LoadImageListener. An icon is scaled to 100 dp and a cover to the screen width. destroy clears
 * the ads and bitmaps, and the loader threads check for that before they store a result.
 */
package com.cc.promote.admob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.cc.promote.utils.Utils;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomAdmobNativeAd {
    /**
     * The constructor sets only one of the two ads. After destroy both are null, and every
     * accessor and loader thread reads that as destroyed.
     */
    private NativeAppInstallAd nativeAppInstallAd;
    private NativeContentAd nativeContentAd;

    /**
     * Set by the loaders. It stays null until a load succeeds and becomes null again after
     * destroy.
     */
    private Bitmap icon;
    private Bitmap cover;

    /**
     * Target widths in pixels used for downscaling: the cover uses the screen width and the icon
     * uses 100 dp.
     */
    private int iconWidth;
    private int coverWidth;
    public long createTime;

    public CustomAdmobNativeAd(Context context, NativeAppInstallAd adAd) {
        this.nativeAppInstallAd = adAd;
        init(context);
    }

    public CustomAdmobNativeAd(Context context, NativeContentAd adAd) {
        this.nativeContentAd = adAd;
        init(context);
    }

    private void init(Context context) {
        createTime = System.currentTimeMillis();
        int dpi = context.getResources().getDisplayMetrics().widthPixels;
        coverWidth = dpi;
        // At density 2.0 the icon width is 200 px, and a screen 1080 pixels wide gives a cover
        // width of 1080.
        iconWidth = dpToPx(context, 100);
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return nativeAppInstallAd;
    }

    public NativeContentAd getNativeContentAd() {
        return nativeContentAd;
    }

    public Bitmap getIconBitmap() {
        return icon;
    }

    public Bitmap getCoverBitmap() {
        return cover;
    }

    /**
     * Returns the headline of whichever ad is held, or null once destroyed. The body and
     * call-to-action getters below work the same way.
     */
    public CharSequence getTitle() {
        if (nativeAppInstallAd != null) {
            return nativeAppInstallAd.getHeadline();
        } else if (nativeContentAd != null) {
            return nativeContentAd.getHeadline();
        } else {
            return null;
        }
    }

    public CharSequence getDesc() {
        if (nativeAppInstallAd != null) {
            return nativeAppInstallAd.getBody();
        } else if (nativeContentAd != null) {
            return nativeContentAd.getBody();
        } else {
            return null;
        }
    }

    public CharSequence getButtonText() {
        if (nativeAppInstallAd != null) {
            return nativeAppInstallAd.getCallToAction();
        } else if (nativeContentAd != null) {
            return nativeContentAd.getCallToAction();
        } else {
            return null;
        }
    }

    /**
     * The app-install ad gives its icon and the content ad gives its logo. A missing image returns
     * null, which the loaders treat as nothing to fetch.
     */
    public Uri getIconUri() {
        if (nativeAppInstallAd != null && nativeAppInstallAd.getIcon() != null) {
            return nativeAppInstallAd.getIcon().getUri();
        } else if (nativeContentAd != null && nativeContentAd.getLogo() != null) {
            return nativeContentAd.getLogo().getUri();
        }
        return null;
    }

    /**
     * Only the first image is used, and a null or empty list returns null.
     */
    public Uri getCoverUri() {
        if (nativeAppInstallAd != null) {
            if (nativeAppInstallAd.getImages() != null && !nativeAppInstallAd.getImages().isEmpty()) {
                return nativeAppInstallAd.getImages().get(0).getUri();
            }
        } else if (nativeContentAd != null) {
            if (nativeContentAd.getImages() != null && !nativeContentAd.getImages().isEmpty()) {
                return nativeContentAd.getImages().get(0).getUri();
            }
        }
        return null;
    }

    /**
     * The loader threads check the ad fields, so a load that finishes after this stores no bitmap
     * and skips the listener. loadIcon checks, stores and reports under the same lock.
     */
    public synchronized void destroy() {
        nativeAppInstallAd = null;
        nativeContentAd = null;
        icon = null;
        cover = null;
    }

    /**
     * With no icon URI, the listener gets loadSuccess at once on the caller's thread and no bitmap
     * is stored. Otherwise the download runs on a new thread and the callbacks arrive on that
     * thread.
     */
    public void loadIcon(final LoadImageListener loadImageListener) {

        final Uri iconUri = getIconUri();
        if (iconUri == null) {
            if (loadImageListener != null) {
                loadImageListener.loadSuccess(this);
            }
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // Skips the download if destroy has already run.
                if (nativeAppInstallAd == null && nativeContentAd == null) {
                    return;
                }


                Bitmap bmp = CustomAdmobNativeAd.loadImage(iconUri, iconWidth);

                if (bmp == null || bmp.isRecycled()) {
                    if (loadImageListener != null) {
                        loadImageListener.loadFailed(CustomAdmobNativeAd.this);
                    }
                } else {
                    // Rechecks under the same lock destroy takes, so a destroy during the download
                    // stops both the store and the callback. The listener runs while the lock is
                    // held.
                    synchronized (CustomAdmobNativeAd.this) {
                        if (nativeAppInstallAd == null && nativeContentAd == null) {
                            return;
                        }

                        icon = bmp;

                        if (loadImageListener != null) {
                            loadImageListener.loadSuccess(CustomAdmobNativeAd.this);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Fetches the icon and then the cover on one new thread. Either failure reports loadFailed and
     * stops, so an icon already stored stays set when the cover fails. loadSuccess comes only
     * after every present URI has loaded, or at once if there is neither URI.
     */
    public void loadCoverAndIcon(final LoadImageListener loadImageListener) {
        final Uri iconUri = getIconUri();
        final Uri coverUri = getCoverUri();
        if (iconUri == null && coverUri == null) {
            if (loadImageListener != null) {
                loadImageListener.loadSuccess(this);
            }
            return;
        }

        new Thread() {
            @Override
            public void run() {
                if (nativeAppInstallAd == null && nativeContentAd == null) {
                    return;
                }

                if (iconUri != null) {
                    Bitmap bitmap = CustomAdmobNativeAd.loadImage(iconUri, iconWidth);
                    if (bitmap == null || bitmap.isRecycled()) {
                        if (loadImageListener != null) {
                            loadImageListener.loadFailed(CustomAdmobNativeAd.this);
                        }
                        return;
                    }
                    // Checked after the download and outside the lock. A destroy during the
                    // download drops the bitmap, and no callback is made.
                    if (nativeAppInstallAd == null && nativeContentAd == null) {
                        return;
                    }

                    CustomAdmobNativeAd.this.icon = bitmap;
                }

                if (coverUri != null) {
                    Bitmap bitmap = CustomAdmobNativeAd.loadImage(coverUri, coverWidth);
                    if (bitmap == null || bitmap.isRecycled()) {
                        if (loadImageListener != null) {
                            loadImageListener.loadFailed(CustomAdmobNativeAd.this);
                        }
                        return;
                    }
                    if (nativeAppInstallAd == null && nativeContentAd == null) {
                        return;
                    }

                    CustomAdmobNativeAd.this.cover = bitmap;
                }

                if (loadImageListener != null) {
                    loadImageListener.loadSuccess(CustomAdmobNativeAd.this);
                }
            }
        }.start();


    }

    /**
     * Sends a GET with a 10 s connect timeout and a 30 s read timeout. Any status other than 200,
     * an image that cannot be decoded or has zero size, any exception, or an OutOfMemoryError
     * returns null.
     */
    private static Bitmap loadImage(@NonNull Uri imageUri, int scl) {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUri.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(30_000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap == null
                        || bitmap.getWidth() == 0
                        || bitmap.getHeight() == 0) {
                    return null;
                }

                // Only shrinks, by the same factor on both axes. A target of 200 with an image 800
                // pixels wide gives 0.25; an image 150 pixels wide gives 1.33 and is kept as it
                // is.
                float scale = (float) scl / bitmap.getWidth();
                if (scale < 1) {
                    bitmap = Utils.getScaleBitmap(bitmap, scale, scale);
                }
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 100 dp at density 1.5 gives 150.5, which is truncated to 150.
        return (int) (dp * scale + 0.5f); // add 0.5f for round
    }

    /**
     * Callbacks come on the loader thread unless there is nothing to fetch. loadFailed gets the
     * same object, whose bitmaps may be partly set.
     */
    public interface LoadImageListener {
        void loadSuccess(CustomAdmobNativeAd customAdmobNativeAd);

        void loadFailed(CustomAdmobNativeAd customAdmobNativeAd);
    }
}
