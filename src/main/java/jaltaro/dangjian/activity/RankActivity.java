/*
 * Shows three ranking tabs over a ViewPager, and each page is a RankFragment created with its own
 * code: 1001, 1002 or 1003. initViews builds the pages and the adapter, then names each tab by
 * index from titles. For that reason titles and fragments must stay in the same order and have the
 * same length.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.SimpleVpAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.fragment.RankFragment;
import jaltaro.dangjian.widget.TitleBar;

public class RankActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TitleBar titleBar;
    private View statusBar;
    String[] titles;
    private List<Fragment> fragments = new ArrayList<>();
    SimpleVpAdapter pagerAdapter;

    private void initViews() {
        ImageView ivTopBg = findViewById(R.id.iv_top_bg);
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_content);
        viewPager = findViewById(R.id.vp_content);
        titles = new String[]{"个人支部内排名", "个人总排名", "所属支部排名"};
        //建立关联的关键代码
        tabLayout.setupWithViewPager(viewPager);
        fragments.add(RankFragment.newInstance(1001));
        fragments.add(RankFragment.newInstance(1002));
        fragments.add(RankFragment.newInstance(1003));
        pagerAdapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
        // The limit equals the page count (3), so all three fragments stay alive while swiping
        // instead of being rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        //为每个tab设置相应名称
        for (int i = 0; i < titles.length; i++) {
            // getTabAt returns null for an index past the tab count, so titles must never hold
            // more entries than fragments.
            tabLayout.getTabAt(i).b(titles[i]);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initViews();
        initTitleBarWithTitle(titleBar, "排行榜");
        //初始化沉浸式
        setStatusBarView(statusBar, false);
    }
}
