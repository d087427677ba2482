/*
 * Registers the fragment with the default EventBus in onCreate and unregisters it in onDestroy, so
 * events reach it only between the two.
 */
package mg.dangjian.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

/**
 * 有绑定EventBus的BaseFragment
 */
public class BaseBusFragment extends BaseFragment
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Subclasses need at least one @Subscribe method, or this registration throws.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
