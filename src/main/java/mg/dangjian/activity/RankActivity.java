/*
 * Shows a ranking screen with three RankFragment pages in a ViewPager, each page built from its
 * own code, with tabs bound to the pager. All the setup happens in initViews, before onCreate
 * applies the title and the status bar.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.fragment.RankFragment;
import mg.dangjian.widget.TitleBar;

public class RankActivity extends BaseActivity {

    private View statusBar;
    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void initViews() {
        ImageView topImageView = findViewById(R.id.iv_top_bg);
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_content);
        viewPager = findViewById(R.id.vp_content);
        tabTitles = new String[]{"个人支部内排名", "个人总排名", "所属支部排名"};

        // Binding before setAdapter lets the TabLayout create its tabs when the adapter is set.
        tabLayout.setupWithViewPager(viewPager);
        fragments.add(RankFragment.newInstance(1001));
        fragments.add(RankFragment.newInstance(1002));
        fragments.add(RankFragment.newInstance(1003));

        pagerAdapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);

        // A limit equal to the page count (3) keeps every page alive while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // Titles are set after setAdapter, since the tabs exist only then; the three titles match
        // the three fragments by index.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setText(tabTitles[i]);
        }
    }

    SimpleVpAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    String[] tabTitles;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initViews();
        initTitleBarWithTitle(titleBar, "排行榜");
        setStatusBarView(statusBar, false);
    }
}
