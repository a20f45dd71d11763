/*
 * Stand-in for Google Play services' API client (Google sign-in and Fit are outside services, not
 * rebuilt). It connects when an account name is given and refuses with SIGN_IN_REQUIRED when none
 * is. connect() reports on the main thread; blockingConnect() answers at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final String accountName;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        accountName = builder.accountName;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The timeout is ignored: the answer comes at once and depends only on whether an account name
     * was set, where Play services would try to reach the service.
     */
    public ConnectionResult blockingConnect(long time, TimeUnit unit) {
        connected = !TextUtils.isEmpty(accountName);
        return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED);
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectionResult result = blockingConnect(0, TimeUnit.MILLISECONDS);
                if (result.isSuccess()) {
                    if (callbacks != null) {
                        callbacks.onConnected(null);
                    }
                } else if (failedListener != null) {
                    failedListener.onConnectionFailed(result);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private String accountName;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        /**
         * The API is dropped, and build() does not require one, unlike Play services, whose
         * build() throws when none was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
