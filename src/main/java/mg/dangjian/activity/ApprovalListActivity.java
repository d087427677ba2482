/*
 * Shows one approval category as tabbed lists, each tab an ApprovalListFragment built from the
 * category name in the "name" extra. The tab titles and the fragment list are built side by side
 * and must have the same length: "gongwenshe" gets two tabs, every other name gets three, and the
 * third title depends on the name. Results returned to this activity are passed on to every
 * fragment.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.fragment.ApprovalListFragment;
import mg.dangjian.widget.TitleBar;

@Route("approval_list")
public class ApprovalListActivity extends BaseActivity {

	private TitleBar titleBar;
	String[] tabTitles;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	SimpleVpAdapter pagerAdapter;
	String listType;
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
		listType = getIntent().getStringExtra("name");
		String title = getIntent().getStringExtra("title");
		// A title that already ends in 审批 is used as is, and otherwise that suffix is appended, so
		// both "X" and "X审批" show "X审批".
		if (title.endsWith("审批")) {
			initTitleBarWithTitle(titleBar, title);
		} else initTitleBarWithTitle(titleBar, title + "审批");
		if (listType.equals("zhiyuanzhe")
				|| listType.equals("minsheng")
				|| listType.equals("zuzhi"))
			tabTitles = new String[]{"待我审批", "我已审批", "我申请的"};
		else if (listType.equals("gongwenshe")) tabTitles = new String[]{"待我审批", "我已审批"};
		else tabTitles = new String[]{"待我审批", "我已审批", "我发布的"};
		// The tabs are rebuilt from the adapter once it is set, which is why the titles are
		// assigned only after setAdapter below.
		tabLayout.setupWithViewPager(viewPager);
		// Fragment order must match tabTitles: the first tab gets code 1002, the second 1001, and
		// the third, when present, 1003.
		fragments.add(ApprovalListFragment.newInstance(1002, listType));
		fragments.add(ApprovalListFragment.newInstance(1001, listType));
		if (!listType.equals("gongwenshe")) fragments.add(ApprovalListFragment.newInstance(1003, listType));
		pagerAdapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
		// Keeps every page alive so switching tabs does not recreate the lists.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(pagerAdapter);
		for (int i = 0; i < tabTitles.length; i++) {
			tabLayout.getTabAt(i).setText(tabTitles[i]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards each result to every tab so whichever list started the request can handle it.
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
