/*
 * Adds ImmersionBar handling to fragments by forwarding every lifecycle and visibility callback to
 * a SimpleImmersionProxy, which decides when to call the owner's initImmersionBar. Subclasses must
 * supply initImmersionBar from SimpleImmersionOwner, since this class is abstract. Because
 * immersionBarEnabled returns true, the proxy applies the bar for every subclass.
 */
package mg.dangjian.base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.components.SimpleImmersionOwner;
import com.gyf.immersionbar.components.SimpleImmersionProxy;

public abstract class BaseImmersionFragment extends BaseFragment implements SimpleImmersionOwner
{
    /**
     * Built at field initialisation with this fragment as owner, so each forwarding call below
     * reaches the same proxy.
     */
    private SimpleImmersionProxy immersionProxy = new SimpleImmersionProxy(this);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Forwarded after super so the proxy sees the activity and view already in place.
        immersionProxy.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        immersionProxy.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        immersionProxy.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Covers fragments toggled with show and hide transactions.
        immersionProxy.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers ViewPager fragments, whose visibility arrives through this hint rather than
        // onHiddenChanged.
        immersionProxy.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean immersionBarEnabled()
    {
        return true;
    }
}
