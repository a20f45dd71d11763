/*
 * Shows a banner in a caller's layout, sharing one banner and one layout with the BannerAdManager
 * singleton so a loaded banner can be reused across calls. load first points the manager at the
 * layout. A stored banner for the same unit id is put straight back, while one for another id is
 * destroyed. With nothing stored, it fills the layout with a self-promotion banner built from the
 * JSON string ServerData returns and starts a MoPub request, whose success hands its banner to the
 * manager. onDestroy detaches the layout and the listener but leaves the manager's banner alive.
 */
package com.cc.promote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.cc.promote.banner.BannerAdListener;
import com.cc.promote.banner.BannerAdManager;
import com.cc.promote.data.ServerData;
import com.cc.promote.model.SelfAd;
import com.cc.promote.utils.PromoteGAUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class BannerAds {

	private MoPubView moPubView = null;
	private BannerAdListener listener = null;
	private SelfBannerAdsView selfBannerAdsView = null;
	
	public enum BANNER_AD_TYPE {
		ADMOB, MOPUB, FAN, UNKNOW,ADMOB_NATIVE,FAN_NATIVE
	}

	public synchronized void load(final Activity context, String id,
			final ViewGroup ad_layout, final BannerAdListener listener) {
		// A null layout returns before the listener field is replaced, so the previous listener
		// stays in effect.
		if (ad_layout == null) {
			return;
		}
		BannerAdManager.getInstance().setAdLayout(ad_layout);
		this.listener = listener;
		if (BannerAdManager.getInstance().hasAd()) {
			if (TextUtils.equals(id, BannerAdManager.getInstance().getAdView()
					.getAdUnitId())) {
				BannerAdManager.getInstance().loadAd(context, ad_layout,
						listener);
			} else {
				BannerAdManager.getInstance().getAdView().destroy();
				BannerAdManager.getInstance().updateAd(null);
			}
		}
		
		// After a same-id reuse the banner is still stored, so this branch runs only when nothing
		// was stored or the mismatched banner was just cleared.
		if (!BannerAdManager.getInstance().hasAd()) {
			// load self banner ads
			initSelfBannerAds(context);
			// try to load from mopub's waterfall
			loadMoPub(context.getApplicationContext(), id);
		}
	}

	private synchronized void initSelfBannerAds(final Activity context) {
		// There is one self-banner view per instance: a repeat call destroys its previous content
		// and reuses the view.
		if (selfBannerAdsView != null) {
			selfBannerAdsView.destroy();
		} else {
			selfBannerAdsView = new SelfBannerAdsView();
		}

		String selfAdJSON = ServerData.getNoAdTip(context);

		// An empty tip string leaves the view without a click handler and loads nothing, so only
		// the MoPub request can fill the layout.
		if (!selfAdJSON.equals("")) {
			selfBannerAdsView.setOnClickListener(new SelfBannerAdsView.OnClickListener() {

				@Override
				public void onClick(SelfAd ad) {
					if (ad == null) {
						return;
					}
					// Try the Play Store first. If that launch throws, retry without a package so
					// any handler can open the URL. With neither, the tap opens nothing.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.market_url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setPackage("com.android.vending");
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.market_url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
				}
			});
			selfBannerAdsView.load(context, selfAdJSON, BannerAdManager
					.getInstance().getAdLayout());
		}
	}

	private synchronized void loadMoPub(final Context context, String id) {
		try {
			moPubView = new MoPubView(context.getApplicationContext());
			moPubView.setAdUnitId(id);
			// The callbacks read the listener field rather than a captured value, so clicks go to
			// whichever listener the latest load set, and to none after onDestroy.
			moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {

				@Override
				public void onBannerLoaded(MoPubView banner) {
					Log.e("Ads", "onBannerLoaded");
					BANNER_AD_TYPE ad_type = BannerAdManager.getInstance()
							.getLastAdType();
					// An ADMOB, FAN or ADMOB_NATIVE type already recorded is kept; any other
					// value, including UNKNOW or FAN_NATIVE, is overwritten with MOPUB.
					if (ad_type != BANNER_AD_TYPE.ADMOB
							&& ad_type != BANNER_AD_TYPE.FAN
							&& ad_type != BANNER_AD_TYPE.ADMOB_NATIVE) {
						BannerAdManager.getInstance().setLastAdType(
								BANNER_AD_TYPE.MOPUB);
					}
					BannerAdManager.getInstance().updateAd(banner);
					// loadAd is given the layout stored in the manager at callback time, which a
					// later load call may have replaced.
					if (BannerAdManager.getInstance().hasAd()) {
						BannerAdManager.getInstance().loadAd(context,
								BannerAdManager.getInstance().getAdLayout(), listener);
					}
					PromoteGAUtils.getInstance().trackAdShow(context,
							"Mopub-Banner");
				}

				@Override
				public void onBannerFailed(MoPubView banner,
						MoPubErrorCode errorCode) {
					Log.e("Ads", "onBannerFailed : " + errorCode.toString());
					PromoteGAUtils.getInstance().trackAdFailed(context,
							"Mopub-Banner", "" + errorCode.toString());
				}

				@Override
				public void onBannerClicked(MoPubView banner) {
					if (listener != null) {
						listener.onAdClicked(BANNER_AD_TYPE.MOPUB);
					}
				}

				@Override
				public void onBannerExpanded(MoPubView banner) {
				}

				@Override
				public void onBannerCollapsed(MoPubView banner) {
				}
			});

			moPubView.loadAd();
		} catch (Exception e) {
			// Catching Error as well as Exception keeps a failure such as a linkage error inside
			// the SDK from reaching the caller; either kind is only logged.
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	public void onDestroy() {
		// Removes every view from the shared layout and drops the layout from the manager; the
		// manager's banner is not destroyed, so a later load with the same unit id can reuse it.
		if (BannerAdManager.getInstance().getAdLayout() != null) {
			BannerAdManager.getInstance().getAdLayout().removeAllViews();
			BannerAdManager.getInstance().setAdLayout(null);
		}
		if (selfBannerAdsView != null) {
			selfBannerAdsView.setOnClickListener(null);
			selfBannerAdsView.destroy();
		}
		listener = null;
	}
}
