/*
 * Links an Android app to a Dropbox account and copies a local file to and from the account root,
 * reporting each outcome to a DropboxSyncListener. Link state lives in DropboxPreference.
 * startLink records the request code and either launches the OAuth flow or, when a token is
 * already stored, fetches the account at once. checkLinkedIn picks up the token when the flow
 * returns. Network work runs on new threads that post result messages to DropboxHandler, which
 * calls the listener and then clears the stored link type.
 */
package com.seltavio.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxFiles;
import com.dropbox.core.v2.DbxUsers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DropboxManager {

    private final static String TAG = "DropboxManager";

    /**
     * Created during construction, and the no-argument Handler constructor binds to the current
     * thread's Looper. The manager must therefore be built on a thread that has one, usually the
     * main thread, and listener calls made through this handler run there.
     */
    private final DropboxHandler handler = new DropboxHandler(this);

    private Context context;
    private String appKey;
    /**
     * Request code from startLink, kept here and in preferences; 0 means no pending request.
     */
    private int linkType;
    /**
     * Built only when a token is stored: here at construction, after linking, or after migration.
     * The network methods call it directly, so they need a linked account first.
     */
    private DropboxClient dropboxClient;
    private DropboxSyncListener syncListener;

    private File fileToSync;

    /**
     * Request codes passed to startLink and handed back to the listener as its request argument; 0
     * is kept for "no request".
     */
    public final static int REQUEST_LINK_TO_DBX_PUSH = 10;
    public final static int REQUEST_LINK_TO_DBX_PULL = 11;
    public final static int REQUEST_LINK_ONLY = 12;

    public DropboxManager(Context context, String appKey, DropboxSyncListener listener){
        this(context, appKey);
        syncListener = listener;
    }

    public DropboxManager(Context context, String appKey){
        this.context = context;
        this.appKey = appKey;

        Log.d(TAG, "init dropbox sync manager");

        // With a token already stored, the client is ready at once, so backup and restore can run
        // without calling startLink.
        if(hasLinkedIn()) initDropboxClient();
    }

    private void initDropboxClient(){
        Log.d(TAG, "init dropbox whith access token");
        dropboxClient = new DropboxClient(context, DropboxPreference.getInstance().getAccessToken(context));
    }

    public void setSyncListener(DropboxSyncListener listener){
        syncListener = listener;
    }

    public void startLink(int linkType){
        this.linkType = linkType;
        // Persisted because the OAuth flow leaves the app for another activity and the manager may
        // be recreated before checkLinkedIn runs; getLinkType reads it back.
        DropboxPreference.getInstance().setLinkType(context, linkType);
        Log.d(TAG, "Start dropbox oauth");
        String accessToken = DropboxPreference.getInstance().getAccessToken(context);
        if(TextUtils.isEmpty(accessToken)){
            Auth.startOAuth2Authentication(context, appKey);
        }else{
            // With a stored token, OAuth is skipped and the account fetch alone reports
            // LINK_SUCCESS or LINK_FAILED with this request code.
            getCurrentAccount();
        }
    }

    /**
     * Get link type
     * @return the stored link request code, or 0 if none is set
     */
    public int getLinkType(){
        // A fresh instance starts at 0, so the persisted value is used; for example, after
        // startLink(REQUEST_LINK_TO_DBX_PULL) and recreation, this returns 11.
        if(linkType == 0){
            linkType = DropboxPreference.getInstance().getLinkType(context);
        }
        return linkType;
    }

    /**
     * Reset link type.
     */
    public void resetLinkType(){
        // Clears only the persisted value; the in-memory field keeps its code, so getLinkType on
        // this instance still returns it.
        DropboxPreference.getInstance().setLinkType(context, 0);
    }

    public void unlink(){
        Log.d(TAG, "Unlink dropbox account");
        // Stores an empty string instead of removing the key; hasAccessToken treats "" like a
        // missing token, so the next startLink goes through OAuth again.
        DropboxPreference.getInstance().setAccessToken(context, "");
        DropboxPreference.getInstance().setCurrentAccount(context, "");
        DropboxPreference.getInstance().setLinkType(context, 0);
    }

    public boolean hasLinkedIn(){
        return hasAccessToken();
    }

    public boolean hasAccessToken(){
        String accessToken = DropboxPreference.getInstance().getAccessToken(context);
        return !TextUtils.isEmpty(accessToken);
    }

    public String dropboxDisplayName(){
        return DropboxPreference.getInstance().getCurrentAccount(context);
    }

    /**
     * Meant to run after the OAuth activity returns, and does nothing while a token is stored.
     * Auth.getOAuth2Token yields null when the flow produced no token, which becomes code 10001
     * when a listener is set.
     */
    public void checkLinkedIn() {
        if(!hasAccessToken()){
            Log.d(TAG, "Check dropbox auth result");
            String accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                Log.d(TAG, "Get access token");
                DropboxPreference.getInstance().setAccessToken(context, accessToken);

                linkSuccess();
            }else if(syncListener != null){
                Log.d(TAG, "dropbox auth failed");
                // Called directly on the caller's thread, not through the handler, so the
                // persisted link type is not reset on this path.
                syncListener.onLinkFailed(getLinkType(), new SyncException("Get access token failed.", 10001));
            }
        }
    }

    private void linkSuccess(){
        initDropboxClient();
        getCurrentAccount();
    }

    private void getCurrentAccount(){
        // The display name is stored before LINK_SUCCESS is posted, so dropboxDisplayName already
        // returns it when the listener runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Get dropbox current user...");

                    DbxUsers.FullAccount account = dropboxClient.DbxUsers().getCurrentAccount();
                    DropboxPreference.getInstance().setCurrentAccount(context, account.name.displayName);

                    Log.d(TAG, "link type:" + linkType);

                    handler.sendEmptyMessage(DropboxHandler.LINK_SUCCESS);
                    Log.d(TAG, "Get dropbox current user success:" + account.name.displayName);
                } catch (DbxException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = DropboxHandler.LINK_FAILED;
                    // Code 10002 marks a failed account fetch.
                    msg.arg1 = 10002;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);

                    String message = e.getMessage();
                    // Only an "invalid_access_token" failure clears the stored token and name, so
                    // hasLinkedIn turns false and the next startLink runs OAuth again; other
                    // failures keep the token.
                    if (message.contains("invalid_access_token")) {
                        DropboxPreference.getInstance().setAccessToken(context, "");
                        DropboxPreference.getInstance().setCurrentAccount(context, "");
                    }
                }
            }
        }).start();
    }

    /**
     * Same steps as getCurrentAccount, but on the caller's thread, which blocks for the network
     * request; results still reach the listener through the handler.
     */
    private void getCurrentAccountSync(){
        try {
            Log.d(TAG, "Get dropbox current user sync...");

            DbxUsers.FullAccount account = dropboxClient.DbxUsers().getCurrentAccount();
            DropboxPreference.getInstance().setCurrentAccount(context, account.name.displayName);

            Log.d(TAG, "link type:" + linkType);

            handler.sendEmptyMessage(DropboxHandler.LINK_SUCCESS);
            Log.d(TAG, "Get dropbox current user sync success:" + account.name.displayName);
        } catch (DbxException e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = DropboxHandler.LINK_FAILED;
            msg.arg1 = 10002;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);

            String message = e.getMessage();
            if (message.contains("invalid_access_token")) {
                DropboxPreference.getInstance().setAccessToken(context, "");
                DropboxPreference.getInstance().setCurrentAccount(context, "");
            }
        }
    }

    /**
     * Uploads on a new thread to "/" + cloudFileName at the account root; for example,
     * cloudFileName "notes.db" writes "/notes.db".
     */
    public void backup(final File file, final String cloudFileName){
        fileToSync = file;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream inputStream = null;
                try {
                    Log.d(TAG, "backup file to  dropbox");
                    inputStream = new FileInputStream(file);
                    // Overwrite mode replaces an existing remote file instead of failing on a name
                    // conflict.
                    dropboxClient.DbxFiles().uploadBuilder("/" + cloudFileName)
                            .mode(DbxFiles.WriteMode.overwrite)
                            .run(inputStream);

                    handler.sendEmptyMessage(DropboxHandler.UPLOAD_SUCCESS);
                    Log.d(TAG, "backup file to  dropbox success.");
                } catch (DbxException | IOException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = DropboxHandler.UPLOAD_FAILED;
                    msg.obj = e.getMessage();
                    msg.arg1 =  10011;
                    handler.sendMessage(msg);
                    Log.d(TAG, "backup file to  dropbox failed");

                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Downloads "/" + cloudFileName into file on a new thread; the local file is opened only after
     * the download succeeds.
     */
    public void restore(final File file, final String cloudFileName){
        fileToSync = file;
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream outputStream = null;
                try {
                    // The cast throws ClassCastException when the path names a folder, and the
                    // broad catch below reports that as DOWNLOAD_FAILED.
                    DbxFiles.FileMetadata metadata = (DbxFiles.FileMetadata) dropboxClient.DbxFiles()
                            .getMetadata("/" + cloudFileName);
                    if(metadata == null){
                        Message msg = Message.obtain();
                        msg.what = DropboxHandler.DOWNLOAD_FAILED;
                        msg.obj = "File not exist on dropbox";
                        // Code 10021 separates "no metadata" from the general 10011 failure.
                        msg.arg1 =  10021;
                        handler.sendMessage(msg);
                        return;
                    }

                    // Pinned to the revision just read from the metadata. The local file is
                    // written only once the whole download has arrived.
                    ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
                    // The whole file is held in memory first, so memory use grows with the file's
                    // size.
                    dropboxClient.DbxFiles().downloadBuilder("/" + cloudFileName)
                            .rev(metadata.rev)
                            .run(downloaded);
                    outputStream = new FileOutputStream(file);
                    downloaded.writeTo(outputStream);
                    handler.sendEmptyMessage(DropboxHandler.DOWNLOAD_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = DropboxHandler.DOWNLOAD_FAILED;
                    msg.obj = e.getMessage();
                    msg.arg1 =  10011;
                    handler.sendMessage(msg);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Static, and holds the manager only weakly, so queued messages do not keep it alive; once it
     * is collected, pending results are dropped without reaching the listener.
     */
    private static class DropboxHandler extends Handler {

        /**
         * Values of msg.what; failure messages also carry the numeric code in arg1 and the error
         * text in obj.
         */
        public static final int LINK_SUCCESS = 0;
        public static final int LINK_FAILED = 1;
        public static final int UPLOAD_SUCCESS = 2;
        public static final int UPLOAD_FAILED = 3;
        public static final int DOWNLOAD_SUCCESS = 4;
        public static final int DOWNLOAD_FAILED = 5;

        private WeakReference<DropboxManager> managerWeakReference;

        public DropboxHandler(DropboxManager manager){
            managerWeakReference = new WeakReference<DropboxManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            DropboxManager manager = managerWeakReference.get();
            if(manager != null){
                switch (msg.what){
                    case LINK_SUCCESS:
                        if(manager.syncListener != null){
                            manager.syncListener.onLinkSuccess(manager.getLinkType());
                        }
                        break;
                    case LINK_FAILED:
                        // obj is null when the exception had no message, and the listener then
                        // gets an empty message text.
                        String error_msg = "";
                        if(msg.obj != null){
                            error_msg = (String)msg.obj;
                            Log.d(TAG, "Dropbox Link failed:" + msg.obj);
                        }
                        if(manager.syncListener != null){
                            manager.syncListener.onLinkFailed(manager.getLinkType(), new SyncException(error_msg, msg.arg1));
                        }
                        break;
                    case UPLOAD_SUCCESS:
                        if(manager.syncListener != null){
                            manager.syncListener.onBackupFininshed();
                        }
                        break;
                    case UPLOAD_FAILED:
                        error_msg = "";
                        if(msg.obj != null){
                            error_msg = (String)msg.obj;
                            Log.d(TAG, "Dropbox Upload failed:" + msg.obj);
                        }
                        if(manager.syncListener != null){
                            manager.syncListener.onBackupFailed(new SyncException(error_msg, msg.arg1));
                        }
                        break;
                    case DOWNLOAD_SUCCESS:
                        if(manager.syncListener != null){
                            manager.syncListener.onRestoreFinished();
                        }
                        break;
                    case DOWNLOAD_FAILED:
                        error_msg = "";
                        if(msg.obj != null){
                            error_msg = (String)msg.obj;
                            Log.d(TAG, "Dropbox Download failed:" + msg.obj);
                        }
                        if(manager.syncListener != null){
                            manager.syncListener.onRestoreFailed(new SyncException(error_msg, msg.arg1));
                        }
                        break;
                }
                // Runs after every message with a live manager, including successes and unknown
                // codes, so a persisted link type covers one result only.
                manager.resetLinkType();
            }
        }
    }

    /**
     * Reads the older "dropbox-credentials" store. When "accounts" is absent, the default "" fails
     * to parse, the error is caught, and an empty list is returned. Entries without "userToken"
     * are skipped. For example, "|oa2|abc" gives "abc" and "x|abc|y" gives "abc".
     */
    public List<String> getTokensFromSyncAPI(){
        List<String> tokens = new ArrayList<String>();
        final SharedPreferences credentialPrefs = context.getApplicationContext()
                .getSharedPreferences("dropbox-credentials", Context.MODE_PRIVATE);
        JSONArray array = null;
        try {
            array = new JSONArray(credentialPrefs.getString("accounts", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(array != null){
            for(int i = 0;i< array.length();i++){
                String userToken = null;
                try {
                    userToken = array.getJSONObject(i).getString("userToken");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(userToken != null){
                    Log.d(TAG, "find token from sync api");
                    // "|oa2|"-prefixed entries carry the token after the prefix,
                    // others keep it in the second '|'-separated field
                    if(userToken.startsWith("|oa2|")){
                        String token = userToken.substring(5);
                        tokens.add(token);
                    } else {
                        String token = userToken.split("\\|")[1];
                        tokens.add(token);
                    }
                }
            }
        }
        return tokens;
    }

    /**
     * Uses only the first token found and fetches the account on the caller's thread, which blocks
     * for the network request; with no tokens, nothing changes and the listener is not called.
     */
    public void migrateTokenFromSyncAPI(){
        Log.d(TAG, "Migrate token from sync api");
        List<String> tokens = getTokensFromSyncAPI();
        if(tokens.size() != 0) {
            String token = tokens.get(0);
            DropboxPreference.getInstance().setAccessToken(context, token);
            initDropboxClient();
            getCurrentAccountSync();
        }
    }


}
