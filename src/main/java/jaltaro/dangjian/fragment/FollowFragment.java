/*
 * Home tab page that loads a list of navigation categories and builds one ViewPager page and one
 * tab for each. The layout is inflated once in onCreate and reused; initViews runs only the first
 * time, so the category request is sent once per fragment instance. On a code-1 response setupTabs
 * turns each category into a web page, a nested pager or a plain list, depending on its type and
 * children. The search button opens the search screen with a shared-view transition.
 */
package jaltaro.dangjian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.activity.SearchActivity;
import jaltaro.dangjian.adapter.SimpleVpAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.net.FollowIndexBean;
import jaltaro.dangjian.utils.TransitionUtils;

public class FollowFragment extends BaseFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView logoView;
    private View searchButton;
    private View rootView;

    SimpleVpAdapter pagerAdapter;
    /**
     * Tab titles in category order; they are kept so each tab can be given its title after the
     * pager is attached.
     */
    String[] titles;
    /**
     * Last parsed category response; setupTabs reads it, so it must be set before setupTabs runs.
     */
    FollowIndexBean indexBean;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                TransitionUtils.startActivityWithSharedView(activity, new Intent(activity, SearchActivity.class), searchButton);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent so the same view can be returned from every onCreateView call.
        rootView = View.inflate(getActivity(), R.layout.fragment_follow, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so it is detached from the old container before being
        // returned again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // tabLayout is set only by initViews, so this works as a run-once guard for binding the
        // views and sending the request.
        if (tabLayout == null) {
            initViews(rootView);
        }
        return rootView;
    }

    private void setupTabs() {
        // The titles array and the fragments list are rebuilt together, so index i of each refers
        // to the same category.
        titles = new String[indexBean.getData().size()];
        fragments.clear();
        for (int i = 0; i < indexBean.getData().size(); i++) {
            FollowIndexBean.DataBean temp = indexBean.getData().get(i);
            titles[i] = temp.getTitle();
            // Type 2 becomes a web page at the category URL; a category with children becomes a
            // nested pager; any other becomes a list for the category id, with -1 as the second
            // argument.
            if (temp.getType() == 2) {
                fragments.add(H5Fragment.newInstanceWithUrl(temp.getUrl()));
            } else if (temp.getChildren() != null && temp.getChildren().size() > 0) {
                fragments.add(FollowPagerFragment.newInstance(temp));
            } else {
                fragments.add(FollowListFragment.newInstance(temp.getId(), -1));
            }
        }

        tabLayout.a(new TabLayout.d() {
            @Override
            public void b(TabLayout.Tab tab) {
                // This callback clears the tab's custom view, so the tab falls back to its plain
                // text.
                tab.setCustomView((View) null);
            }

            @Override
            public void c(TabLayout.Tab tab) {
                // This callback inflates the selected-title layout and sets it as the tab's custom
                // view, using the tab's own text or, when that is null, the first title.
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_vp_title_selected, null);
                if (tab.d() != null) {
                    textView.setText(tab.d());
                } else {
                    textView.setText(titles[0]);
                }
                tab.setCustomView(textView);
            }

            @Override
            public void a(TabLayout.Tab tab) {
            }
        });
        // The tabs are linked to the pager before the adapter is set; the loop below then sets
        // each tab's title from titles.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new SimpleVpAdapter(getChildFragmentManager(), fragments);
        // Keeps every page in memory, e.g. five categories give a limit of 5, so switching tabs
        // never recreates a page.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);

        for (int i = 0; i < titles.length; i++) {
            //根据角标获取tab
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Gives the tab at index i the title of the category at the same index.
            tab.b(titles[i]);
        }
    }

    public void initViews(View rootView) {
        searchButton = rootView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        tabLayout = rootView.findViewById(R.id.tab_content);
        viewPager = rootView.findViewById(R.id.vp_content);
        logoView = rootView.findViewById(R.id.iv_logo);
        ConstraintLayout rlTitleBar = rootView.findViewById(R.id.title_bar);
        // The wait dialog opens before the request; both callbacks call TipDialog.dismiss first,
        // so it also closes when parsing fails.
        WaitDialog.show(activity, "请稍候...");
        if (!TextUtils.isEmpty(AppConfig.logoUrl)) {
            // Loaded only when AppConfig.logoUrl is non-empty. Otherwise the layout's own
            // image stays.
            Glide.with(activity).load(AppConfig.logoUrl).into(logoView);
        }

        // without a saved token the public navigation endpoint is used
        c request = (c) EasyHttp.c(AppConfig.baseUrl +
                (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token")) ?
                        "/api/notlogin/daohang" : "/api/index/daohangcategory"));
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    TipDialog.dismiss();
                    indexBean = gson.fromJson(s, FollowIndexBean.class);
                    if (indexBean.getCode() == 1) {
                        setupTabs();
                    } else if (indexBean.getCode() == -1) {
                        ToastUtils.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        ToastUtils.b(indexBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.b("服务器竟然出错了!");
                }
            }

            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                // The error message includes the error code from the exception.
                ToastUtils.b("服务器错误!错误代码:" + e.getCode());
            }
        });

    }
}
