/*
 * Drives the NumberInput dialog opened with 12 as its starting number, reading its field through
 * the NumberPicker. Each number the dialog passes back is appended to returned. Clicks are
 * followed by idling the main looper, so work posted by a click, such as dismissing, completes
 * before the checks.
 */
package com.seltavio.squats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NumberInputTest {

    private final List<Integer> returned = new ArrayList<>();
    private NumberInput dialog;
    private NumberPicker picker;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // returned::add is the callback, so an empty list means no number came back.
        dialog = new NumberInput(activity, returned::add, 12);
        dialog.show();
        picker = dialog.findViewById(R.id.number_picker);
    }

    private void press(int button) {
        dialog.getButton(button).performClick();
        // Runs work the click posted to the main looper, including the dismissal checked by
        // isShowing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setPassesTheTypedNumber() {
        assertEquals("12", picker.getText().toString());
        picker.setText("30");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(30), returned);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesWithoutANumber() {
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(returned.isEmpty());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyFieldKeepsThePreviousNumber() {
        // With the field cleared, the positive button must pass back 12 and refill the field with
        // "12".
        picker.setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(12), returned);
        assertEquals("12", picker.getText().toString());
    }
}
