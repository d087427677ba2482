/*
 * Forwards the fragment's lifecycle, configuration and visibility callbacks to a
 * SimpleImmersionProxy, which decides when to set up the immersion bar for this fragment. The
 * class implements SimpleImmersionOwner and stays abstract, leaving the owner's other methods to
 * subclasses. It turns the bar on for every subclass that does not override immersionBarEnabled.
 */
package jaltaro.dangjian.base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.gyf.barlibrary.SimpleImmersionOwner;
import com.gyf.barlibrary.SimpleImmersionProxy;

/**
 * @description 沉浸式Fragment
 */
public abstract class BaseImmersionFragment extends BaseFragment implements SimpleImmersionOwner {

    /**
     * Created with this at construction, before any forwarded callback can reach it.
     */
    private SimpleImmersionProxy immersionProxy = new SimpleImmersionProxy(this);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        immersionProxy.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        immersionProxy.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        immersionProxy.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        immersionProxy.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        immersionProxy.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean immersionBarEnabled() {
        return true;
    }
}
