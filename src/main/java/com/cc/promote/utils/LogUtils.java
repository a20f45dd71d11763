/*
 * A single instance, created lazily under the class lock, writes each message to the Android debug
 * log under the tag "Promote".
 */
package com.cc.promote.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {

    private static LogUtils instance;

    public static synchronized LogUtils getInstance() {
        if (instance == null) {
            instance = new LogUtils();
        }
        return instance;
    }

    public void log(Context context, String message) {
        Log.d("Promote", message);
    }
}
