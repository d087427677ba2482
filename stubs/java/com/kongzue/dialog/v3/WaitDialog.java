// Stand-in for Kongzue DialogV3 (not served): the modal wait dialog; TipDialog.dismiss() closes it.
package com.kongzue.dialog.v3;

import androidx.appcompat.app.AppCompatActivity;

public class WaitDialog extends TipDialog {
    public static WaitDialog show(AppCompatActivity context, CharSequence message) {
        WaitDialog d = new WaitDialog();
        d.context = context;
        d.message = message;
        d.showTip();
        return d;
    }
}
