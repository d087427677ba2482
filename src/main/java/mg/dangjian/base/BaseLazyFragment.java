/*
 * Defers a fragment's data loading until its view exists and it is visible. onCreateView and
 * setUserVisibleHint both call dispatchLazyLoad, which runs lazyLoad the first time both
 * conditions hold and onLazyResume on later dispatches. onDestroyView clears both flags, so a
 * recreated view loads again.
 */
package mg.dangjian.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * 懒加载的Fragment
 */

public abstract class BaseLazyFragment extends BaseFragment
{
    protected View rootView;
    //是否加载完成，当执行完onCreateView方法后即为true
    protected boolean isViewCreated = false;
    //是否已经加载过数据
    protected boolean isDataLoaded = false;

    /**
     * 懒加载抽象方法。在此方法中加载数据。
     */
    protected abstract void lazyLoad();

    protected abstract int getLayoutId();

    /**
     * In a ViewPager, the hint can arrive before the view exists; that call returns early, and the
     * dispatch in onCreateView then loads.
     */
    private void dispatchLazyLoad()
    {
        if (!isViewCreated)
        {
            return;
        }
        if (!isDataLoaded && getUserVisibleHint())//第一次加载并且是可见的
        {
            lazyLoad();
            isDataLoaded = true;
        } else if (isDataLoaded)
        {
            onLazyResume();
        }
    }

    /**
     * 数据已加载后，每次再分发懒加载时调用此方法
     */
    protected void onLazyResume()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Set before the dispatch just below, otherwise that dispatch would return early.
        isViewCreated = true;
        dispatchLazyLoad();
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        isViewCreated = false;
        isDataLoaded = false;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchLazyLoad();
    }

}
