/*
 * Shows organisation-life categories as tabs over a ViewPager, one OrgLifeFragment per category.
 * initViews first fills chosenTypes from the string kept for "sp_org_life", then requests the
 * category list; on code 1 the list goes into orgLifeTypes and setupTabs(true) builds the adapter
 * and binds the tabs once. The operation icon sends orgLifeTypes to the "label_choose" screen with
 * request code 89, and onActivityResult rereads the selection and calls setupTabs(false) to
 * rebuild titles and fragments in place. fragments is the list handed to the adapter, and it is
 * cleared and refilled on refresh rather than reassigned.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.google.android.material.tabs.TabLayout;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.SimpleVpAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.fragment.OrgLifeFragment;
import jaltaro.dangjian.net.OrgLifeTypeBean;
import jaltaro.dangjian.widget.TitleBar;

public class OrgLifeActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View operationView;
    private TitleBar titleBar;
    List<String> tabTitles;
    private List<Fragment> fragments = new ArrayList<>();
    SimpleVpAdapter adapter;
    /**
     * Full category list from the server. It stays null until the first load succeeds, and onClick
     * checks it before opening the selection screen.
     */
    List<OrgLifeTypeBean.DataBean> orgLifeTypes;
    /**
     * Selected category type codes, or null when nothing is stored. A null or empty list means
     * every category gets a tab.
     */
    List<String> chosenTypes;

    /**
     * Splits the comma-separated string obtained for "sp_org_life" into chosenTypes, so "3,1"
     * gives ["3","1"], while an empty or null string gives null. Arrays.asList returns a
     * fixed-size list, so this list must not be added to.
     */
    private void loadSavedTypes() {
        String typesStr = k.a().d("sp_org_life");
        if (TextUtils.isEmpty(typesStr)) {
            chosenTypes = null;
        } else {
            String[] typeArray = typesStr.split(",");
            chosenTypes = Arrays.asList(typeArray);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_content);
        operationView = findViewById(R.id.iv_operation);
        viewPager = findViewById(R.id.vp_content);
        operationView.setOnClickListener(this);

        // Runs before the request starts so that chosenTypes is ready when the success callback
        // builds the tabs.
        loadSavedTypes();

        //载入标签页
        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/Zuzhishenghuo/index").a(new f<String>() {
            @Override
            public void a(ApiException e) {
                SnackbarUtils u = SnackbarUtils.a(titleBar);
                u.a("服务器错误!错误代码:" + e.getCode());
                u.b();
            }

            @Override
            public void a(String response) {
                try {
                    OrgLifeTypeBean resultBean = OrgLifeActivity.this.gson.fromJson(response, OrgLifeTypeBean.class);
                    // Code 1 means success, -1 an expired session, and any other code shows the
                    // server's msg. A response that fails to parse falls into the catch below.
                    if (resultBean.getCode() == 1) {
                        orgLifeTypes = resultBean.getData();
                        // true makes setupTabs create the adapter and bind the TabLayout, which
                        // must happen only on this first build.
                        setupTabs(true);
                    } else if (resultBean.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils u = SnackbarUtils.a(titleBar);
                        u.a(resultBean.getMsg());
                        u.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils u = SnackbarUtils.a(titleBar);
                    u.a("服务器竟然出错了!");
                    u.b();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从标签选择页返回后按新的选择刷新标签
        if (requestCode == 89 && resultCode == RESULT_OK) {
            loadSavedTypes();
            // After recreation the first load may still be pending; it will build the tabs.
            if (adapter != null) {
                setupTabs(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_operation:
                // This guard means the selection screen never gets a null list while the first
                // load is still pending.
                if (orgLifeTypes != null) {
                    i.a("label_choose")
                            .a("data", orgLifeTypes)
                            .a(89)
                            .a(activity);
                } else {
                    SnackbarUtils u = SnackbarUtils.a(titleBar);
                    u.a("数据加载中,请稍后");
                    u.a();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds tabTitles and fragments from orgLifeTypes filtered by chosenTypes, in server order
     * rather than selection order. Each matching entry in chosenTypes adds one tab, so categories
     * A,B,C with the selection "C,A" give tabs A then C, and a code listed twice gives two tabs.
     * orgLifeTypes must be non-null.
     */
    private void setupTabs(boolean needCreateFragment) {
        tabTitles = new ArrayList<>();
        // On refresh the old fragments are dropped; on the first build the list is still empty.
        if (!needCreateFragment) {
            fragments.clear();
        }
        //先设置title
        for (OrgLifeTypeBean.DataBean bean : orgLifeTypes) {
            if (chosenTypes != null && chosenTypes.size() > 0) {
                for (String t : chosenTypes) {
                    if (TextUtils.equals(t, bean.getType())) {
                        tabTitles.add(bean.getName());
                        fragments.add(OrgLifeFragment.newInstance(bean.getType()));
                    }
                }
            } else {
                tabTitles.add(bean.getName());
                fragments.add(OrgLifeFragment.newInstance(bean.getType()));
            }

        }
        //再设置数据源
        if (needCreateFragment) {
            adapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
            // Keeps every page of the first build in memory. This limit is not updated on a later
            // refresh.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // The refresh path reuses the existing adapter, which is why onActivityResult calls
            // this only when adapter is non-null.
            adapter.notifyDataSetChanged();
        }

        // Titles are applied by position after the adapter is set or refreshed, pairing the i-th
        // title with the i-th tab.
        for (int i = 0; i < tabTitles.size(); i++) {
            String tabTitle = tabTitles.get(i);
            tabLayout.b(i).b(tabTitle);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_life);
        initViews();
        initTitleBarWithTitle(titleBar, "组织生活");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
