package com.seltavio.squats.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltavio.squats.services.FitnessSyncService;

/**
 * Receives the sync broadcast of the alarm and of the sync notifications, and starts the sync.
 */
public class FitnessSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FitnessSyncService.enqueueWork(context, FitnessSyncService.class, FitnessSyncService.JOB_ID, intent);
    }
}
