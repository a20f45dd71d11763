package com.seltavio.common;

/**
 * Progress of a FitnessSyncClient's sync: a refused insert fails with its status code, a failed
 * connection is an error with its code.
 */
public interface SyncCallback {
    void onSyncStart();

    void onSyncSucceeded();

    void onSyncFailed(int errorCode);

    void onSyncError(int errorCode);
}
