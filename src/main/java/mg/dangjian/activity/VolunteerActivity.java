/*
 * Shows one tab per entry of the parcelable "child" extra, each page created by
 * JumpUtils.createFragment from the entry's active value, and takes the title-bar text from the
 * "title" extra. onCreate sets the layout before initViews looks up the views and fills the pager,
 * and every activity result is passed on to each page fragment.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.ChildEntity;
import mg.dangjian.utils.JumpUtils;
import mg.dangjian.widget.TitleBar;

@Route("volunteer")
public class VolunteerActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String[] titles;
    /**
     * Index-aligned with titles, and also the list onActivityResult walks, so it stays empty when
     * no children are given.
     */
    private List<Fragment> fragments = new ArrayList<>();
    SimpleVpAdapter adapter;
    private TitleBar titleBar;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_content);
        viewPager = findViewById(R.id.vp_content);

        List<ChildEntity> list = getIntent().getParcelableArrayListExtra("child");
        // With a missing or empty list, no tabs, listener or adapter are set up and only the title
        // bar is shown.
        if (list!=null&&list.size()>0) {
            titles = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                titles[i] = list.get(i).getTitle();
                fragments.add(JumpUtils.createFragment(list.get(i).getActive()));
            }


            // The selected tab swaps in an inflated custom TextView and unselecting drops it;
            // titles[0] covers a tab selected before the loop below has set its text.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.setCustomView((View) null);
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_vp_title_selected, null);
                    if (tab.getText() != null)
                        tv.setText(tab.getText());
                    else {
                        tv.setText(titles[0]);
                    }
                    tab.setCustomView(tv);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            tabLayout.setupWithViewPager(viewPager);


            adapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);

            // Every page stays in memory once created, since the limit equals the page count.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(adapter);

            for (int i = 0; i < titles.length; i++) {
                tabLayout.getTabAt(i).setText(titles[i]);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each page receives every result whatever its request code, so a fragment has to ignore
        // codes it did not start.
        if(fragments!=null){
            for (Fragment fragment:fragments){
                fragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer);
        // Must run before initTitleBarWithTitle, because initViews is what assigns titleBar.
        initViews();

        initTitleBarWithTitle(titleBar, getIntent().getStringExtra("title"));

        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

}
