/*
 * Builds a tabbed pager for the poverty-relief section from a navigation list fetched from
 * daohang/fupin. Each entry becomes one fragment, chosen by a fixed order of checks. Its title is
 * stored at the same index in tabTitles, so tabs and pages line up. The archive and help fragments
 * are also held in fields, and helpFragment receives every activity result forwarded here. A tab
 * listener swaps in an inflated custom title view for the selected tab and removes it when the tab
 * is left.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.android.material.tabs.TabLayout;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.fragment.FollowListFragment;
import mg.dangjian.fragment.H5Fragment;
import mg.dangjian.fragment.PAAFragment;
import mg.dangjian.fragment.PAEFragment;
import mg.dangjian.fragment.PovertyPagerFragment;
import mg.dangjian.net.FollowIndexBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("poverty")
public class PovertyActivity extends BaseActivity {
    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String[] tabTitles;
    SimpleVpAdapter pagerAdapter;
    PAAFragment archiveFragment;
    PAEFragment helpFragment;
    /**
     * Filled only inside the network callback; the pager adapter is created over this same list.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (helpFragment != null) {
            // A request started from a fragment reaches the activity with the fragment's index
            // packed into the upper bits. Masking with 0xffff restores the 16-bit code the
            // fragment used. Results go only to helpFragment, whichever page started the request.
            helpFragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        initViews();
        initTitleBarWithTitle(titleBar, "精准扶贫");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_content);
        viewPager = findViewById(R.id.vp_content);
        EasyHttp.get(AppConfig.baseUrl + "/api/daohang/fupin").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    FollowIndexBean indexBean = gson.fromJson(s, FollowIndexBean.class);
                    if (indexBean.getStatus() == 1) {
                        tabTitles = new String[indexBean.getData().size()];
                        for (int i = 0; i < indexBean.getData().size(); i++) {
                            FollowIndexBean.DataBean bean = indexBean.getData().get(i);
                            // The order of checks decides overlaps: is_link 2 always yields a web
                            // page for the entry's URL, even when its active key is dangan or
                            // bangfuxinde. Only entries with no subcategories fall through to a
                            // plain list built with -1.
                            if(bean.getIs_link()==2){
                                fragments.add(H5Fragment.newInstance(bean.getUrl()));
                            }else if (indexBean.getData().get(i).getActive().equals("dangan")) {
                                archiveFragment = PAAFragment.newInstance();
                                fragments.add(archiveFragment);
                            } else if (indexBean.getData().get(i).getActive().equals("bangfuxinde")) {
                                helpFragment = PAEFragment.newInstance();
                                fragments.add(helpFragment);
                            } else if (bean.getCategory() != null && bean.getCategory().size() > 0) {
                                fragments.add(PovertyPagerFragment.newInstance(bean));
                            } else {
                                fragments.add(FollowListFragment.newInstance(bean.getActive(), -1));
                            }
                            tabTitles[i] = bean.getTitle();
                        }
                        // Linked before the adapter is set so the tabs are created from the
                        // adapter; the loop below then sets each tab's text from the response
                        // titles.
                        tabLayout.setupWithViewPager(viewPager);
                        pagerAdapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
                        // Keeps every page alive instead of recreating fragments on swipe; with 5
                        // entries the pager retains all 5.
                        viewPager.setOffscreenPageLimit(fragments.size());
                        viewPager.setAdapter(pagerAdapter);
                        for (int i = 0; i < tabTitles.length;i++) {
                            tabLayout.getTabAt(i).setText(tabTitles[i]);
                        }
                    } else if (indexBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(indexBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Dropping the custom view lets the plain tab text show again once a tab is no
                // longer selected.
                tab.setCustomView(null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_vp_title_selected, null);
                // A tab with no text yet can only be one selected before the title loop runs,
                // which is the first page the pager shows, so tabTitles[0] is used for it.
                if(tab.getText()!=null){
                    tv.setText(tab.getText());
                }else {
                    tv.setText(tabTitles[0]);
                }
                tab.setCustomView(tv);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
