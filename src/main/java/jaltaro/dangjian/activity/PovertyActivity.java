/*
 * Builds a tabbed pager whose tabs come from the fupin navigation endpoint. Each entry in the
 * response adds exactly one fragment, chosen by type, key or children, and stores its title at the
 * same index in tabTitles, so tab i, fragment i and title i match. A selected tab gets a custom
 * title view inflated from layout_vp_title_selected, which is cleared again when the tab is
 * unselected. Activity results are forwarded only to helpFragment, when one was created.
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

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.android.material.tabs.TabLayout;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.SimpleVpAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.fragment.FollowListFragment;
import jaltaro.dangjian.fragment.H5Fragment;
import jaltaro.dangjian.fragment.PAAFragment;
import jaltaro.dangjian.fragment.PAEFragment;
import jaltaro.dangjian.fragment.PovertyPagerFragment;
import jaltaro.dangjian.net.FollowIndexBean;
import jaltaro.dangjian.widget.TitleBar;

public class PovertyActivity extends BaseActivity {

    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    SimpleVpAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Stays null until a successful response fills it.
     */
    String[] tabTitles;

    /**
     * Each is set only when the response holds the matching key and stays null otherwise.
     */
    PAAFragment archiveFragment;
    PAEFragment helpFragment;

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_content);
        viewPager = findViewById(R.id.vp_content);


        EasyHttp.c(AppConfig.baseUrl + "/api/daohang/fupin").a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).b();
            }

            @Override
            public void a(String response) {
                // 获取返回数据
                try {
                    FollowIndexBean indexBean = gson.fromJson(response, FollowIndexBean.class);
                    if (indexBean.getCode() == 1){
                        // Sized from the response so each title index lines up with the fragment
                        // added in the same pass.
                        tabTitles = new String[indexBean.getData().size()];
                        for (int i = 0; i < indexBean.getData().size(); i++) {
                            FollowIndexBean.DataBean dataBean = indexBean.getData().get(i);
                            // Checks run in order: type 2 wins over any key, then come the dangan
                            // and bangfuxinde keys. Entries with children get a nested pager, and
                            // all others get a list built from their key and -1.
                            if (dataBean.getType() == 2){
                                fragments.add(H5Fragment.newInstance(dataBean.getUrl()));
                            }
                            else if (indexBean.getData().get(i).getKey().equals("dangan")) {
                                archiveFragment = PAAFragment.newInstance();
                                fragments.add(archiveFragment);
                            } else if (indexBean.getData().get(i).getKey().equals("bangfuxinde")) {
                                helpFragment = PAEFragment.newInstance();
                                fragments.add(helpFragment);
                            }
                            else if (dataBean.getChildren() != null && dataBean.getChildren().size() > 0)
                                fragments.add(PovertyPagerFragment.newInstance(dataBean));
                            else
                                fragments.add(FollowListFragment.newInstance(dataBean.getKey(), -1));
                            tabTitles[i] = dataBean.getTitle();
                        }
                        tabLayout.setupWithViewPager(viewPager);
                        pagerAdapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
                        // A limit equal to the page count keeps every fragment alive while
                        // swiping, so none is rebuilt when revisited.
                        viewPager.setOffscreenPageLimit(fragments.size());
                        viewPager.setAdapter(pagerAdapter);
                        // Titles are applied by index; getTabAt returns null past the tab count,
                        // so tabTitles and the fragment list must stay the same length.
                        for (int i = 0; i < tabTitles.length; i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            tab.b(tabTitles[i]);
                        }
                    }else if (indexBean.getCode() == -1) {
                        ToastUtils.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(indexBean.getMsg()).a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").b();
                }
            }
        });


        // Registered in initViews whatever the response turns out to be; it only swaps title
        // views.
        tabLayout.a(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clearing the custom view returns the tab to its default title look.
                tab.setCustomView((View) null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Inflated with no parent because the tab takes it as its custom view.
                TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_vp_title_selected, null);
                if (tab.d() != null) {
                    textView.setText(tab.d());
                } else {
                    // Falls back to the first title when the tab's own value is null.
                    textView.setText(tabTitles[0]);
                }
                tab.setCustomView(textView);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Masking with 0xFFFF keeps the low 16 bits, where FragmentActivity keeps a fragment's own
        // request code; for example, 0x10067 becomes 0x67.
        if (helpFragment != null)
            helpFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before initViews looks up the tab layout and pager.
        setContentView(R.layout.activity_view_pager);
        initViews();
        initTitleBarWithTitle(titleBar, "精准扶贫");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
