/*
 * Runs on the IntentService worker thread: onHandleIntent reads the whole reply from the stored
 * server URL, parses it as one JSON object, and passes the self-ad and image-ad arrays to
 * saveImages. saveImages downloads each named image and rewrites that entry in place. Only after
 * that are the parts turned into strings by part and written in one saveData call, with the next
 * update set a day ahead.
 */
package com.cc.promote.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cc.promote.data.ServerData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the promotion data from the stored server URL, saves the images it names into the
 * image folder (the data then names the local files), and stores each part in ServerData. A failed
 * fetch keeps what was stored and leaves the next update time as it was.
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, so after a success the next update is due one day
     * later.
     */
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000L;

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The body is read into memory and decoded as UTF-8. A non-200 reply or a body that is
            // not a JSON object throws before anything is saved.
            JSONObject data = new JSONObject(new String(fetch(ServerData.getServerUrl(this)), "UTF-8"));
            File folder = new File(ServerData.getImageSavePath(this));
            // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
            // in saveImages throws IOException and the whole update is dropped.
            folder.mkdirs();
            JSONArray selfAds = data.optJSONArray("noad_tip");
            JSONArray imageAds = data.optJSONArray("imgad_code");
            // This must run before saveData, because the arrays' toString is what gets stored and
            // saveImages swaps each image URL for its local path. Self ads carry two image keys,
            // image ads carry one.
            saveImages(selfAds, folder, "app_icon", "app_cover");
            saveImages(imageAds, folder, "imgurl");
            ServerData.saveData(this, part(selfAds), part(data.optJSONArray("textad_code")), part(imageAds),
                    part(data.optJSONObject("interstitialad_config")), part(data.optJSONObject("extends_data")),
                    System.currentTimeMillis() + UPDATE_INTERVAL);
            Log.d(TAG, "promotion data updated");
        } catch (IOException | JSONException e) {
            Log.e(TAG, "promotion data not updated: " + e);
        }
    }

    /**
     * A part that is missing, or is not of the expected array or object type (opt returns null),
     * is stored as "", the same as never fetched.
     */
    private static String part(Object json) {
        return json == null ? "" : json.toString();
    }

    /**
     * Downloads the image each entry names under the given keys and names the local file instead.
     */
    private static void saveImages(JSONArray entries, File folder, String... keys) throws IOException, JSONException {
        // A null array loops zero times. An entry that is not an object makes getJSONObject throw,
        // which drops the whole update.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            for (String key : keys) {
                String url = entry.optString(key, "");
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // Two URLs that end in the same last segment write to the same file.
                File file = new File(folder, fileName(url));
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(fetch(url));
                } finally {
                    out.close();
                }
                // This is set only after the file has been written. A failed image download throws
                // before this point, so nothing from this fetch is stored.
                entry.put(key, file.getAbsolutePath());
            }
        }
    }

    private static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException naming the URL and code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the body in 8 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
