/*
 * Holds one loaded campaign, its native handler, and the downloaded icon and cover bitmaps.
 */
package com.cc.promote.mobvista;

import android.graphics.Bitmap;

import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

public class MobvistaNativeData {
    public Campaign compaign;
    public MvNativeHandler nativeHandler;
    public Bitmap icon;
    public Bitmap cover;
}
