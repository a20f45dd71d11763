/*
 * Wraps the application context of whatever context it is given and adds FLAG_ACTIVITY_NEW_TASK to
 * every intent started through it. Android requires that flag when an activity is started from a
 * non-activity context. The option-taking overloads forward only on API 16 and above, and the
 * plain array overload only on API 11 and above; below those levels they start nothing.
 */
package com.cc.promote.fanads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

@SuppressLint("NewApi")
public class FanAdsContext extends ContextWrapper {
    public FanAdsContext(Context base) {
        // Only the application context is kept, so the wrapper holds no reference to an activity
        // passed in.
        super(base.getApplicationContext());
    }

    private static void addNewTaskFlag(Intent intent) {
        // A null intent is skipped, and the flag is added only when it is missing, leaving the
        // other flags as they were.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    private static void addNewTaskFlag(Intent[] intent) {
        if (intent != null) {
            // Null elements are handed on and skipped by the single-intent overload.
            for (Intent t : intent) {
                addNewTaskFlag(t);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        addNewTaskFlag(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        addNewTaskFlag(intent);
        if (Build.VERSION.SDK_INT >= 16) {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void startActivities(Intent[] intents) {
        addNewTaskFlag(intents);
        if (Build.VERSION.SDK_INT >= 11) {
            super.startActivities(intents);
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        addNewTaskFlag(intents);
        if (Build.VERSION.SDK_INT >= 16) {
            super.startActivities(intents, options);
        }
    }
}
