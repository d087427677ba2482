/*
 * Builds a tabbed pager from a parcelled FollowIndexBean.DataBean, with one tab and one
 * FollowListFragment per category. Each list is created with the data's active name and that
 * category's id. loadData reads the bean from the arguments and initViews builds the pages, so
 * data must be non-null by then because the category list is read without a check.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.SimpleVpAdapter;
import jaltaro.dangjian.base.BaseLazyFragment;
import jaltaro.dangjian.net.FollowIndexBean;

public class FollowPagerFragment extends BaseLazyFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    FollowIndexBean.DataBean data;
    String[] titles;
    private List<Fragment> fragments = new ArrayList<>();
    SimpleVpAdapter pagerAdapter;

    public static FollowPagerFragment newInstance(FollowIndexBean.DataBean dataBean) {
        FollowPagerFragment instance = new FollowPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", dataBean);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_viewpager_item;
    }

    @Override
    protected void loadData() {
        Bundle arg = this.getArguments();
        if (arg != null) {
            try {
                data = arg.getParcelable("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initViews(rootView);
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tab_content);
        viewPager = view.findViewById(R.id.vp_content);
        titles = new String[data.getCategories().size()];
        // Cleared first so a repeated initViews does not duplicate pages.
        fragments.clear();
        for (int index = 0; index < data.getCategories().size(); index++) {
            FollowIndexBean.DataBean.CategoryBean tabData = data.getCategories().get(index);
            titles[index] = tabData.getName();
            fragments.add(FollowListFragment.newInstance(data.getActive(),tabData.getId()));
        }
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new SimpleVpAdapter(getChildFragmentManager(),fragments);
        // Keeps every page alive instead of only the neighbours of the current one.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // Titles are set after the adapter is attached because the tabs are created from the
        // adapter at that point; before then getTabAt has no tabs to return.
        for (int index = 0; index < titles.length; index++) {
            tabLayout.getTabAt(index).setText(titles[index]);
        }
    }
}
