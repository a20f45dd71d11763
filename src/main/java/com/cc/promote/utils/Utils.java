/*
 * Two helpers: choosing a Facebook Audience Network banner height by device class, and producing a
 * filtered, scaled copy of a bitmap.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.facebook.ads.AdSize;

public class Utils {
	/**
	 * 根据平板或手机获取 FAN 横幅尺寸
	 */
	public static AdSize getFANSize(Context context) {
		// Large and extra-large screens get the height-90 banner, all others the height-50 one.
		return AppUtils.getInstance().isTablet(context) ? AdSize.BANNER_HEIGHT_90
				: AdSize.BANNER_HEIGHT_50;
	}

	/**
	 * get scale bitmap
	 * 
	 * @param x_scale
	 *            scale parameter in x orientation
	 * @param y_scale
	 *            scale parameter in y orientation
	 */
	public static Bitmap getScaleBitmap(Bitmap baseBitmap, float x_scale,
			float y_scale) {
		// Sizes truncate toward zero: a 101 by 50 bitmap at scale 0.5 yields 50 by 25, and a
		// result of zero makes createBitmap throw IllegalArgumentException, which both attempts
		// below catch, ending in null.
		int des_width = (int) (baseBitmap.getWidth() * x_scale);
		int des_height = (int) (baseBitmap.getHeight() * y_scale);
		boolean isError = false;
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(des_width, des_height,
					Bitmap.Config.ARGB_8888);
		} catch (NullPointerException e) {
			e.printStackTrace();
			isError = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			isError = true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			isError = true;
		}
		// One retry after requesting garbage collection; a second failure returns null with the
		// source bitmap left unrecycled.
		if (bitmap == null || isError) {
			// 强制执行垃圾回收
			System.gc();
			System.gc();
			try {
				bitmap = Bitmap.createBitmap(des_width, des_height,
						Bitmap.Config.ARGB_8888);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		// don't draw filter will make picture blur
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// get transform matrix
		Matrix matrix = new Matrix();
		matrix.postScale(x_scale, y_scale);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(baseBitmap, matrix, paint);
		// recycle bitmap

		baseBitmap.recycle();

		return bitmap;
	}

}
