/*
 * Hands out one shared GoogleFitManager whose listener acts on the connection result and then
 * clears the cache. With connectOnly set, the listener saves the Google Fit sync preference and
 * sends a local broadcast with action com.seltavio.fitness and a boolean "result" extra. Without
 * it, a successful connection queues FitnessSyncService work. The manager sits in a static field
 * shared by all callers; the singleton instance holds no state of its own.
 */
package com.seltavio.squats.interactor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.seltavio.common.GoogleFitListener;
import com.seltavio.common.GoogleFitManager;
import com.seltavio.squats.services.FitnessSyncService;
import com.seltavio.squats.utils.Perfers;

public class FitnessManager {

    /**
     * Static cache of the manager. The listener's connectOnly flag and context come from whichever
     * call created it.
     */
    private static GoogleFitManager mGoogleFitManager;

    private FitnessManager() {
    }

    public static synchronized FitnessManager getInstance() {
        return SingletoneContainer.instance;
    }

    public static void destroy() {
        if (null != mGoogleFitManager) {
            mGoogleFitManager = null;
        }
    }

    /**
     * Returns the cached manager when one exists, even if this call passes a different activity or
     * connectOnly value than the call that built it.
     */
    public GoogleFitManager getGoogleFitManager(Activity mContext, final boolean connectOnly) {
        if (null == mGoogleFitManager) {
            mGoogleFitManager = new GoogleFitManager(mContext, new GoogleFitListener() {
                @Override
                public void connectSuccess() {
                    if (connectOnly) {
                        Perfers.setSyncWithGoogleFit(mContext, true);
                        Intent intent = new Intent("com.seltavio.fitness");
                        intent.putExtra("result", true);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(mContext, FitnessSyncService.class);
                        FitnessSyncService.enqueueWork(mContext, FitnessSyncService.class, FitnessSyncService.JOB_ID, intent);
                    }
                    // Clearing the cache after each result makes the next call build a fresh
                    // manager with its own flag and context.
                    FitnessManager.destroy();
                }

                @Override
                public void connectFailed(int i) {
                    // A failed connection with connectOnly unset only clears the cache. No
                    // broadcast is sent and no preference changes.
                    if (connectOnly) {
                        Intent intent = new Intent("com.seltavio.fitness");
                        intent.putExtra("result", false);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        Perfers.setSyncWithGoogleFit(mContext, false);
                    }
                    FitnessManager.destroy();
                }

                @Override
                public void syncSuccess() {

                }

                @Override
                public void syncFailed(int i) {

                }
            });
        }
        return mGoogleFitManager;
    }

    /**
     * Holder class: the instance is created when getInstance first reads the field.
     */
    private static class SingletoneContainer {
        private static FitnessManager instance = new FitnessManager();
    }

}
