/*
 * Runs FitnessSyncService's work directly on workouts written through MyDataBaseAdapter. It checks
 * the sessions sent, the sync time stored in Perfers and the notification posted, then the alarm
 * job and receiver that schedule the work. Sent sessions are read back from log lines under the
 * "Fitness" tag, one per workout. Whether a connection is made depends on the account name in
 * Perfers; without one the work must end with no notification.
 */
package com.seltavio.squats.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.seltavio.squats.MyDataBaseAdapter;
import com.seltavio.squats.R;
import com.seltavio.squats.Statics;
import com.seltavio.squats.entity.Workout;
import com.seltavio.squats.jobs.AlarmJobService;
import com.seltavio.squats.receivers.FitnessSyncReceiver;
import com.seltavio.squats.utils.Perfers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FitnessSyncServiceTest {

    private Context context;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Statics.reset();
        context = RuntimeEnvironment.getApplication();
        notifications = context.getSystemService(NotificationManager.class);
    }

    private void log(long start, long end, int count) {
        Workout workout = new Workout();
        workout.setStartTime(start);
        workout.setEndTime(end);
        workout.setCount(count);
        MyDataBaseAdapter.getInstance().insertWorkout(context, workout);
    }

    private void runWork() {
        // Calls onHandleWork on the test thread, bypassing the queue, so its effects are complete
        // when it returns.
        Robolectric.buildService(FitnessSyncService.class).create().get().onHandleWork(new Intent());
    }

    /**
     * Reads notification id 2 and checks it was posted on the fitness sync channel.
     */
    private String notificationText() {
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals("com.seltavio.squats.fitness_sync", notification.getChannelId());
        return shadowOf(notification).getContentText().toString();
    }

    @Test
    public void syncSendsNewWorkoutsAndNotifies() {
        Perfers.setGoogleAccountName(context, "user@example.com");
        log(1700000000000L, 1700000060000L, 30);
        // Two one-minute workouts, 60000 ms each, starting 100000 ms apart.
        log(1700000100000L, 1700000160000L, 40);
        runWork();
        assertEquals(2, ShadowLog.getLogsForTag("Fitness").size());
        assertEquals("user@example.com session 1700000100000-1700000160000 40 squats",
                ShadowLog.getLogsForTag("Fitness").get(1).msg);
        // The stored sync time is the last sent start plus 1 ms, 1700000100000 + 1, so a later run
        // sends only workouts starting after it.
        assertEquals(1700000100001L, Perfers.getGoogleFitSyncTime(context));
        assertEquals(context.getString(R.string.google_fit_sync_success), notificationText());
        // One channel after the first run and still one after the second, so posting again does
        // not add a channel.
        assertEquals(1, notifications.getNotificationChannels().size());

        log(1700000200000L, 1700000260000L, 50);
        runWork();
        // Only the new workout is sent, taking the log count from 2 to 3.
        assertEquals(3, ShadowLog.getLogsForTag("Fitness").size());
        assertEquals(1, notifications.getNotificationChannels().size());
    }

    @Test
    public void aRefusedInsertNotifiesTheFailure() {
        Perfers.setGoogleAccountName(context, "user@example.com");
        // End comes before start, so the insert is refused; the fail notification is posted and
        // the sync time stays 0.
        log(1700000060000L, 1700000000000L, 30);
        runWork();
        assertEquals(context.getString(R.string.google_fit_sync_fail), notificationText());
        assertEquals(0, Perfers.getGoogleFitSyncTime(context));
    }

    @Test
    public void noConnectionEndsWithoutNotification() {
        log(1700000000000L, 1700000060000L, 30);
        long started = System.nanoTime();
        runWork();
        // 60 seconds in nanoseconds; without an account the work must give up well before that.
        assertTrue(System.nanoTime() - started < 60_000_000_000L);
        assertNull(shadowOf(notifications).getNotification(2));
        assertTrue(ShadowLog.getLogsForTag("Fitness").isEmpty());
    }

    @Test
    public void alarmJobArmsTheSyncWhileSyncIsOn() {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        AlarmJobService job = Robolectric.buildService(AlarmJobService.class).create().get();
        job.onStartJob(null);
        // With sync off, running the job arms no alarm.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        Perfers.setSyncWithGoogleFit(context, true);
        job.onStartJob(null);
        // Unwraps the armed alarm's PendingIntent to the broadcast it will send.
        Intent broadcast = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.seltavio.squats.googlefit.sync", broadcast.getAction());
        // The job also schedules itself again as a pending job.
        assertEquals(AlarmJobService.class.getName(),
                context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());

        new FitnessSyncReceiver().onReceive(context, broadcast);
        // Delivering that broadcast must queue FitnessSyncService under its JOB_ID.
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(FitnessSyncService.JOB_ID));

        Perfers.setSyncWithGoogleFit(context, false);
        job.onStartJob(null);
        // With sync off again, running the job removes the alarm.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
