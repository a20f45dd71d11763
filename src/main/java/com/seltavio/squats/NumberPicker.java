package com.seltavio.squats;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An editable number field holding the current number of a NumberInput dialog.
 */
public class NumberPicker extends EditText {

    private int current;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setCurrent(int current) {
        this.current = current;
        setText(String.valueOf(current));
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Takes the typed text as the current number when it is one; otherwise shows the previous
     * number again.
     */
    public void validateInput() {
        try {
            current = Integer.parseInt(getText().toString().trim());
        } catch (NumberFormatException e) {
            setText(String.valueOf(current));
        }
    }
}
