/*
 * Picks one promoted app at random from a JSON array and appends it to a caller's layout as a
 * banner row. checkHasAd drops entries whose package is installed or already has a type-1 click
 * record. load inflates the row, sizes it with getAdHeight and fills its texts. The icon is
 * decoded from a file path on a separate thread and posted back through mHandler. A click goes to
 * the registered OnClickListener and is recorded under type 1, the same type checkHasAd filters
 * on.
 */
package com.cc.promote;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cc.promote.data.ServerData;
import com.cc.promote.model.SelfAd;
import com.cc.promote.utils.AppUtils;
import com.cc.promote.utils.PromoteGAUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfBannerAdsView {
	private ImageView iconView;
	private OnClickListener onClickListener;
	/**
	 * Created with the object, so the no-argument Handler constructor binds it to the constructing
	 * thread's Looper, and posted icon updates run there; the weak reference lets those updates
	 * check that this view is still reachable.
	 */
	private final SelfBannerAdsHandler mHandler = new SelfBannerAdsHandler(this);
	/**
	 * Written by the decode thread in load, read by the posted callback, and recycled by destroy.
	 */
	private Bitmap app_icon_bitmap = null;

	private static class SelfBannerAdsHandler extends Handler {

		private WeakReference<SelfBannerAdsView> reference;

		public SelfBannerAdsHandler(SelfBannerAdsView selfBannerAdsView) {
			reference = new WeakReference<SelfBannerAdsView>(selfBannerAdsView);
		}

		public SelfBannerAdsView getSelfBannerAdsView() {
			if (reference == null) {
				return null;
			}
			return reference.get();
		}

	}

	public static interface OnClickListener {
		public void onClick(SelfAd selfAd);
	}

	/**
	 * Returns null when the array is empty, unparsable or fully filtered out, and absent fields
	 * become empty strings. If a later element fails to parse, the entries collected before it are
	 * still offered. Example: with three entries and one package installed, each of the other two
	 * is chosen with probability one half.
	 */
	public SelfAd checkHasAd(Context context, String json_arr_data) {
		ArrayList<SelfAd> banner_list = new ArrayList<>();
		try {
			JSONArray json_arr = new JSONArray(json_arr_data);
			for (int i = 0; i < json_arr.length(); i++) {
				JSONObject json_obj = json_arr.getJSONObject(i);
				String app_package = json_obj.optString("package", "");
				if (!AppUtils.getInstance().checkInstall(context, app_package)
						&& !ServerData.hasClick(context, app_package, 1)) {
					SelfAd banner_ads = new SelfAd();
					banner_ads.id = app_package;
					banner_ads.market_url = json_obj.optString("market_url", "");
					banner_ads.app_name = json_obj.optString("app_name", "");
					banner_ads.description = json_obj.optString("app_des", "");
					banner_ads.app_icon = json_obj.optString("app_icon", "");
					banner_ads.action_text = json_obj.optString("action", "");
					banner_ads.app_cover = json_obj.optString("app_cover", "");
					banner_list.add(banner_ads);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SelfAd current_banner = null;
		if (banner_list.size() > 0) {
			Random random = new Random();
			current_banner = banner_list.get(random.nextInt(banner_list.size()));
		}
		return current_banner;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void load(final Context context, String json_arr_data, ViewGroup ad_layout) {
		// An empty data string or a missing container shows nothing and tracks nothing.
		if (ad_layout == null || json_arr_data.equals("")) {
			return;
		}
		try {
			final SelfAd selfBannerAd = checkHasAd(context, json_arr_data);
			if (selfBannerAd == null) {
				return;
			}
			View selfAdView = LayoutInflater.from(context).inflate(R.layout.selfad_layout, null);
			// getAdHeight returns pixels as a float, and adding 0.5 before the cast rounds to
			// nearest: 50 dp at density 2.625 gives 131.25 + 0.5 = 131.75, which truncates to 131.
			int adHeight = (int) (getAdHeight(context) + 0.5f);
			android.widget.LinearLayout.LayoutParams linear_param =
					new android.widget.LinearLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, adHeight);
			selfAdView.setLayoutParams(linear_param);
			iconView = (ImageView) selfAdView.findViewById(R.id.icon);
			RelativeLayout.LayoutParams iconLayoutParams =
					(android.widget.RelativeLayout.LayoutParams) iconView.getLayoutParams();
			// The icon is kept square, each side equal to the row height.
			iconLayoutParams.height = adHeight;
			iconLayoutParams.width = adHeight;
			iconView.setLayoutParams(iconLayoutParams);
			TextView titleText = (TextView) selfAdView.findViewById(R.id.title);
			// An empty name or description hides its view instead of leaving a blank line;
			// non-empty text is rendered as HTML.
			if (selfBannerAd.app_name.equals("")) {
				titleText.setVisibility(View.GONE);
			} else {
				titleText.setText(Html.fromHtml(selfBannerAd.app_name));
			}
			TextView contentText = (TextView) selfAdView.findViewById(R.id.url);
			if (selfBannerAd.description.equals("")) {
				contentText.setVisibility(View.GONE);
			} else {
				contentText.setText(Html.fromHtml(selfBannerAd.description));
			}

			TextView actionText = (TextView) selfAdView.findViewById(R.id.btn_click);
			actionText.setText(selfBannerAd.action_text);

			// Decoding runs off the calling thread. decodeFile yields null for a missing or
			// undecodable path, and then nothing is posted and the icon keeps its layout default.
			new Thread(new Runnable() {
				public void run() {
					try {
						app_icon_bitmap = BitmapFactory.decodeFile(selfBannerAd.app_icon);
						if (app_icon_bitmap != null && !app_icon_bitmap.isRecycled()) {
							mHandler.post(new Runnable() {
								public void run() {
									// Skips the update if this object is gone, or if destroy has
									// already cleared the icon view or recycled the bitmap.
									if (mHandler != null && mHandler.getSelfBannerAdsView() != null) {
										if (iconView != null && app_icon_bitmap != null && !app_icon_bitmap.isRecycled()) {
											try {
												iconView.setImageBitmap(app_icon_bitmap);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			}).start();
			// The row is added before the icon arrives, and the posted callback fills the icon in
			// later.
			ad_layout.addView(selfAdView);

			selfAdView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tracking and the click record happen only when a listener is set, and only
					// after it has been called.
					if (onClickListener != null) {
						onClickListener.onClick(selfBannerAd);
						if (selfBannerAd != null) {
							PromoteGAUtils.getInstance().trackClick(context, selfBannerAd.id,
									"banner\u63a8\u5e7f");
							ServerData.addClickCache(context, selfBannerAd.id, 1);
						}
					}
				}
			});
			PromoteGAUtils.getInstance().trackPromoteShow(context, selfBannerAd.id,
					"banner\u63a8\u5e7f");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the image before recycling so the view no longer holds the bitmap, and drops the view
	 * reference so a late posted callback skips its update.
	 */
	public void destroy() {
		if (iconView != null) {
			iconView.setImageBitmap(null);
			iconView = null;
		}
		if (app_icon_bitmap != null && !app_icon_bitmap.isRecycled()) {
			app_icon_bitmap.recycle();
			app_icon_bitmap = null;
		}
	}

	/**
	 * Large and extra-large screen layouts get a 90 dp row and all others 50 dp, converted to
	 * pixels by display density; at density 2.0 that gives 180.0 or 100.0.
	 */
	public float getAdHeight(Context context) {
		boolean isTabletDevice = (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
				|| (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		float adHeight;
		if (isTabletDevice) {
			adHeight = 90.0f * context.getResources().getDisplayMetrics().density;
		} else {
			adHeight = 50.0f * context.getResources().getDisplayMetrics().density;
		}
		return adHeight;
	}

}
