/*
 * Checks NewRateManager's rate dialog. Star clicks set a score with its text and colour and enable
 * the rate button; five stars lead to a store review, fewer to a feedback dialog. setUp opens the
 * dialog with a listener that records its callbacks by name. click lets one second of main-looper
 * time pass after each click, and events reads the analytics hits from the GoogleAnalytics log
 * tag.
 */
package com.dalrarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavio.squats.Statics;
import com.dalrarix.lib.listeners.NewRateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewRateManagerTest {

    /**
     * Names of the listener callbacks, in call order.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private Dialog dialog;

    @Before
    public void setUp() {
        Statics.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new NewRateManager("UA-rate").showRate(activity, new NewRateListener() {
            public void rateUs() { calls.add("rateUs"); }
            public void manualFeedback() { calls.add("manualFeedback"); }
            public void cancelDialog() { calls.add("cancelDialog"); }
            public void haveSendFeedback() { calls.add("haveSendFeedback"); }
        });
        dialog = ShadowDialog.getLatestDialog();
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // One second of looper time lets steps posted after a click run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            // Keeps the text before " sample=", so the hits compare without that part of the
            // message.
            events.add(item.msg.substring(0, item.msg.indexOf(" sample=")));
        }
        return events;
    }

    @Test
    public void starsSetTheScoreAndItsText() {
        Button rate = dialog.findViewById(R.id.btn_rate);
        TextView result = dialog.findViewById(R.id.rate_result_tip);
        // With no star chosen, the rate button is disabled.
        assertFalse(rate.isEnabled());
        click(R.id.rate_star_2);
        assertTrue(rate.isEnabled());
        assertEquals(activity.getString(R.string.lib_rate_dislike), result.getText().toString());
        assertEquals(0xFFFD6376, result.getCurrentTextColor());
        click(R.id.rate_star_4);
        assertEquals(activity.getString(R.string.lib_rate_like_it), result.getText().toString());
        assertEquals(0xFF009688, result.getCurrentTextColor());
        // A second click on the first star leaves no score: the rate button is disabled again and
        // the rate tip shows.
        click(R.id.rate_star_1);
        click(R.id.rate_star_1);
        assertFalse(rate.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rate_tip).getVisibility());
    }

    @Test
    public void fiveStarsAskForAStoreReview() {
        click(R.id.rate_star_5);
        click(R.id.rate_star_5);
        click(R.id.rate_star_5);
        // The first rate click closes this dialog; the second reaches btn_rate in the latest
        // dialog and opens the store.
        click(R.id.btn_rate);
        assertFalse(dialog.isShowing());
        click(R.id.btn_rate);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(List.of("rateUs"), calls);
        // Show, Like, then Like with the Review label, in that order.
        assertEquals(List.of("UA-rate {type=event, category=AppRate_new, action=Show, label=}",
                "UA-rate {type=event, category=AppRate_new, action=Like, label=}",
                "UA-rate {type=event, category=AppRate_new, action=Like, label=Review}"), events());
    }

    @Test
    public void fewerStarsAskForFeedback() {
        click(R.id.rate_star_3);
        click(R.id.btn_rate);
        // The feedback dialog is now the latest one, so click reaches its buttons.
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((CheckBox) feedback.findViewById(R.id.feedback_option_2)).setChecked(true);
        ((CheckBox) feedback.findViewById(R.id.feedback_option_5)).setChecked(true);
        click(R.id.btn_submit);
        assertFalse(feedback.isShowing());
        assertEquals(List.of("haveSendFeedback"), calls);
        List<String> events = events();
        // After the first three hits, each checked option sends its own hit, labelled by that
        // option.
        assertEquals("UA-rate {type=event, category=AppRate_new, action=feeback_option, label=no function}", events.get(3));
        assertEquals("UA-rate {type=event, category=AppRate_new, action=feeback_option, label=bad translation}", events.get(4));
        assertEquals(5, events.size());
    }

    @Test
    public void feedbackWithNothingCheckedAndCancels() {
        click(R.id.rate_star_1);
        click(R.id.btn_rate);
        // Submitting with nothing checked calls manualFeedback instead of haveSendFeedback and
        // ends with a "nothing checked" hit.
        click(R.id.btn_submit);
        assertEquals(List.of("manualFeedback"), calls);
        assertTrue(events().get(events().size() - 1).endsWith("label=nothing checked}"));

        calls.clear();
        // A second dialog whose listener records only a cancel.
        new NewRateManager("UA-rate").showRate(activity, new NewRateListener() {
            public void rateUs() { }
            public void manualFeedback() { }
            public void cancelDialog() { calls.add("cancelDialog"); }
            public void haveSendFeedback() { }
        });
        click(R.id.btn_cancel);
        assertEquals(List.of("cancelDialog"), calls);
    }
}
