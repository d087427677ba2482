/*
 * Shows a tab strip and pager with one FollowListFragment per category of the data bean passed in
 * the arguments. All pages share the bean's active section name. lazyLoad reads the bean and
 * builds the tabs, and each tab's title comes from the category at the same index.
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

public class FollowPagerFragment extends BaseLazyFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    SimpleVpAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Parcelable bean from the arguments; initView dereferences it, so the arguments must hold
     * "data".
     */
    FollowIndexBean.DataBean data;
    String[] titles;

    public static FollowPagerFragment newInstance(FollowIndexBean.DataBean data) {
        FollowPagerFragment fragment = new FollowPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_viewpager_item;
    }

    @Override
    protected void lazyLoad() {
        Bundle arguments = getArguments();
        if (arguments != null)
            try {
                data = arguments.getParcelable("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        initView(rootView);
    }


    private void initView(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab_content);
        viewPager = rootView.findViewById(R.id.vp_content);

        // titles and fragments are filled index by index, so tab i, title i and page i all refer
        // to the same category.
        titles = new String[data.getCategory().size()];
        fragments.clear();
        for (int i = 0; i < data.getCategory().size(); i++) {
            FollowIndexBean.DataBean.CategoryBean item = (FollowIndexBean.DataBean.CategoryBean) data.getCategory().get(i);
            titles[i] = item.getTitle();
            fragments.add(FollowListFragment.newInstance(data.getActive(), item.getId()));
        }
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new SimpleVpAdapter(getChildFragmentManager(), fragments);
        // The limit equals the page count, so every page stays alive and each list loads once and
        // keeps its state while switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);

        // Tab text is set after the adapter is attached, because the tabs are created from the
        // adapter; this assumes one tab per title.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }
}
