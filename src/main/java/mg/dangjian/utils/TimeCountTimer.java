/*
 * Countdown that broadcasts its progress over the default EventBus: a TimeCountEvent each second,
 * then a time_over MessageEvent when done.
 */
package mg.dangjian.utils;

import android.content.Context;
import org.greenrobot.eventbus.EventBus;
import android.os.CountDownTimer;

import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.TimeCountEvent;

public class TimeCountTimer extends CountDownTimer {

    public TimeCountTimer(Context context, long millisInFuture) {
        super(millisInFuture, 1000); // 每秒回调一次
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the seconds, e.g. 59999 ms left posts 59.
        EventBus.getDefault().post(new TimeCountEvent(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        EventBus.getDefault().post(new MessageEvent("time_over"));
    }
}
