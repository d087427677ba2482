/*
 * Counts down on a button after a code is sent. While it ticks, the button text turns grey, clicks
 * are disabled and the remaining seconds are shown. When it finishes, the button gets black text,
 * the send label and clickability back. start() must be called for any tick to run.
 */
package jaltaro.dangjian.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import jaltaro.dangjian.R;

public class SendCodeTimer extends CountDownTimer {
    private Button button;
    private Context context;
    public SendCodeTimer(Context context,long millisInFuture, Button button) {
        // Ticks once per second, so onTick can show a whole-second countdown.
        super(millisInFuture, 1000);
        this.button = button;
        this.context = context;
    }

    @Override
    public void onFinish() {
        this.button.setTextColor(context.getResources().getColor(R.color.text_black));
        this.button.setText("发送验证码");
        this.button.setClickable(true);
    }


    @Override
    public void onTick(long millisUntilFinished) {
        this.button.setTextColor(context.getResources().getColor(R.color.text_gray));
        this.button.setClickable(false);
        // Integer division floors the seconds, so 4999 ms left shows 4.
        this.button.setText(millisUntilFinished / 1000 + "秒后可重试");
    }
}
