/*
 * The constructor builds one Dropbox v2 client that identifies itself by the app's package name
 * and the default locale and sends requests through OkHttp. The two accessors return that client's
 * files and users routes.
 */
package com.seltavio.dropbox;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.DbxFiles;
import com.dropbox.core.v2.DbxUsers;

import java.util.Locale;

/**
 * The Dropbox API client for one access token.
 */
public class DropboxClient {

    private final DbxClientV2 client;

    public DropboxClient(Context context, String accessToken) {
        DbxRequestConfig config = new DbxRequestConfig(context.getPackageName(), Locale.getDefault().toString(),
                OkHttpRequestor.Instance);
        client = new DbxClientV2(config, accessToken);
    }

    public DbxFiles DbxFiles() {
        return client.files;
    }

    public DbxUsers DbxUsers() {
        return client.users;
    }
}
