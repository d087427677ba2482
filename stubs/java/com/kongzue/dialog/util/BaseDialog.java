// Stand-in for Kongzue DialogV3 (not served): base of the dialogs, each shown as an android.app.Dialog.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseDialog {
    public boolean isShow;
    protected AppCompatActivity context;
    protected Dialog dialog;

    public void doDismiss() {
        runOnMain(() -> {
            if (dialog != null) dialog.dismiss();
        });
    }

    /** Shows the built dialog and keeps isShow in step with it. */
    protected void showDialog(Dialog d) {
        dialog = d;
        d.setOnDismissListener(x -> {
            isShow = false;
            onDismiss();
        });
        if (context == null || context.isFinishing()) return;
        d.show();
        isShow = true;
    }

    protected void onDismiss() {
    }

    protected static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
