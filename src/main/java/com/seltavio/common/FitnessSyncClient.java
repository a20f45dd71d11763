/*
 * sync calls onSyncStart first, then ends with onSyncError, onSyncFailed or onSyncSucceeded, each
 * on its own return path. It connects with the stored account name and reads the workouts from the
 * stored sync time. It inserts them one at a time and saves the advanced sync time after each
 * accepted insert, so a later sync resumes at the first workout that was not accepted.
 */
package com.seltavio.common;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.seltavio.squats.MyDataBaseAdapter;
import com.seltavio.squats.entity.Workout;
import com.seltavio.squats.utils.Perfers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sends the workouts logged since the last sync to Google Fit, one session each. It blocks, so it
 * runs on a worker thread.
 */
public class FitnessSyncClient {

    private final Context context;
    private final SyncCallback callback;

    public FitnessSyncClient(Context context, SyncCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void sync() {
        callback.onSyncStart();
        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addApi(Fitness.SESSIONS_API)
                .setAccountName(Perfers.getGoogleAccountName(context))
                .build();
        // Waits up to one minute. A timeout or refusal gives an unsuccessful result, whose error
        // code goes to onSyncError.
        ConnectionResult connection = client.blockingConnect(1, TimeUnit.MINUTES);
        if (!connection.isSuccess()) {
            callback.onSyncError(connection.getErrorCode());
            return;
        }
        long syncTime = Perfers.getGoogleFitSyncTime(context);
        List<Workout> workouts = MyDataBaseAdapter.getInstance().getAllWorkout(context, syncTime);
        // A null list is treated like an empty one, and the sync reports success.
        if (workouts != null) {
            for (Workout workout : workouts) {
                Session session = new Session.Builder()
                        .setName("Squats")
                        .setDescription(workout.getCount() + " squats")
                        .setStartTime(workout.getStartTime(), TimeUnit.MILLISECONDS)
                        .setEndTime(workout.getEndTime(), TimeUnit.MILLISECONDS)
                        .build();
                // Waits up to one minute for the insert. A timeout comes back as an unsuccessful
                // status.
                Status status = Fitness.SessionsApi.insertSession(client,
                        new SessionInsertRequest.Builder().setSession(session).build()).await(1, TimeUnit.MINUTES);
                // Workouts inserted before this one have already moved the saved sync time past
                // them, so the next sync does not send them again.
                if (!status.isSuccess()) {
                    client.disconnect();
                    callback.onSyncFailed(status.getStatusCode());
                    return;
                }
                // Workouts are read from the sync time on, so the next sync starts after this one.
                syncTime = Math.max(syncTime, workout.getStartTime() + 1);
                // Saved after each insert. For example, starting at 1000 with workouts starting at
                // 5000 then 3000, the time becomes 5001 and stays 5001, because max never moves it
                // back.
                Perfers.setGoogleFitSyncTime(context, syncTime);
            }
        }
        client.disconnect();
        callback.onSyncSucceeded();
    }
}
