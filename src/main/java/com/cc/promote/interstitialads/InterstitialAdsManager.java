/*
 * Process-wide singleton that remembers which network showed the last interstitial and decides,
 * from InterstitialAdConfig, whether another one may be shown now.
 */
package com.cc.promote.interstitialads;

import android.content.Context;

import com.cc.promote.FullScreenAds;

public class InterstitialAdsManager {
	private static InterstitialAdsManager instance = null;
	private FullScreenAds.AD_TYPE last_show_type = FullScreenAds.AD_TYPE.UNKNOW;
	
	private InterstitialAdsManager() {
		
	}

	public synchronized static InterstitialAdsManager getInstance() {
		if (instance == null) {
			instance = new InterstitialAdsManager();
		}
		return instance;
	}

	/**
	 * Both limits must pass. For example, with an interval of 5, 300000 ms must have elapsed since
	 * the last show, and today's count must be below the configured count. The default count of
	 * Integer.MAX_VALUE never blocks.
	 */
	public boolean hasNext(final Context context) {
        long interstitialAdUpdateTime = InterstitialAdConfig.getInstance().getAdUpdateInterval(context) * 60 * 1000;
        int interstitialAdCount = InterstitialAdConfig.getInstance().getAdCount(context);
        return (InterstitialAdConfig.getInstance().getInterstitialAdShowCount(context) < interstitialAdCount) && ((System.currentTimeMillis() - InterstitialAdConfig.getInstance().getLastInterstitialAdShowTime(context)) >= interstitialAdUpdateTime);     
	}

	public FullScreenAds.AD_TYPE getLastAdType() {
		return last_show_type;
	}

	public void setLastAdType(FullScreenAds.AD_TYPE type) {
		last_show_type = type;
	}
}
