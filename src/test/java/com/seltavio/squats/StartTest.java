/*
 * Checks one full app start through its results: the database state MainActivity logs, the
 * promotion data and images kept by ServerData, and an alarm armed for fitness sync. The started
 * activity queues a DownloadService intent, which the test runs by hand, then waits for
 * ServerData's next update time to become set. The server is stopped in a finally block even if
 * the start throws. Printing comes before the assertions, so the summary appears even when a check
 * fails.
 */
package com.seltavio.squats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.cc.promote.data.ServerData;
import com.cc.promote.service.DownloadService;
import com.seltavio.squats.utils.Perfers;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.PromotionServer;

/**
 * The app's start, as the README runs it: launches MainActivity with the promotion server
 * stand-in serving stubs/promotion-data (the promotion host reaches it through the JVM's proxy
 * setting), runs the download service the start set going, and prints what the start did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theAppStarts() throws Exception {
        // Clears static singletons so the start does not depend on which tests ran before.
        Statics.reset();
        PromotionServer server = new PromotionServer(new File("stubs/promotion-data"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Only the http.* properties are set, so plain-HTTP requests to the promotion host go to
        // this port.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        // Sync is turned on before the start so that the start arms the alarm checked at the end.
        Perfers.setSyncWithGoogleFit(app, true);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Robolectric records the started service without running it, so the test builds and
            // starts DownloadService from the recorded intent.
            Intent download = shadowOf(app).getNextStartedService();
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
            // Polls up to 500 times at 20 ms, about ten seconds. A next update time other than 0
            // marks the download as stored.
            for (int i = 0; i < 500 && ServerData.getNextUpdateTime(app) == 0; i++) {
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }

        String database = ShadowLog.getLogsForTag("MainActivity").get(0).msg;
        // listFiles gives null when the folder was never made, printed below as "none".
        File[] images = new File(app.getFilesDir(), "promote").listFiles();
        boolean alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm() != null;
        System.out.println("The app started.");
        System.out.println("  " + database);
        System.out.println("  promotion data: " + new JSONArray(ServerData.getNoAdTip(app)).length() + " self ads, "
                + new JSONArray(ServerData.getTextadCode(app)).length() + " text ads, "
                + new JSONArray(ServerData.getImgadCode(app)).length() + " image ads");
        System.out.println("  interstitial settings: " + ServerData.getInterstitialAdConfig(app));
        System.out.println("  extends data: " + ServerData.getExtendsData(app));
        System.out.println("  images saved: " + (images == null ? "none" : Arrays.toString(images)));
        System.out.println("  Google Fit sync alarm armed: " + alarm);

        assertEquals("database: NORMAL", database);
        assertEquals(2, new JSONArray(ServerData.getNoAdTip(app)).length());
        assertTrue(ServerData.getExtendsData(app).contains("splashAd"));
        assertNotNull(images);
        assertEquals(4, images.length);
        assertTrue(alarm);
    }
}
