/*
 * Stand-in for Google Fit's sessions API (an outside service, not rebuilt). It keeps each session
 * a connected client sends and logs it under the tag "Fitness"; a session that ends before it
 * starts is refused with DEVELOPER_ERROR.
 */
package com.google.android.gms.fitness;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionsApi {

    private final List<Session> sessions = new ArrayList<>();

    public synchronized PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        Session session = request.getSession();
        long start = session.getStartTime(TimeUnit.MILLISECONDS);
        long end = session.getEndTime(TimeUnit.MILLISECONDS);
        if (!client.isConnected() || end < start) {
            return new PendingResult<>(new Status(Status.DEVELOPER_ERROR));
        }
        sessions.add(session);
        Log.i("Fitness", client.getAccountName() + " session " + start + "-" + end + " " + session.getDescription());
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
