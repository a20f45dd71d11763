/*
 * Checks FitnessManager's two connect modes through its singleton. Connect-only stores the outcome
 * in Perfers and broadcasts it locally, while connect-and-sync queues FitnessSyncService as a job
 * and broadcasts nothing. setUp clears statics and the singleton, then registers a local receiver
 * that appends each "result" extra to results, so a test compares the whole sequence.
 */
package com.seltavio.squats.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.seltavio.squats.Statics;
import com.seltavio.squats.services.FitnessSyncService;
import com.seltavio.squats.utils.Perfers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FitnessManagerTest {

    private Activity activity;
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        Statics.reset();
        // Drops the manager kept from an earlier test so each test connects anew.
        FitnessManager.destroy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast lacking the extra is recorded as false.
                results.add(intent.getBooleanExtra("result", false));
            }
        }, new IntentFilter("com.seltavio.fitness"));
    }

    @Test
    public void connectOnlyStoresAndBroadcastsTheResult() {
        Perfers.setGoogleAccountName(activity, "user@example.com");
        FitnessManager.getInstance().getGoogleFitManager(activity, true);
        // Local broadcasts reach the receiver through the main looper, so it is idled before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertTrue(Perfers.getSyncWithGoogleFit(activity));
        assertEquals(List.of(true), results);

        // With the account name blanked, the connect must store false and broadcast false.
        Perfers.setGoogleAccountName(activity, "");
        FitnessManager.getInstance().getGoogleFitManager(activity, true);
        ShadowLooper.idleMainLooper();
        assertFalse(Perfers.getSyncWithGoogleFit(activity));
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void connectAndSyncEnqueuesTheSync() {
        Perfers.setGoogleAccountName(activity, "user@example.com");
        FitnessManager.getInstance().getGoogleFitManager(activity, false);
        ShadowLooper.idleMainLooper();
        // Exactly one pending job, for FitnessSyncService, and in this mode no result broadcast.
        List<JobInfo> jobs = activity.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(FitnessSyncService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(results.isEmpty());
    }
}
