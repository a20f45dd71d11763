/*
 * Holds one loaded native ad with its downloaded icon, cover and load time.
 */
package com.cc.promote.fanads;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

public class NativeAdData {
    public NativeAd nativeAd;
    public Bitmap icon;
    public Bitmap cover;
    public long createTime;
}
