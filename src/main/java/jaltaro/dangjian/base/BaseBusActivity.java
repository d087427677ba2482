/*
 * Calls c.c().c with the activity during creation and c.c().d with it during destruction.
 */
package jaltaro.dangjian.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.c;

/**
 * @description 绑定Bus的基类Activity
 */
public class BaseBusActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because activity is assigned there. Before that call it is
        // null.
        c.c().c(activity);
    }


    @Override
    protected void onDestroy() {
        c.c().d(activity);
        super.onDestroy();
    }
}
