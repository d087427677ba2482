/*
 * Shows one approval category as a set of tabbed lists. The display title and the category key
 * come from the launching intent's "title" and "name" extras. initViews picks the tab labels for
 * the category, builds one ApprovalListFragment per tab into fragments, and wires them to the
 * ViewPager and TabLayout. Results delivered to the activity are passed on to every fragment in
 * that list.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.SimpleVpAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.fragment.ApprovalListFragment;
import jaltaro.dangjian.widget.TitleBar;

public class ApprovalListActivity extends BaseActivity {

    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String[] tabTitles;
    SimpleVpAdapter adapter;
    String approvalType;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_content);
        viewPager = findViewById(R.id.vp_content);
        approvalType = getIntent().getStringExtra("name");
        String title = getIntent().getStringExtra("title");
        // The header always ends in 审批: a title already ending in it is used unchanged, and any
        // other title gets the suffix appended.
        if (title.endsWith("审批")) {
            initTitleBarWithTitle(titleBar, title);
        } else {
            initTitleBarWithTitle(titleBar, title + "审批");
        }
        if (approvalType.equals("zhiyuanzhe") || approvalType.equals("minsheng") || approvalType.equals("zuzhi")) {
            tabTitles = new String[]{"待我审批", "我已审批", "我申请的"};
        } else if (approvalType.equals("gongwenshe")) {
            tabTitles = new String[]{"待我审批", "我已审批"};
        } else {
            tabTitles = new String[]{"待我审批", "我已审批", "我发布的"};
        }
        // Linked before setAdapter so the TabLayout creates its tabs from the adapter once it is
        // attached; the getTabAt loop below needs those tabs to exist.
        tabLayout.setupWithViewPager(viewPager);
        // 列表类型依次对应各标签页
        fragments.add(ApprovalListFragment.newInstance(1002, approvalType));
        fragments.add(ApprovalListFragment.newInstance(1001, approvalType));
        if (!approvalType.equals("gongwenshe")) {
            fragments.add(ApprovalListFragment.newInstance(1003, approvalType));
        }

        adapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
        // A limit equal to the page count (2 or 3) keeps every list page alive when switching tabs
        // instead of recreating it.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        // tabTitles has as many entries as fragments for every category (2 for gongwenshe, 3
        // otherwise), so each index here has a tab.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i)
                    .setText(tabTitles[i]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same request code, result code and data go to every page fragment, not only the
        // visible one.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
