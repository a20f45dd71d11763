/*
 * Runs one fitness sync per queued work item on the JobIntentService worker thread and posts a
 * notification with the result. onHandleWork creates a fresh one-count latch, then startSync
 * builds a FitnessSyncClient whose callback counts that latch down on success, failure or error.
 * The worker blocks on the latch for up to three minutes, so a work item ends when a callback
 * fires or the timeout passes. Success and failure share notification id 2 and one channel, so a
 * newer result replaces the older one.
 */
package com.seltavio.squats.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.seltavio.common.FitnessSyncClient;
import com.seltavio.common.SyncCallback;
import com.seltavio.squats.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FitnessSyncService extends JobIntentService {

    public static final int JOB_ID = 1000;

    private FitnessSyncClient syncClient;
    private CountDownLatch syncLatch;

    private void startSync() {
        Log.e("FitnessService", "start");
        syncClient = new FitnessSyncClient(this, new SyncCallback() {
            @Override
            public void onSyncStart() {

            }

            @Override
            public void onSyncSucceeded() {
                Log.e("FitnessSyncService", "Sync succeed");
                showSyncSuccessNotification();
                syncLatch.countDown();
            }

            @Override
            public void onSyncFailed(int errorCode) {
                Log.e("FitnessSyncService", "sync failed");
                showSyncFailureNotification(errorCode);
                syncLatch.countDown();
            }

            // Errors post no notification but still release the latch, so the worker does not wait
            // out the full timeout.
            @Override
            public void onSyncError(int errorCode) {
                syncLatch.countDown();
            }
        });

        syncClient.sync();
    }


    @TargetApi(26)
    private void ensureNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
        // If the channel already exists, it is left as it is rather than created again.
        if (notificationManager.getNotificationChannel("com.seltavio.squats.fitness_sync") != null) {
            return;
        }

        // Low importance shows the notification without sound.
        NotificationChannel channel = new NotificationChannel("com.seltavio.squats.fitness_sync", getString(R.string.sync_with_google_fit), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }

    protected void showSyncSuccessNotification() {
        // Channels exist only from Android O; on older versions the builder ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureNotificationChannel();
        }

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.seltavio.squats.fitness_sync");
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.seltavio.squats.googlefit.sync");
        // Request code 0 with FLAG_UPDATE_CURRENT makes both notifications share one
        // PendingIntent, which sends the sync action as a broadcast restricted to this package.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.icon_workoutnow);
        builder.setAutoCancel(true);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.google_fit_sync_success));
        builder.setContentIntent(pendingIntent);

        // Id 2 matches the failure notification, so whichever result came last is the one shown.
        mNotifyMgr.notify(2, builder.build());
    }

    protected void showSyncFailureNotification(int errorCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureNotificationChannel();
        }

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.seltavio.squats.fitness_sync");
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.seltavio.squats.googlefit.sync");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.icon_workoutnow);
        builder.setAutoCancel(true);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.google_fit_sync_fail));
        builder.setContentIntent(pendingIntent);

        mNotifyMgr.notify(2, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The latch must exist before startSync runs, because the callbacks count it down; a
        // callback arriving earlier would find null or the previous item's latch.
        syncLatch = new CountDownLatch(1);
        startSync();
        try {
            // A timeout returns false, which is ignored, so the work item ends after three minutes
            // even if the sync has not reported back.
            syncLatch.await(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);

        }
    }

}
