/*
 * Gives BaseImmersionFragment subclasses EventBus delivery between onCreate and onDestroy,
 * registering after the base onCreate and unregistering before the base onDestroy.
 */
package mg.dangjian.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

/**
 * 有EventBus功能的BaseFragment
 */

public abstract class BaseImmBusFragment extends BaseImmersionFragment
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
