/*
 * Shows organisation-life categories as tabs of a ViewPager, with one OrgLifeFragment per
 * category. onCreate calls initViews, which reads the saved comma-separated category filter and
 * requests the category list. When the reply has status 1, the list is kept in data and
 * populateTabs(true) builds the adapter and tabs. The operation icon sends that list to the label
 * chooser with request code 89, and onActivityResult rereads the filter and rebuilds the pages in
 * place through populateTabs(false). Status -1 routes to the login screen; other statuses and
 * errors show a snackbar.
 */
package mg.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.android.material.tabs.TabLayout;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.fragment.OrgLifeFragment;
import mg.dangjian.net.OrgLifeTypeBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

public class OrgLifeActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View operationView;

    SimpleVpAdapter adapter;

    List<OrgLifeTypeBean.DataBean> data;
    List<String> titles;
    List<String> typeFilter;

    /**
     * Created in the initializer so populateTabs can append to it before any adapter exists; the
     * same list object is handed to the adapter, and later it is cleared and refilled rather than
     * replaced.
     */
    private List<Fragment> fragments;

    {
        fragments = new ArrayList<>();
    }

    /**
     * Reads the chosen category names from shared preferences. A missing or empty value gives
     * null, which populateTabs treats as showing every category; for example the stored value
     * "a,b" becomes the list [a, b].
     */
    private void loadTypeFilter() {
        String types = SPUtils.getInstance().getString("sp_org_life");
        if (TextUtils.isEmpty(types)) {
            typeFilter = null;
        } else {
            typeFilter = Arrays.asList(types.split(","));
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_content);
        operationView = findViewById(R.id.iv_operation);
        viewPager = findViewById(R.id.vp_content);
        operationView.setOnClickListener(this);

        loadTypeFilter();

        // The request is asynchronous, so initViews returns before data is set; until the callback
        // runs, tapping the operation icon only shows a loading message.
        EasyHttp.post(AppConfig.baseUrl + "/api/Zuzhishenghuo/index")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            OrgLifeTypeBean baseBean = gson.fromJson(s, OrgLifeTypeBean.class);
                            if (baseBean.getStatus() == 1) {
                                data = baseBean.getData();
                                // true because this is the first build: the adapter is created
                                // here, and onActivityResult only rebuilds once it exists.
                                populateTabs(true);
                            } else if (baseBean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(baseBean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 89 is the request code used when opening the label chooser
        if (requestCode == 89 && resultCode == RESULT_OK) {
            // Rereads the preference so the rebuild below uses the latest stored filter; if the
            // first load is still pending, it will read this value when it arrives.
            loadTypeFilter();
            // After recreation the first load may still be pending; it will build the tabs.
            if (adapter != null) {
                populateTabs(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_operation:
                if (data != null) {
                    Router.build("label_choose")
                            .with("data", data)
                            .requestCode(89)
                            .go(activity);
                } else {
                    SnackbarUtils.with(titleBar).setMessage("数据加载中,请稍后").show();
                }
                break;
            default:
                break;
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

    /**
     * Rebuilds titles and the page list from data, keeping the server's order. With a non-empty
     * filter, a category is kept once for each filter entry equal to its name, so tab order
     * follows data, not the filter; with no filter, every category gets a tab. Titles and
     * fragments are appended in pairs, so index i names page i.
     */
    private void populateTabs(boolean init) {
        titles = new ArrayList<>();
        if (!init) {
            // Only rebuilds clear the list; on the first build it is still empty.
            fragments.clear();
        }

        for (OrgLifeTypeBean.DataBean b : data
        ) {

            if (typeFilter != null && typeFilter.size() > 0) {
                for (String t : typeFilter
                ) {
                    if (TextUtils.equals(t, b.getName())) {
                        titles.add(b.getTitle());
                        fragments.add(OrgLifeFragment.newInstance(b.getName()));
                    }
                }
            } else {
                titles.add(b.getTitle());
                fragments.add(OrgLifeFragment.newInstance(b.getName()));
            }
        }

        if (init) {
            adapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
            // Keeps every page alive at once, so switching tabs does not recreate the fragments.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // The list the adapter was built with has been refilled in place, so notifying the
            // adapter is enough to show the new pages.
            adapter.notifyDataSetChanged();
        }
        // Tab text is set by index after setup or notify, once the TabLayout has a tab for each
        // page.
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            tabLayout.getTabAt(i).setText(title);
        }
    }
}
