/*
 * Combines BaseImmersionFragment's status-bar handling with the c.c().c in onCreate and c.c().d in
 * onDestroy pairing, and stays abstract.
 */
package jaltaro.dangjian.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.c;

public abstract class BaseImmBusFragment extends BaseImmersionFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c.c().c(this);
    }


    @Override
    public void onDestroy() {
        c.c().d(this);
        super.onDestroy();
    }
}
