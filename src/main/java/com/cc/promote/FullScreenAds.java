/*
 * Wraps a single MoPub interstitial per instance. preLoad creates and loads it once, show displays
 * it when it is ready and the InterstitialAdsManager allows another, and destroy tears it down so
 * a later preLoad can build a fresh one. Listener callbacks report AD_TYPE.MOPUB, while setup
 * failures report UNKNOW. Every SDK call is wrapped so that exceptions and Errors are logged
 * rather than thrown.
 */
package com.cc.promote;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.interstitialads.InterstitialAdConfig;
import com.cc.promote.interstitialads.InterstitialAdListener;
import com.cc.promote.interstitialads.InterstitialAdsManager;
import com.cc.promote.utils.PromoteGAUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

public class FullScreenAds {

	private MoPubInterstitial moPub = null;

	public enum AD_TYPE {
		ADMOB, MOPUB, FAN, UNKNOW
	}

	public void preLoad(final Activity context, final String id, final InterstitialAdListener listener) {
		// Reporting UNKNOW here does not return, so the interstitial below is still created and
		// loaded; show checks hasNext again.
		if (!InterstitialAdsManager.getInstance().hasNext(context)) {
			if (listener != null) {
				listener.onInterstitialAdFailed(AD_TYPE.UNKNOW);
			}
		}
		// While an interstitial exists, repeat calls do nothing, even after a failed load, until
		// destroy clears it.
		if (moPub == null) {
			try {
				moPub = new MoPubInterstitial(context, id);
				moPub.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

					@Override
					public void onInterstitialLoaded(
							MoPubInterstitial interstitial) {
						if (listener != null) {
							listener.onInterstitialAdLoad(AD_TYPE.MOPUB);
						}
						PromoteGAUtils.getInstance().trackAdShow(context,
								"Mopub Full");
					}

					@Override
					public void onInterstitialFailed(
							MoPubInterstitial interstitial,
							MoPubErrorCode errorCode) {
						if (listener != null) {
							listener.onInterstitialAdFailed(AD_TYPE.MOPUB);
						}
						PromoteGAUtils.getInstance().trackAdFailed(context,
								"Mopub Full", "" + errorCode.toString());
					}

					@Override
					public void onInterstitialShown(
							MoPubInterstitial interstitial) {
						// Keeps ADMOB or FAN if one is already recorded, otherwise records MOPUB,
						// then stores the show time and count in the shared config.
						AD_TYPE ad_type = InterstitialAdsManager.getInstance()
								.getLastAdType();
						if (ad_type != AD_TYPE.ADMOB
								&& ad_type != AD_TYPE.FAN) {
							InterstitialAdsManager.getInstance().setLastAdType(
									AD_TYPE.MOPUB);
						}
						InterstitialAdConfig.getInstance()
								.setLastInterstitialAdShowTime(context);
						InterstitialAdConfig.getInstance()
								.setInterstitialAdShowCount(context);
					}

					@Override
					public void onInterstitialClicked(
							MoPubInterstitial interstitial) {
						
						if (listener != null) {
							listener.onInterstitialAdClicked(AD_TYPE.MOPUB);
						}
					}

					@Override
					public void onInterstitialDismissed(
							MoPubInterstitial interstitial) {
						if (listener != null) {
							listener.onInterstitialAdClosed(AD_TYPE.MOPUB);
						}
					}

				});
				moPub.load();
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onInterstitialAdFailed(AD_TYPE.UNKNOW);
				}
			} catch (Error e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onInterstitialAdFailed(AD_TYPE.UNKNOW);
				}
			}
		}
	}

	private void clear() {
		try {
			if (moPub != null) {
				try {
					// If the field is absent, only the inner catch runs, so listener removal,
					// destroy and the reset to null still happen.
					Field field = moPub.getClass().getDeclaredField(
							"mCustomEventInterstitialAdapter");
					field.setAccessible(true);
					// 通过反射清除内部适配器引用
					field.set(moPub, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				moPub.setInterstitialAdListener(null);
				moPub.destroy();
				moPub = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public boolean show(Context context) {
		boolean result = false;
		try {
			// Needs a loaded interstitial and the manager's hasNext consent; false is returned
			// otherwise, or if showing throws.
			if (moPub != null && moPub.isReady() && InterstitialAdsManager.getInstance().hasNext(context)) {
				result = moPub.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean hasAd() {
		try {
			// Checks readiness only, not hasNext, so this can be true while show returns false.
			if (moPub != null && moPub.isReady()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	public void destroy() {
		clear();
	}

}
