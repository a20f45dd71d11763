/*
 * The constructor builds the client and starts connecting at once, with this object registered for
 * both success and failure. The outcome reaches the listener as connectSuccess or connectFailed
 * with the error code. This class never calls the listener's sync methods.
 */
package com.seltavio.common;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.seltavio.squats.utils.Perfers;

/**
 * Connects to Google Fit for the Google account the app keeps, as soon as it is created, and
 * reports the result to its listener.
 */
public class GoogleFitManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final GoogleFitListener listener;

    public GoogleFitManager(Activity activity, GoogleFitListener listener) {
        this.listener = listener;
        new GoogleApiClient.Builder(activity)
                .addApi(Fitness.SESSIONS_API)
                .setAccountName(Perfers.getGoogleAccountName(activity))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
                .connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        listener.connectSuccess();
    }

    /**
     * A suspended connection is not reported to the listener.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        listener.connectFailed(result.getErrorCode());
    }
}
