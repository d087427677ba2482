/*
 * Lazily built tab pager with one FollowListFragment per category of the FollowIndexBean.DataBean
 * passed to newInstance. loadData reads that bean from the arguments and calls initView. initView
 * builds parallel title and fragment lists, attaches them through a SimpleVpAdapter on the child
 * fragment manager, and then applies each title by position.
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

public class PovertyPagerFragment extends BaseLazyFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    String[] titles;
    SimpleVpAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    FollowIndexBean.DataBean pagerData;


    public static PovertyPagerFragment newInstance(FollowIndexBean.DataBean pagerData) {
        PovertyPagerFragment fragment = new PovertyPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", pagerData);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void loadData() {
        // If the arguments are missing or reading them throws, pagerData keeps its previous value,
        // and initView needs it to be non-null.
        Bundle args = getArguments();
        if (args != null) {
            try {
                pagerData = args.getParcelable("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initView(rootView);
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tab_content);
        viewPager = view.findViewById(R.id.vp_content);
        // titles and fragments are filled in the same loop, so index i of each refers to the same
        // category.
        titles = new String[pagerData.getCategory().size()];
        // Cleared first so that a second call doesn't append duplicate pages.
        fragments.clear();
        for (int i = 0; i < pagerData.getCategory().size(); i++) {
            FollowIndexBean.DataBean.CategoryBean categoryBean=pagerData.getCategory().get(i);
            titles[i] = categoryBean.getName();
            // Each page is created with the category id and -1.
            fragments.add(FollowListFragment.newInstance(categoryBean.getId(),-1));
        }
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new SimpleVpAdapter(getChildFragmentManager(), fragments);
        // The limit equals the page count, so every category page stays alive once created.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // Titles are applied by position after the adapter is set.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.b(i).b(titles[i]);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_viewpager_item;
    }
}
