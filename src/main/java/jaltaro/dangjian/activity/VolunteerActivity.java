/*
 * Shows a tabbed pager built from the "child" list in the launching intent, with the "title" extra
 * as its heading. initViews fills titles and fragments in step, registers the tab listener,
 * attaches the adapter and labels each tab. onCreate then sets the title bar, which needs the view
 * that initViews finds. Results delivered to the activity are forwarded to every page.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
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

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.SimpleVpAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.entity.ChildEntity;
import jaltaro.dangjian.utils.NavigationHelper;
import jaltaro.dangjian.widget.TitleBar;

public class VolunteerActivity extends BaseActivity {

    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Stays null, and fragments stays empty, when the intent carries no children; in that case no
     * listener, adapter or labels are set.
     */
    String[] titles;
    private List<Fragment> fragments=new ArrayList<>();
    SimpleVpAdapter adapter;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        tabLayout=findViewById(R.id.tab_content);
        viewPager=findViewById(R.id.vp_content);

        List<ChildEntity> childs=getIntent().getParcelableArrayListExtra("child");
        if (childs != null && childs.size()>0) {
            titles=new String[childs.size()];

            for (int i = 0; i < childs.size();i++) {
                titles[i]=childs.get(i).getLabel();
                fragments.add(NavigationHelper.getFragmentForType(childs.get(i).getValue()));
            }
            tabLayout.a(new TabLayout.d() {
                @Override
                public void b(TabLayout.g tab) {

                    tab.a((View) null);
                }

                @Override
                public void c(TabLayout.g tab) {
                    //当前选中，使用自定义选中tabview
                    TextView textView =  (TextView) LayoutInflater.from(activity)
                            .inflate(R.layout.layout_vp_title_selected, null);
                    if (tab.d() != null) {
                        textView.setText(tab.d());
                    } else {
                        textView.setText(titles[0]);
                    }
                    tab.a(textView);
                }

                @Override
                public void a(TabLayout.g tab) {
                }
            });
            // Tabs are linked to the pager before the adapter is set, and the loop below then
            // overwrites each tab's text.
            tabLayout.setupWithViewPager(viewPager);
            adapter=new SimpleVpAdapter(getSupportFragmentManager(),fragments);
            // Keeps every page alive once built, since the limit equals the page count.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(adapter);
            for (int i = 0; i < titles.length; i++) {
                tabLayout.b(i).b(titles[i]);
            }
        }
    }
    /**
     * Every page receives each result, whichever page started the request, so a page also sees
     * request codes it did not ask for.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer);
        initViews();
        // Must follow initViews, because titleBar is assigned there.
        initTitleBarWithTitle(titleBar,getIntent().getStringExtra("title"));
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }
}
