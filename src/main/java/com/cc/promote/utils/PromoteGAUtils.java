/*
 * Sends Google Analytics events for promotion shows and clicks and for ad load results through one
 * lazily created instance. Each public method builds an event from the module name, the host
 * package name and a resource id or failure reason, then sends it through a cached tracker,
 * catching any Exception or Error so tracking never breaks the caller. Show, ad-failure and
 * ad-success events share one sampled tracker; clicks use a separate unsampled one.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PromoteGAUtils {
	private static PromoteGAUtils util = null;
	// 广告展现跟踪号
	public static String TACKER_SHOW = "UA-XXXXXXXX-1";
	//广告点击跟踪号
	public static String TACKER_CLICK = "UA-XXXXXXXX-2";
	private GoogleAnalytics googleAnalytics;
	private Tracker tracker;
	private Tracker clickTracker;

	
	private PromoteGAUtils() {
	}

	public static synchronized PromoteGAUtils getInstance() {
		if (util == null) {
			util = new PromoteGAUtils();
		}
		return util;
	}
	
	private boolean isEnable(){
		// ECLAIR is API level 5; below it every tracking method sends nothing.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	private Tracker getShowTracker(Context context) {
		// The analytics instance is fetched from the application context on every call, but each
		// tracker is created once and then reused.
		googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
		if (tracker == null) {
			tracker = googleAnalytics.newTracker(TACKER_SHOW);
			// Sample rate is a percentage, so about 5 in 100 hits from this tracker are kept,
			// covering ad failure and success events as well as promotion shows.
			tracker.setSampleRate(5);
		}
		return tracker;
	}
	
	private Tracker getClickTracker(Context context) {
		googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
		if (clickTracker == null) {
			clickTracker = googleAnalytics.newTracker(TACKER_CLICK);
		}
		return clickTracker;
	}

	/**
	 * 跟踪推广显示
	 */
	public void trackPromoteShow(Context context, String resid, String module) {
		PromoteGAUtils utils = PromoteGAUtils.getInstance();
		if (utils != null && utils.isEnable())
			try {
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory("推广-" + module + "-展现");
				// Concatenating with an empty string turns a null value into the text null instead
				// of failing.
				builder.setAction("" + context.getPackageName());
				builder.setLabel("" + resid);
				utils.getShowTracker(context).send(builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 跟踪广告加载失败原因
	 */
	public void trackAdFailed(Context context, String module, String failReason) {
		PromoteGAUtils utils = PromoteGAUtils.getInstance();
		if (utils != null && utils.isEnable())
			try {
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory("AD-" + module + "-加载失败");
				builder.setAction("原因:" + failReason);
				builder.setLabel(context.getPackageName());
				utils.getShowTracker(context).send(builder.build());
				Log.e("Ads", "AD-" + module + "- load failed, " + failReason);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 跟踪广告展现
	 */
	public void trackAdShow(Context context, String module) {
		PromoteGAUtils utils = PromoteGAUtils.getInstance();
		if (utils != null && utils.isEnable()) {
			try {
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory("AD-" + module + "-load success");
				builder.setAction("" + context.getPackageName());
				builder.setLabel("");
				utils.getShowTracker(context).send(builder.build());
				 Log.e("Ads", "AD-" + module + "- load success");
				 LogUtils.getInstance().log(context, "AD-" + module + "- load success");
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 跟踪推广点击
	 */
	public void trackClick(Context context, String resid, String module) {
		PromoteGAUtils utils = PromoteGAUtils.getInstance();
		if (utils != null && utils.isEnable())
			try {
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory("推广-" + module + "-点击");
				builder.setAction("" + context.getPackageName());
				builder.setLabel("" + resid);
				// Clicks go through the unsampled tracker, so every click is sent while shows are
				// reported at the 5 percent rate.
				utils.getClickTracker(context).send(builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
	}

}
