/*
 * Adapts a Google Mobile Ads InterstitialAd to the mediation Interstitial contract.
 * loadInterstitial stores the mediation listener, builds an ad for the unit id in serverExtras and
 * starts loading. The inner AdListener then forwards Google's callbacks to that listener. The ad
 * and listener fields are shared by load, show, isLoaded and onInvalidate, so show and isLoaded
 * only do useful work after a load has created the ad. Opening an ad records ADMOB in
 * InterstitialAdsManager, and the next load checks that value.
 */
package com.cc.promote.interstitialads;

import android.content.Context;
import android.util.Log;

import com.cc.promote.FullScreenAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class GooglePlayServicesInterstitial extends Interstitial {

    // Key extras to retrieve server info
    public static final String AD_UNIT_ID_KEY         = "adUnitID";
    public static final String LOCATION_KEY           = "location";

    // Google Play Services objects
    private InterstitialAd mGoogleInterstitialAd;

    // Mediation objects
    private InterstitialListener mInterstitialListener;

    @Override
    protected void loadInterstitial(final Context context,
            final InterstitialListener interstitialListener,
            final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        mInterstitialListener = interstitialListener;
        // While the last shown interstitial type is ADMOB, this adapter reports NETWORK_NO_FILL
        // without requesting anything, so a mediating caller moves on to its next network.
        if(InterstitialAdsManager.getInstance().getLastAdType() == FullScreenAds.AD_TYPE.ADMOB) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        } else {
            // Only the presence of the ad unit key is checked. A missing key ends the load with a
            // configuration error before any ad object is created.
            if (!extrasAreValid(serverExtras)) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            // Fill custom event parameters
            String adUnitId =  serverExtras.get(AD_UNIT_ID_KEY);

            // Create and load an interstitial
            mGoogleInterstitialAd = new InterstitialAd(context.getApplicationContext());
            // The listener is attached before loadAd so that load success or failure callbacks
            // reach the mediation listener.
            mGoogleInterstitialAd.setAdListener(new InterstitialAdListener());
            mGoogleInterstitialAd.setAdUnitId(adUnitId);

            final AdRequest adRequest = new AdRequest.Builder().build();
            try {
                // A load that throws NoClassDefFoundError is reported as no fill, so the mediation
                // waterfall can continue.
                mGoogleInterstitialAd.loadAd(adRequest);
            } catch (NoClassDefFoundError e) {
                // An incompatible Google Play Services SDK can fail with a missing class
                // definition upon loading an ad.
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    protected void showInterstitial() {
        // isLoaded is false until Google reports the ad ready, and also when no ad was ever
        // created.
        if (isLoaded()) {
            mGoogleInterstitialAd.show();
        } else {
            Log.d("Mediation", "Tried to show a Google Play Services interstitial ad before it finished loading. Please try again.");
            // mInterstitialListener is null before any load and after onInvalidate, so only a log
            // line is possible then.
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            } else {
                Log.d("Mediation", "Interstitial listener not instantiated. Please load interstitial again.");
            }
        }
    }

    @Override
    protected boolean isLoaded() {
        return mGoogleInterstitialAd != null && mGoogleInterstitialAd.isLoaded();
    }

    @Override
    protected void onInvalidate() {
        if (mGoogleInterstitialAd != null) {
            // Detaching the Google listener stops any late callbacks from reaching this adapter
            // once it is invalidated.
            mGoogleInterstitialAd.setAdListener(null);
        }
        if (mInterstitialListener != null) {
            mInterstitialListener = null;
        }
    }

    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        return (serverExtras.containsKey(AD_UNIT_ID_KEY));
    }

    /**
     * Translates Google ad events into mediation callbacks. Each method null-checks the listener
     * because onInvalidate may have cleared it while the ad was still active.
     */
    private class InterstitialAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            Log.d("Mediation", "Google Play Services interstitial ad dismissed.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d("Mediation", "Google Play Services interstitial ad failed to load.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        /**
         * Leaving the application is the only signal reported here as a click.
         */
        @Override
        public void onAdLeftApplication() {
            Log.d("Mediation", "Google Play Services interstitial ad clicked.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d("Mediation", "Google Play Services interstitial ad loaded successfully.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            Log.d("Mediation", "Showing Google Play Services interstitial ad.");
            if (mInterstitialListener != null) {
                // ADMOB is recorded only while a listener is still attached. That value makes the
                // next loadInterstitial on any instance fail fast.
                InterstitialAdsManager.getInstance().setLastAdType(FullScreenAds.AD_TYPE.ADMOB);
                mInterstitialListener.onInterstitialShown();
            }
        }
    }

    @Deprecated
    InterstitialAd getGoogleInterstitialAd() {
        return mGoogleInterstitialAd;
    }
}
