/*
 * Callbacks for interstitial load, close, failure and click events, each tagged with the ad
 * network type.
 */
package com.cc.promote.interstitialads;

import com.cc.promote.FullScreenAds;

public interface InterstitialAdListener {
    public void onInterstitialAdLoad(FullScreenAds.AD_TYPE ad_type);
    public void onInterstitialAdClosed(FullScreenAds.AD_TYPE ad_type);
    public void onInterstitialAdFailed(FullScreenAds.AD_TYPE ad_type);
    public void onInterstitialAdClicked(FullScreenAds.AD_TYPE ad_type);
}
