/*
 * Holds interstitial limits parsed from server data and tracks, in shared preferences, when an
 * interstitial was last shown and how many were shown today. The three limits are cached in the
 * singleton, with -1 meaning not yet read, and each getter calls updateAdConfig lazily. The daily
 * count is stored as a small JSON object keyed by the local date string, so the first write on a
 * new day starts the count again.
 */
package com.cc.promote.interstitialads;

import android.content.Context;

import com.cc.promote.data.ServerData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class InterstitialAdConfig {
    private static InterstitialAdConfig instance = null;
    /**
     * The -1 value for these three fields means not loaded. Parsed or default values are never
     * negative unless the server JSON supplies one.
     */
    private int ad_type = -1;
    private int ad_count = -1;
    private int ad_update_interval = -1;

    public synchronized static InterstitialAdConfig getInstance() {
        if (instance == null) {
            instance = new InterstitialAdConfig();
        }
        return instance;
    }

    public int getAdType(Context context) {
        if (ad_type == -1) {
            updateAdConfig(context);
        }
        return ad_type;
    }

    public int getAdCount(Context context) {
        if (ad_count == -1) {
            updateAdConfig(context);
        }
        return ad_count;
    }
    
    public int getAdUpdateInterval(final Context context) {
        if(ad_update_interval == -1) {
            updateAdConfig(context);
        }
        return ad_update_interval;
    }

    /**
     * If there is no data, the defaults apply: type 0, unlimited count (Integer.MAX_VALUE) and a
     * 0-minute interval. Keys missing from the JSON fall back to the same defaults. If parsing
     * throws, the fields keep their previous values, which can still be -1, so the next getter
     * call tries again.
     */
    public void updateAdConfig(final Context context) {
        String json_data = ServerData.getInterstitialAdConfig(context);
        if (json_data != null && !json_data.equals("")) {
            try {
                JSONObject json = new JSONObject(json_data);
                ad_type = json.optInt("interstitialad_type", 0);
                ad_count = json.optInt("interstitialad_count", Integer.MAX_VALUE);
                ad_update_interval = json.optInt("interstitialad_update_interval", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ad_type = 0;
            ad_count = Integer.MAX_VALUE;
            ad_update_interval = 0;
        }
    }

    public long getLastInterstitialAdShowTime(final Context context) {
        return ServerData.getSharedPreferences(context).getLong("last_interstitial_ad_show_time", 0L);
    }
    
    public void setLastInterstitialAdShowTime(final Context context) {
        // The time is stored in epoch milliseconds, which InterstitialAdsManager.hasNext compares
        // against the current time.
        ServerData.getSharedPreferences(context).edit().putLong("last_interstitial_ad_show_time", System.currentTimeMillis()).commit();
    }
    
    /**
     * Increments today's count or starts a new one. For example, a stored {"time": today's string,
     * "count": 2} becomes count 3. A stored entry with an earlier day's string, or no entry at
     * all, becomes count 1 with today's string.
     */
    public void setInterstitialAdShowCount(final Context context) {
        JSONObject json_new = new JSONObject();
        String data = ServerData.getSharedPreferences(context).getString("interstitialad_show_count", "");
        try {
            if (!data.equals("")) {
                JSONObject json = new JSONObject(data);
                if (json.getString("time").equals(getTimeDate(getTodayZeroTime()))) {
                    json_new.put("time", json.getString("time"));
                    json_new.put("count", json.getInt("count") + 1);
                } else {
                    json_new.put("time", getTimeDate(getTodayZeroTime()));
                    json_new.put("count", 1);
                }
            } else {
                json_new.put("time", getTimeDate(getTodayZeroTime()));
                json_new.put("count", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerData.getSharedPreferences(context).edit().putString("interstitialad_show_count", json_new.toString()).commit();
    }

    /**
     * Returns 0 when nothing is stored, when the stored day is not today, or when the stored JSON
     * cannot be read.
     */
    public int getInterstitialAdShowCount(final Context context) {
        String data = ServerData.getSharedPreferences(context).getString("interstitialad_show_count", "");
        if (!data.equals("")) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.getString("time").equals(getTimeDate(getTodayZeroTime()))) {
                    return json.getInt("count");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the epoch milliseconds of local midnight at the start of today. The milliseconds
     * field is zeroed separately because the six-argument set leaves it unchanged.
     */
    private long getTodayZeroTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    private String getTimeDate(long time) {
        final String dataFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf;
        // A fixed locale keeps the stored and compared date strings in the same form whatever the
        // device locale is.
        sdf = new SimpleDateFormat(dataFormat, Locale.ENGLISH);
        Date date = new Date();
        date.setTime(time);
        return sdf.format(date); 
    }
}
