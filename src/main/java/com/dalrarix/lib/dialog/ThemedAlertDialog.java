/*
 * Creates AppCompat alert dialogs, directly or through the nested Builder, that always use the
 * library's lib_v7_alert_dialog_theme style.
 */
package com.dalrarix.lib.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.dalrarix.lib.R;

public class ThemedAlertDialog extends AlertDialog {

    protected ThemedAlertDialog(Context context) {
        super(context,R.style.lib_v7_alert_dialog_theme);
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context, R.style.lib_v7_alert_dialog_theme);
        }
    }

}
