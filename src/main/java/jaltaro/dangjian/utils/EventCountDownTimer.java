/*
 * Counts down on a one-second interval and reports to the default EventBus. Each tick hands it a
 * CountdownEvent with the whole seconds left, and the end hands it a MessageEvent3 tagged
 * "time_over".
 */
package jaltaro.dangjian.utils;

import android.content.Context;
import android.os.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

import jaltaro.dangjian.event.CountdownEvent;
import jaltaro.dangjian.event.MessageEvent3;

public class EventCountDownTimer extends CountDownTimer {
    public EventCountDownTimer(Context context, long millisInFuture) {
        super(millisInFuture, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms remaining reports 4.
        EventBus.getDefault().a(new CountdownEvent(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        EventBus.getDefault().a(new MessageEvent3("time_over"));
    }
}
