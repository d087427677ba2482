// Stand-in for Kongzue DialogV3 (not served): the message dialog, an android.app.AlertDialog.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

/**
 * Shows an AlertDialog with the message, an optional title, an optional cancel button and an OK
 * button that closes it unless its listener returns true. It ignores the DialogSettings style and
 * theme, unlike the library.
 */
public class MessageDialog extends BaseDialog {
    private CharSequence title, message, okText = "确定", cancelText;
    private OnDialogButtonClickListener okListener;

    public static MessageDialog build(AppCompatActivity context) {
        MessageDialog d = new MessageDialog();
        d.context = context;
        return d;
    }

    public MessageDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public MessageDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public MessageDialog setOkButton(CharSequence text) {
        okText = text;
        return this;
    }

    public MessageDialog setOkButton(CharSequence text, OnDialogButtonClickListener listener) {
        okText = text;
        okListener = listener;
        return this;
    }

    public MessageDialog setCancelButton(CharSequence text) {
        cancelText = text;
        return this;
    }

    public void show() {
        runOnMain(() -> {
            AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(message)
                    .setPositiveButton(okText, null);
            if (title != null) b.setTitle(title);
            if (cancelText != null) b.setNegativeButton(cancelText, null);
            AlertDialog d = b.create();
            showDialog(d);
            if (!isShow) return;
            // The OK button closes the dialog unless its listener returns true.
            d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (okListener == null || !okListener.onClick(this, v)) d.dismiss();
            });
        });
    }
}
