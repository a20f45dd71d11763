package com.seltavio.common;

/**
 * Results of a GoogleFitManager's connection, and of a sync it runs.
 */
public interface GoogleFitListener {
    void connectSuccess();

    void connectFailed(int errorCode);

    void syncSuccess();

    void syncFailed(int errorCode);
}
