/*
 * Answers two device questions for the promotion code: whether a package is installed, memoized
 * per package name in a map held by one lazily created shared instance, and whether the screen
 * falls in a tablet-sized layout bucket.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

public class AppUtils {
	private static AppUtils instance;

	private AppUtils() {

	}
	/**
	 * Maps package name to installed flag; entries are added on first lookup and never removed, so
	 * an install or uninstall after that is not seen until the process restarts.
	 */
	private Map<String, Boolean> installMap = new HashMap<String, Boolean>();

	public static synchronized AppUtils getInstance() {
		if (instance == null)
			instance = new AppUtils();
		return instance;
	}

	public boolean checkInstall(Context context, String appPackagerName) {
		PackageInfo PsInfo = null;
		boolean isInstall = false;
		if (installMap != null && installMap.containsKey(appPackagerName)) {
			isInstall = installMap.get(appPackagerName);
		} else {
			try {
				// Throws NameNotFoundException for an unknown package, which the catch below turns
				// into a cached false.
				PsInfo = context.getPackageManager().getPackageInfo(appPackagerName, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (Exception e) {
				PsInfo = null;
			} catch (Error e) {
				e.printStackTrace();
				PsInfo = null;
			}
			if (PsInfo == null) {
				if (installMap != null)
					installMap.put(appPackagerName, false);
				isInstall = false;
			} else {
				if (installMap != null)
					installMap.put(appPackagerName, true);
				isInstall = true;
			}
		}
		return isInstall;
	}
	
	/**
	 * 获取是平板还是手机
	 */
	@SuppressWarnings("deprecation")
	public  boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
				|| (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
