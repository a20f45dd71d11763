/*
 * Sends screen views, events and exceptions to Google Analytics through one shared instance.
 * setGaId must be given a non-empty id before any hit can go out, and the first send then builds
 * and caches a Tracker. Each send method returns early when isEnable is false, builds its hit, and
 * prints any Exception or Error instead of passing it to the caller.
 */
package com.dalrarix.lib.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAUtils {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static GAUtils util = null;

    /**
     * Built once by getTracker; a later setGaId call does not replace it.
     */
    private Tracker tracker;
    private String gaId;

    private GAUtils() {

    }

    public static GAUtils getInstance() {
        if (util == null)
            util = new GAUtils();

        return util;
    }

    public void setGaId(String gaId) {
        this.gaId = gaId;
    }

    private Tracker getTracker(Context context) {

        if (TextUtils.isEmpty(gaId)){
            return null;
        }

        // Only the first call with a usable id creates the tracker, and later calls reuse it
        // whatever gaId holds by then.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
            tracker = analytics.newTracker(gaId);
        }
        return tracker;
    }

    private boolean isEnable() {
        // True on API level 5 and above, so older devices skip all tracking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            return true;
        }
        return false;
    }

    /**
     * Tracking screen view
     *
     * @param screenName screen name to be displayed on GA dashboard
     */
    public void sendView(Context context, String screenName) {

        GAUtils util = GAUtils.getInstance();
        if (util == null || util.isEnable() == false) {
            return;
        }

        try {

            // With no GA id this is null, and the next call throws a NullPointerException that the
            // catch prints, so nothing is sent.
            Tracker tracker = util.getTracker(context);

            // Set screen name.
            tracker.setScreenName(screenName);

            // Send a screen view.
            tracker.send(new HitBuilders.AppViewBuilder().build());

        } catch (Exception ex) {
            // Errors are caught as well as exceptions, so analytics failures stay inside this
            // method.
            ex.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }

    }

    /**
     * Tracking event
     *
     * @param category event category
     * @param action   action of the event
     * @param label    label
     * @param s        event value, currently not sent
     */
    public void sendEvent(Context context, String category, String action, String label, Long s) {

        GAUtils util = GAUtils.getInstance();
        if (util == null || util.isEnable() == false) {
            return;
        }

        try {
            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory(category);
            hitBuilder.setAction(action);
            hitBuilder.setLabel(label);

            util.getTracker(context).send(hitBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }

    }

    /**
     * Tracking event, same as {@link #sendEvent}
     *
     * @param category event category
     * @param action   action of the event
     * @param label    label
     */
    public void sendEvent100(Context context, String category, String action, String label, Long s) {

        GAUtils.getInstance().sendEvent(context, category, action, label, s);

    }

    //send exception
    public void sendException(Context context, String tag, Throwable ex, boolean fatalError) {

        GAUtils util = GAUtils.getInstance();
        if (util == null || util.isEnable() == false) {
            return;
        }

        try {

            HitBuilders.ExceptionBuilder exBuilder = new HitBuilders.ExceptionBuilder();
            // Example: tag "Net" and message "timeout" give "Net:timeout"; a null message gives
            // "Net:null", and a null ex throws and is caught below.
            exBuilder.setDescription(tag + ":" + ex.getMessage());
            exBuilder.setFatal(fatalError);

            util.getTracker(context).send(exBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }

    }

}
