/*
 * Delays loadData until the fragment has a view and is marked visible to the user. lazyLoad is the
 * single check, called from both onCreateView and setUserVisibleHint. onDestroyView resets both
 * flags, so a recreated view loads again.
 */
package jaltaro.dangjian.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

/**
 * @description 懒加载Fragment，界面创建且可见时才加载数据
 */
public abstract class BaseLazyFragment extends BaseFragment {

    protected boolean isViewCreated = false;//界面是否已创建完成
    protected boolean isDataLoaded = false;//数据是否已请求
    protected View rootView;

    /**
     * 数据已加载后，再次触发懒加载检查时回调
     */
    protected void onReVisible() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        isViewCreated = true;
        // Covers setUserVisibleHint(true) arriving before the view existed. That call returned
        // early, so this one performs the load.
        lazyLoad();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isDataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    private void lazyLoad() {
        if (!isViewCreated) return; // 界面还没初始化完成,啥都不处理

        // 如果没有加载过数据,并且当前处于可见状态,则可以进行数据的加载了
        if (!isDataLoaded && getUserVisibleHint()) {
            loadData();
            // The flag is set only after loadData returns, so if loadData throws it stays false
            // and a later check retries. Once it is true, every later check calls onReVisible,
            // including when the hint becomes false.
            isDataLoaded = true;
        } else if (isDataLoaded) {
            // 已经加载过数据时回调
            onReVisible();
        }
    }

    protected abstract void loadData();

    @LayoutRes
    protected abstract int getLayoutId();
}
