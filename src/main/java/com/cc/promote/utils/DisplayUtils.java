package com.cc.promote.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * The pixels for a dp value at the screen's density, rounded to the nearest int.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
