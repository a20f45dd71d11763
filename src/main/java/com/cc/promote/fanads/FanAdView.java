/*
 * Puts a six-second timeout on a banner ad view. Each loadAd posts a runnable on the main looper
 * that reports a network error to the current listener unless cancelTimeoutRunnable removes it
 * first. setAdListener builds that runnable and also passes the listener to the parent view.
 */
package com.cc.promote.fanads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;

public class FanAdView extends NonLeakFacebookAdView {
     /**
      * Bound to the main looper, so the timeout runs on the UI thread whichever thread calls
      * loadAd.
      */
     private Handler mHandler;
     private Runnable mRunnable;
     private AdListener mAdListener;
     private static final int TIMEOUT = 6 * 1000;

     public FanAdView(Context context, String placementId, AdSize adSize) {
          super(context, placementId, adSize);
          mHandler = new Handler(Looper.getMainLooper());
     }

     @Override
     public void setAdListener(AdListener adListener) {
          mAdListener = adListener;
          // A fresh runnable is built on each call. It reads mAdListener when it fires, so it
          // reports to the listener set last.
          mRunnable = new Runnable() {
               @Override
               public void run() {
                    if (mAdListener != null) {
                         mAdListener.onError(FanAdView.this, AdError.NETWORK_ERROR);
                    }
               }
          };
          super.setAdListener(adListener);
     }

     public void loadAd() {
          super.loadAd();
          // A load after a cancelled timeout builds a new one for the same listener.
          if (mRunnable == null) {
               setAdListener(mAdListener);
          }
          // Unless it is cancelled, the error is reported 6000 ms after this call.
          mHandler.postDelayed(mRunnable, TIMEOUT);
     }

     public void cancelTimeoutRunnable() {
          if (mRunnable != null) {
               mHandler.removeCallbacks(mRunnable);
               // Clearing the field makes the next loadAd build a new runnable.
               mRunnable = null;
          }
     }
}
