/*
 * Fills a CardAdsAdapter's views with one promoted app that has a cover image. The app is drawn
 * from a pool shared by every instance, so ads rotate without repeats until the pool is refilled.
 * load sets the texts at once, then decodes the icon and cover files on a separate thread. It
 * scales the cover to the screen width and posts both images to the adapter through mHandler,
 * calling updateView afterwards; if decoding throws, destroy is posted instead. Clicks reach the
 * registered listener and are recorded under type 1, the same type the pool filters on.
 */
package com.cc.promote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.promote.card.CardAdsAdapter;
import com.cc.promote.data.ServerData;
import com.cc.promote.model.SelfAd;
import com.cc.promote.utils.AppUtils;
import com.cc.promote.utils.PromoteGAUtils;
import com.cc.promote.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfNativeAds {
	private OnClickListener onClickListener;
	/**
	 * Static, so a draw by one instance removes the entry for all of them; JSON passed to later
	 * calls is ignored until this list is empty.
	 */
	private static ArrayList<SelfAd> randomList = new ArrayList<>();
	private final SelfNativeAdsHandler mHandler = new SelfNativeAdsHandler(this);
	/**
	 * Both bitmaps are written on the decode thread and recycled by destroy.
	 */
	private Bitmap app_icon_bitmap = null;
	private Bitmap app_cover_bitmap = null;

	private static class SelfNativeAdsHandler extends Handler {

		private WeakReference<SelfNativeAds> reference;

		public SelfNativeAdsHandler(SelfNativeAds selfAds) {
			reference = new WeakReference<SelfNativeAds>(selfAds);
		}

	}

	public static interface OnClickListener {
		public void onClick(SelfAd selfAd);
	}

	// Ads are drawn from a shared pool without repetition; the pool is refilled once empty.
	public SelfAd checkHasAd(Context context, String json_arr_data) {
		// The install and click checks run only at refill, so an entry stays in the pool until
		// drawn even if its app is installed later. Entries with an empty app_cover are never
		// added.
		if (randomList.size() == 0) {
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
						if (!banner_ads.app_cover.equals("")) {
							randomList.add(banner_ads);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SelfAd current_banner = null;
		if (randomList.size() > 0) {
			Random random = new Random();
			current_banner = randomList.get(random.nextInt(randomList.size()));
			// Removal keeps each draw unique: with three eligible entries, three calls return all
			// three in some order, and the fourth call reparses the JSON.
			randomList.remove(current_banner);
		}
		return current_banner;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void load(final Context context, String json_arr_data, ViewGroup layout, CardAdsAdapter adapter) {
		if (adapter == null || json_arr_data.equals("")) {
			return;
		}
		try {
			final SelfAd selfNativeAd = checkHasAd(context, json_arr_data);
			if (selfNativeAd == null) {
				return;
			}

			TextView titleText = adapter.getTitleView();
			if (selfNativeAd.app_name.equals("")) {
				titleText.setVisibility(View.GONE);
			} else {
				titleText.setText(Html.fromHtml(selfNativeAd.app_name));
			}
			TextView contentText = adapter.getDesView();
			if (selfNativeAd.description.equals("")) {
				contentText.setVisibility(View.GONE);
			} else {
				contentText.setText(Html.fromHtml(selfNativeAd.description));
			}

			TextView actionText = adapter.getActionView();
			actionText.setText(selfNativeAd.action_text);
			View ad_choice = adapter.getAdChoice();
			if (ad_choice != null) {
				ad_choice.setVisibility(View.VISIBLE);
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						File file_icon = new File(selfNativeAd.app_icon);
						File file_cover = new File(selfNativeAd.app_cover);
						// Both files must exist. If either is missing or fails to decode, nothing
						// is posted and the adapter's images stay as they were.
						if (file_icon.exists() && file_cover.exists()) {
							app_icon_bitmap = BitmapFactory.decodeFile(selfNativeAd.app_icon);
							app_cover_bitmap = BitmapFactory.decodeFile(selfNativeAd.app_cover);
							if (app_icon_bitmap != null && !app_icon_bitmap.isRecycled() && app_cover_bitmap != null
									&& !app_cover_bitmap.isRecycled()) {
								// Scales the cover on both axes by screen width over cover width,
								// which keeps its aspect: a 540 px wide cover on a 1080 px screen
								// gets 2.0.
								float scale = (float) context.getResources().getDisplayMetrics().widthPixels
										/ (float) app_cover_bitmap.getWidth();
								app_cover_bitmap = Utils.getScaleBitmap(app_cover_bitmap, scale, scale);
								if (app_cover_bitmap != null && !app_cover_bitmap.isRecycled()) {
									mHandler.post(new Runnable() {
										public void run() {
											try {
												// Applies the images only while this object is still
												// reachable through the handler's weak reference.
												if (mHandler.reference.get() != null) {
													if (adapter.getIconImageView() != null && app_icon_bitmap != null
															&& !app_icon_bitmap.isRecycled()) {
														adapter.getIconImageView().setImageBitmap(app_icon_bitmap);
													}
													if (adapter.getCoverImageView() != null && app_cover_bitmap != null
															&& !app_cover_bitmap.isRecycled()) {
														adapter.getCoverImageView().setImageBitmap(app_cover_bitmap);
													}
													// updateView runs after the image steps, even when
													// one of them was skipped.
													adapter.updateView();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// On failure, clears the adapter's image views and recycles any bitmaps
						// decoded so far, on the views' thread.
						mHandler.post(new Runnable() {
							public void run() {
								destroy(adapter);
							}
						});
					} catch (Error e) {
						// Errors such as OutOfMemoryError get the same cleanup as exceptions.
						e.printStackTrace();
						mHandler.post(new Runnable() {
							public void run() {
								destroy(adapter);
							}
						});
					}
				}
			}).start();

			adapter.getRootLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onClickListener != null) {
						onClickListener.onClick(selfNativeAd);
						if (selfNativeAd != null) {
							PromoteGAUtils.getInstance().trackClick(context, selfNativeAd.id,
									"native \u63a8\u5e7f");
							ServerData.addClickCache(context, selfNativeAd.id, 1);
						}
					}
				}
			});

			// Replaces whatever the container held with the adapter's root layout, then reveals
			// the adapter's native layout.
			layout.removeAllViews();
			layout.addView(adapter.getRootLayout());
			adapter.getFanNativeLayout().setVisibility(View.VISIBLE);

			PromoteGAUtils.getInstance().trackPromoteShow(context, selfNativeAd.id,
					"native\u63a8\u5e7f");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works with a null adapter and still recycles any bitmaps. The image views are cleared first
	 * so neither keeps showing a recycled bitmap.
	 */
	public void destroy(CardAdsAdapter adapter) {
		if (adapter != null) {
			if (adapter.getCoverImageView() != null) {
				adapter.getCoverImageView().setImageBitmap(null);
			}
			if (adapter.getIconImageView() != null) {
				adapter.getIconImageView().setImageBitmap(null);
			}
		}
		if (app_icon_bitmap != null && !app_icon_bitmap.isRecycled()) {
			app_icon_bitmap.recycle();
			app_icon_bitmap = null;
		}
		if (app_cover_bitmap != null && !app_cover_bitmap.isRecycled()) {
			app_cover_bitmap.recycle();
			app_cover_bitmap = null;
		}
	}
}
