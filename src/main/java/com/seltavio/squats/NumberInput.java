/*
 * Shows a dialog holding a NumberPicker preset to a given value and reports the chosen number
 * through the NumberReturn callback. The set button validates the picker, passes its current value
 * to the listener and then cancels the dialog; the cancel button closes it without calling the
 * listener.
 */
package com.seltavio.squats;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public class NumberInput extends AlertDialog {

    private NumberPicker picker;

    private NumberReturn mListener;

    public interface NumberReturn {
        public void returnNumber(int number);
    }

    /**
     * listener must be non-null, since the set button calls it.
     */
    protected NumberInput(Context context, NumberReturn listener, int current) {
        super(context);
        this.mListener = listener;
        setTitle(R.string.number_input_title);

        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.number_picker_dialog, null);
        picker = (NumberPicker) view.findViewById(R.id.number_picker);
        picker.setCurrent(current);
        setView(view);

        // returnNumber runs before cancel, so the listener gets the value before the dialog
        // closes.
        setButton(context.getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                returnNumber();
                dialog.cancel();
            }
        });

        setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    // after user input, pass the chosen number to the listener
    private void returnNumber() {
        // Validation runs before getCurrent is read, so the listener receives the value as left by
        // validateInput.
        picker.validateInput();
        mListener.returnNumber(picker.getCurrent());
    }

}
