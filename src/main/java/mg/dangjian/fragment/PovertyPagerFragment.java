/*
 * Tab pager for one category group, built when the base class calls lazyLoad. It reads the
 * parcelable "data" argument, creates one FollowListFragment per category in order, and titles
 * each tab with that category's title.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.base.BaseLazyFragment;
import mg.dangjian.net.FollowIndexBean;

public class PovertyPagerFragment extends BaseLazyFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    SimpleVpAdapter pagerAdapter;
    String[] titles;
    FollowIndexBean.DataBean categoryData;

    /**
     * Passes the data through arguments so it survives fragment recreation.
     */
    public static PovertyPagerFragment newInstance(FollowIndexBean.DataBean categoryData) {
        PovertyPagerFragment fragment = new PovertyPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", categoryData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_viewpager_item;
    }

    /**
     * categoryData must come out non-null with a category list, since initViews dereferences it
     * without a check.
     */
    @Override
    protected void lazyLoad() {
        Bundle args = getArguments();
        if (null != args) {
            try {
                categoryData = args.getParcelable("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initViews(rootView);
    }

    private void initViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab_content);
        viewPager = rootView.findViewById(R.id.vp_content);
        titles = new String[categoryData.getCategory().size()];
        // Cleared so a second lazyLoad does not append duplicate pages.
        fragments.clear();
        FollowIndexBean.DataBean.CategoryBean categoryBean;
        for (int i = 0; i < categoryData.getCategory().size(); i++) {
            categoryBean = categoryData.getCategory().get(i);
            titles[i] = categoryBean.getTitle();
            // Each page is keyed by the category name; -1 is passed as the second argument for
            // every page.
            fragments.add(FollowListFragment.newInstance(categoryBean.getName(), -1));

        }

        // Tabs are created from the adapter once it is set below; their text is then overwritten
        // from titles.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new SimpleVpAdapter(getChildFragmentManager(), fragments);
        // Keeps every page alive, so switching tabs does not rebuild a page's list.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);

        // titles and fragments have the same length, so getTabAt(i) exists for each index.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }
}
