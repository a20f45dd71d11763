/*
 * Robolectric tests for ExitDialog, built from a JSON list that holds one installed app and one
 * eligible app. show checks that an ad exists, shows the dialog, runs the looper and expects the
 * icon to have loaded. A promote opens the store link, tells the listener the package, records a
 * type-0 click and dismisses the dialog. Exit calls onExit and dismisses. With no activity to open
 * the link, the promote still reports the click and dismisses.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.data.ServerData;
import com.cc.promote.service.PromotionFixture;
import com.seltavio.squats.Statics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private String ads;

    private FragmentActivity activity;
    /**
     * The listener's calls, in order, so the tests can compare the exact sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private final ExitDialog.ExitListener listener = new ExitDialog.ExitListener() {
        public void onClick(String id) { calls.add("click " + id); }
        public void onExit() { calls.add("exit"); }
    };

    private String ad(String pkg) {
        // The icon is a local path under the image folder named "<pkg>-icon.png". The drawable
        // check in show needs that file to exist for the ad that is shown.
        String icon = new File(ServerData.getImageSavePath(activity), pkg + "-icon.png").getPath();
        // description holds a JSON array as a string, and the dialog shows its entry, "Fun". The
        // test expects 4 rate views for rate 7.
        return "{\"package\":\"" + pkg + "\",\"app_name\":\"Name " + pkg + "\",\"app_icon\":\"" + icon + "\","
                + "\"download\":\"10K\",\"rate\":7,\"description\":\"[\\\"Fun\\\"]\",\"market_url\":\"market://details?id=" + pkg + "\"}";
    }

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // The ads' icons are downloaded as the app stores them.
        PromotionFixture.load(activity, "{\"noad_tip\":[" + PromotionFixture.selfAd("com.exit", false) + "]}");
        ads = "[" + ad("com.installed") + "," + ad("com.exit") + "]";
    }

    @After
    public void tearDown() {
        PromotionFixture.stop();
    }

    private ExitDialog show(int type) {
        ExitDialog dialog = new ExitDialog(activity, type, ads, listener);
        assertTrue(dialog.checkHasAd());
        dialog.show(activity.getSupportFragmentManager(), ExitDialog.TAG);
        // Lets the dialog build its views before the test looks them up.
        ShadowLooper.idleMainLooper();
        assertNotNull(((ImageView) dialog.getDialog().findViewById(R.id.app_icon)).getDrawable());
        return dialog;
    }

    @Test
    public void showsTheAppAndPromotesIt() {
        ExitDialog dialog = show(ExitDialog.LIGHT);
        assertEquals("Name com.exit", ((TextView) dialog.getDialog().findViewById(R.id.app_name)).getText().toString());
        // The download field is the count, a space, then the download string.
        assertEquals("10K " + activity.getString(R.string.download),
                ((TextView) dialog.getDialog().findViewById(R.id.download)).getText().toString());
        assertEquals("Fun", ((TextView) dialog.getDialog().findViewById(R.id.description)).getText().toString());
        assertEquals(4, ((LinearLayout) dialog.getDialog().findViewById(R.id.rate_layout)).getChildCount());

        dialog.getDialog().findViewById(R.id.promote_layout).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.exit", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(List.of("click com.exit"), calls);
        // Type 0 is the exit dialog's click cache.
        assertTrue(ServerData.hasClick(activity, "com.exit", 0));
        assertFalse(dialog.isAdded());
        // A new dialog over the same list has no ad left: com.installed is installed and com.exit
        // has now been clicked.
        assertFalse(new ExitDialog(activity, ExitDialog.DARK, ads, listener).checkHasAd());
    }

    @Test
    public void exitCallsTheListener() {
        ExitDialog dialog = show(ExitDialog.DARK);
        dialog.getDialog().findViewById(R.id.btn_exit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("exit"), calls);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void promotingWithNoStoreOpensNothing() {
        // With activity checks on, a start that no activity resolves opens nothing. The promote
        // must still call the listener and dismiss.
        shadowOf(activity.getApplication()).checkActivities(true);
        ExitDialog dialog = show(ExitDialog.LIGHT);
        dialog.getDialog().findViewById(R.id.promote_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("click com.exit"), calls);
        assertFalse(dialog.isAdded());
    }
}
