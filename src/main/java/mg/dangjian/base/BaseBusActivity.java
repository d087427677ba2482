/*
 * Ties the activity to the default EventBus while it is created: registration happens after the
 * base onCreate sets activity, and unregistration before the base onDestroy.
 */
package mg.dangjian.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

/**
 * 有EventBus功能的BaseActivity
 */

public class BaseBusActivity extends BaseActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // EventBus throws here if the subclass declares no @Subscribe method.
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(activity);
        super.onDestroy();
    }
}
