/*
 * setupAlarm builds the same broadcast PendingIntent on every call: the app package, the sync
 * action and request code 0. Because of that, cancel and setInexactRepeating act on one alarm, and
 * calling again replaces it rather than adding a second. With sync off, the method returns after
 * cancelling the alarm and schedules no job.
 */
package com.seltavio.squats.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.seltavio.squats.jobs.AlarmJobService;
import com.seltavio.squats.utils.Perfers;

/**
 * Arms the repeating Google Fit sync alarm while the user has sync on, and the periodic job that
 * arms it again.
 */
public class SyncManager {

    /**
     * A fixed id, so scheduling again replaces the earlier periodic job.
     */
    private static final int ALARM_JOB_ID = 1001;
    private static final SyncManager instance = new SyncManager();

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        return instance;
    }

    public void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.seltavio.squats.googlefit.sync");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (!Perfers.getSyncWithGoogleFit(context)) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        // The first broadcast comes about 12 hours from now and then roughly every 12 hours. The
        // timing is inexact so the system may batch it, and RTC_WAKEUP wakes the device for it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
        // JobScheduler exists only from API 21, so older devices get the alarm alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(new JobInfo.Builder(ALARM_JOB_ID, new ComponentName(context, AlarmJobService.class))
                    .setPeriodic(AlarmManager.INTERVAL_DAY)
                    .build());
        }
    }
}
