/*
 * Drives a verification-code button: while counting it greys the button, blocks clicks and shows
 * the whole seconds left, and on finish it restores the button; the caller must call start().
 */
package mg.dangjian.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import mg.dangjian.R;

public class VerifyCodeCountDownTimer extends CountDownTimer {
    private Context context;
    private Button button;

    public VerifyCodeCountDownTimer(Context context,long millisInFuture, Button button) {
        // Ticks every second, and the label truncates, so 59,400 ms left shows 59.
        super(millisInFuture, 1000);
        this.button =button;
        this.context = context;
    }

    @Override
    public void onFinish() {
        button.setTextColor(context.getResources().getColor(R.color.text_black));
        button.setText("发送验证码");
        button.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setTextColor(context.getResources().getColor(R.color.text_gray));
        button.setClickable(false);
        button.setText((millisUntilFinished / 1000)  + "秒后可重试");

    }
}
