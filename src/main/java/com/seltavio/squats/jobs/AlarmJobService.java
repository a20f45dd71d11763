/*
 * Runs as a scheduled job whose only work is asking the shared SyncManager to set up an alarm.
 */
package com.seltavio.squats.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.seltavio.squats.manager.SyncManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AlarmJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        SyncManager.getInstance().setupAlarm(this);
        // False tells the system the work already finished, so the job ends here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
