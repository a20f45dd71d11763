package com.dalrarix.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * Opens this app's store page in the Play Store app, or else in any app that can open it.
     */
    public static void toGooglePlay(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
}
