/*
 * Native ad with a 15-second timeout that reports a network error to its listener. Unlike the
 * banner view, the runnable is created once, on the first setAdListener, and later calls only swap
 * the listener it reports to. loadAd posts the runnable, and cancelTimeoutRunnable removes it and
 * clears the field.
 */
package com.cc.promote.fanads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FanNativeAd extends NativeAd {
    private Handler mHandler;
    private Runnable mRunnable;
    private AdListener mAdListener;
    private static final int TIMEOUT = 15 * 1000;

    public FanNativeAd(Context context, String placementId) {
        super(context, placementId);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
        // The single runnable reads mAdListener when it fires, so after setAdListener(null) it
        // reports to no one.
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mAdListener != null) {
                        mAdListener.onError(FanNativeAd.this, AdError.NETWORK_ERROR);
                    }
                }
            };
        }
        super.setAdListener(adListener);
    }

    public void loadAd() {
        super.loadAd();
        // Unless it is cancelled first, the error fires 15000 ms after the load request.
        mHandler.postDelayed(mRunnable, TIMEOUT);
    }

    public void cancelTimeoutRunnable() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

    }
}
