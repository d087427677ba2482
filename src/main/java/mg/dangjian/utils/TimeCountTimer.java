package mg.dangjian.utils;

import android.content.Context;
import android.os.CountDownTimer;

import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.TimeCountEvent;

public class TimeCountTimer extends CountDownTimer {

    public TimeCountTimer(Context context, long millisInFuture) {
        super(millisInFuture, 1000); // 每秒回调一次
    }

    @Override
    public void onTick(long millisUntilFinished) {
        org.greenrobot.eventbus.c.c().a(new TimeCountEvent(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        org.greenrobot.eventbus.c.c().a(new MessageEvent("time_over"));
    }
}
