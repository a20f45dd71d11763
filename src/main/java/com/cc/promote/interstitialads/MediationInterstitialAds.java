/*
 * Runs a waterfall over interstitial networks, using the provider's configuration: a JSON array of
 * tags naming which AdMob or Facebook unit to try, in order. load parses it once and starts
 * loadNext, which advances load_step and creates one adapter. That adapter's failure callback
 * calls loadNext again, while its other callbacks pass straight through to the caller's listener.
 * Only one adapter is kept in currentInterstitial, and each new attempt invalidates the previous
 * one. setListener must be called before load because the callbacks use mListener directly.
 */
package com.cc.promote.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MediationInterstitialAds {
	private static String TAG = "MediationInterstitial";
	private Interstitial.InterstitialListener mListener;
	private MediationInterstitialAdsHandler mHandler = new MediationInterstitialAdsHandler(
			MediationInterstitialAds.this);
	private Interstitial currentInterstitial;
	private JSONArray ad_config;
	private InterstitialIdProvider adsProvider;
	private boolean mIsLoading;
	private boolean mAdWasLoaded;
	/**
	 * This is the index of the next tag to try in ad_config. It only grows during a waterfall and
	 * is reset by destroy.
	 */
	private int load_step = 0;

	public MediationInterstitialAds(Context ctx, InterstitialIdProvider provider) {
		adsProvider = provider;
	}

	public void setListener(Interstitial.InterstitialListener listener) {
		mListener = listener;
	}

	public void load(Context context) {
		// The load runs only once per instance. destroy does not reset mAdWasLoaded, so later
		// calls do nothing.
		if (mAdWasLoaded == false) {
			getConfig();
			loadNext(context);
			mAdWasLoaded = true;
		}
	}

	private void getConfig() {
		if (adsProvider != null) {
			String data = adsProvider.getConfigure();
			try {
				if (!TextUtils.isEmpty(data)) {
					Log.d(TAG, "Interstitial ad order:" + data);
					// The array is replaced only for non-empty data that parses. Otherwise
					// ad_config stays as it was, possibly null.
					ad_config = new JSONArray(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadNext(Context context) {
		// With no configuration, the method returns without any callback to the listener.
		if (ad_config == null || ad_config.length() == 0) {
			return;
		}
		// Once every tag has been tried, the caller gets a single NO_FILL. For example, with
		// ["a-h","f-l"], two failures bring load_step to 2, which equals the length.
		if (load_step >= ad_config.length()) {
			mIsLoading = false;
			Log.d(TAG, "all ads is tried, but no lucky");
			mListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
			return;
		}
		try {
			mIsLoading = true;
			String next_tag = ad_config.getString(load_step);
			// The step is advanced before the adapter loads, so a synchronous failure callback
			// resumes at the following tag.
			load_step++;
			Log.d(TAG, "Try:" + next_tag);
			if (next_tag.equals("a-h")) {
				loadAdmobInterstitial(context, adsProvider.getAdmobHigh());
			} else if (next_tag.equals("a-l")) {
				loadAdmobInterstitial(context, adsProvider.getAdmobLow());
			} else if (next_tag.equals("a-r")) {
				loadAdmobInterstitial(context, adsProvider.getAdmobRealtime());
			} else if (next_tag.equals("f-h")) {
				loadFacebookInterstitial(context, adsProvider.getFacebookHigh());

			} else if (next_tag.equals("f-l")) {
				loadFacebookInterstitial(context, adsProvider.getFacebookLow());

			} else {
				// Unknown tags are skipped by recursing to the next index.
				loadNext(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFacebookInterstitial(final Context context,
			String facebookId) {
		// An empty id skips this tag the same way an unknown tag is skipped.
		if (TextUtils.isEmpty(facebookId)) {
			loadNext(context);
		} else {
			// The previous adapter is invalidated first, so its late callbacks no longer reach
			// this object.
			clear();
			Map<String, String> extras = new HashMap<String, String>();
			extras.put("placement_id", facebookId);
			currentInterstitial = new FacebookInterstitial();
			currentInterstitial.loadInterstitial(context,
					new Interstitial.InterstitialListener() {

						@Override
						public void onLeaveApplication() {
						}

						@Override
						public void onInterstitialShown() {
							mListener.onInterstitialShown();
						}

						@Override
						public void onInterstitialLoaded() {
							Log.d(TAG, "Facebook interstitial loaded");
							mListener.onInterstitialLoaded();
						}

						@Override
						public void onInterstitialFailed(
								MoPubErrorCode errorCode) {
							Log.d(TAG, "Load facebook interstitial failed:"
									+ errorCode.toString());
							// A failure is not passed to the caller; it only moves the waterfall
							// to the next tag.
							loadNext(context);
						}

						@Override
						public void onInterstitialDismissed() {
							mListener.onInterstitialDismissed();
						}

						@Override
						public void onInterstitialClicked() {
							mListener.onInterstitialClicked();
						}
					}, null, extras);
		}
	}

	private void loadAdmobInterstitial(final Context context, String admobId) {
		if (TextUtils.isEmpty(admobId)) {
			loadNext(context);
		} else {
			clear();
			Map<String, String> extras = new HashMap<String, String>();
			// The id is stored under the key that GooglePlayServicesInterstitial validates and
			// reads.
			extras.put(GooglePlayServicesInterstitial.AD_UNIT_ID_KEY, admobId);
			currentInterstitial = new GooglePlayServicesInterstitial();
			currentInterstitial.loadInterstitial(context,
					new Interstitial.InterstitialListener() {

						@Override
						public void onLeaveApplication() {
						}

						@Override
						public void onInterstitialShown() {
							mListener.onInterstitialShown();
						}

						@Override
						public void onInterstitialLoaded() {
							Log.d(TAG, "Admob interstitial loaded");
							mListener.onInterstitialLoaded();
						}

						@Override
						public void onInterstitialFailed(
								MoPubErrorCode errorCode) {
							Log.d(TAG, "Admob interstitial load failed:"
									+ errorCode.toString());
							// A fast-fail from GooglePlayServicesInterstitial also lands here and
							// advances the waterfall.
							loadNext(context);
						}

						@Override
						public void onInterstitialDismissed() {
							mListener.onInterstitialDismissed();

						}

						@Override
						public void onInterstitialClicked() {
							mListener.onInterstitialClicked();
						}
					}, null, extras);
		}
	}

	public boolean isLoaded() {
		return currentInterstitial != null && currentInterstitial.isLoaded();
	}

	/**
	 * Expects a prior load, because currentInterstitial is null before the first adapter is
	 * created and after clear or destroy.
	 */
	public void show() {
		currentInterstitial.showInterstitial();
	}

	public void clear() {
		if (currentInterstitial != null) {
			currentInterstitial.onInvalidate();
			currentInterstitial = null;
		}
	}

	/**
	 * Resets waterfall state and drops the listener and provider. mAdWasLoaded stays true, so this
	 * instance will not load again.
	 */
	public void destroy() {
		this.clear();
		mIsLoading = false;
		load_step = 0;
		mListener = null;
		adsProvider = null;
	}

	/**
	 * Holds the outer instance only through a weak reference, so the handler does not keep it
	 * reachable.
	 */
	class MediationInterstitialAdsHandler extends Handler {

		private WeakReference<MediationInterstitialAds> reference;

		public MediationInterstitialAdsHandler(MediationInterstitialAds Ads) {
			reference = new WeakReference<MediationInterstitialAds>(Ads);
		}

		public MediationInterstitialAds getInterstitialAds() {
			return reference.get();
		}
	}
}
