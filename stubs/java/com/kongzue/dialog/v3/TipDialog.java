// Stand-in for Kongzue DialogV3 (not served): the tip/wait dialog, an android.app.Dialog with a spinner and a message.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a dialog holding a spinner and the message after closing every tip already in showing, and
 * keeps open tips in that list so the static dismiss() can close them all. The back key closes it
 * only as DialogSettings.cancelableTipDialog allows.
 */
public class TipDialog extends BaseDialog {
    static final List<TipDialog> showing = new ArrayList<>();
    protected CharSequence message;
    private TextView messageView;

    protected TipDialog() {
    }

    public TipDialog setMessage(CharSequence message) {
        this.message = message;
        runOnMain(() -> {
            if (messageView != null) messageView.setText(message);
        });
        return this;
    }

    /** Closes every wait/tip dialog that is showing. */
    public static void dismiss() {
        runOnMain(() -> {
            for (TipDialog d : new ArrayList<>(showing)) d.doDismiss();
        });
    }

    protected void showTip() {
        runOnMain(() -> {
            for (TipDialog d : new ArrayList<>(showing)) d.doDismiss();
            Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float dp = context.getResources().getDisplayMetrics().density;
            LinearLayout box = new LinearLayout(context);
            box.setGravity(Gravity.CENTER_VERTICAL);
            box.setPadding((int) (24 * dp), (int) (20 * dp), (int) (24 * dp), (int) (20 * dp));
            box.addView(new ProgressBar(context));
            messageView = new TextView(context);
            messageView.setPadding((int) (16 * dp), 0, 0, 0);
            messageView.setText(message);
            box.addView(messageView);
            d.setContentView(box);
            d.setCancelable(DialogSettings.cancelableTipDialog);
            showing.add(this);
            showDialog(d);
            if (!isShow) showing.remove(this);
        });
    }

    @Override
    protected void onDismiss() {
        showing.remove(this);
    }
}
