/*
 * Callbacks for DropboxManager results; request is the code given to startLink, and failures carry
 * a SyncException.
 */
package com.seltavio.dropbox;

public interface DropboxSyncListener {
    void onLinkSuccess(int request);
    void onLinkFailed(int request, SyncException e);

    void onBackupFininshed();
    void onRestoreFinished();

    void onBackupFailed(SyncException e);
    void onRestoreFailed(SyncException e);
}
