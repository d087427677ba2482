/*
 * The follow screen: one tab per navigation item returned by the server. The view is inflated once
 * in onCreate, and each onCreateView runs initView, which loads the logo and fetches the
 * navigation list. The endpoint depends on whether a token is saved. On status 1, initTabs turns
 * each item into a page fragment, links the TabLayout to the ViewPager and gives the selected tab
 * a custom title view. The search button opens SearchActivity with a transition from that button.
 */
package mg.dangjian.fragment;

import android.content.Intent;
import com.zhouyou.http.EasyHttp;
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

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.activity.SearchActivity;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.FollowIndexBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TransitionUtils;
import com.blankj.utilcode.util.SPUtils;

public class FollowFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Tab labels in reply order; the first one is also the fallback text for a selected tab that
     * has no text.
     */
    String[] tabTitles;

    SimpleVpAdapter pagerAdapter;

    /**
     * The last parsed navigation reply; initTabs reads it, so it must be set first.
     */
    FollowIndexBean indexBean;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            TransitionUtils.startActivityWithTransition(activity, new Intent(activity, SearchActivity.class), searchButton);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once per fragment instance with no parent; onCreateView returns this same view
        // every time.
        rootView = View.inflate(getActivity(), R.layout.fragment_follow, null);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(rootView);
        return rootView;
    }


    private View searchButton;


    private TabLayout tabLayout;

    private ViewPager viewPager;


    private View rootView;

    private List<Fragment> fragments = new ArrayList<>();


    private void initTabs() {
        //初始化标题
        tabTitles = new String[indexBean.getData().size()];
        // Clearing the page list and listeners lets initTabs run again without doubling the pages
        // or stacking selection listeners.
        fragments.clear();
        tabLayout.clearOnTabSelectedListeners();


        for (int i = 0; i < indexBean.getData().size(); i++) {
            FollowIndexBean.DataBean item = indexBean.getData().get(i);

            tabTitles[i] = item.getTitle();


            // Page type per item: is_link 2 opens its URL in an H5Fragment. A non-empty category
            // list gets a FollowPagerFragment. Anything else gets a FollowListFragment for its
            // active value, with -1 as the second argument.
            if (item.getIs_link() == 2) {
                H5Fragment h5Fragment = H5Fragment.newInstance(item.getUrl());
                fragments.add(h5Fragment);
            } else {
                if (item.getCategory() != null && item.getCategory().size() > 0) {
                    fragments.add(FollowPagerFragment.newInstance(item));
                } else {
                    FollowListFragment listFragment = FollowListFragment.newInstance(item.getActive(), -1);
                    fragments.add(listFragment);
                }
            }


        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // Removing the custom view returns the tab to its plain look.
                tab.setCustomView((View) null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_vp_title_selected, null);
                // Tab text is set only by the loop at the end of initTabs, so a selection fired
                // before that loop falls back to the first title.
                if (tab.getText() != null) {
                    textView.setText(tab.getText());
                } else {
                    textView.setText(tabTitles[0]);
                }

                tab.setCustomView((View) textView);
            }
        });


        tabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来

        pagerAdapter = new SimpleVpAdapter(getChildFragmentManager(), fragments);

        // The limit equals the page count, so every page is kept alive once it has been created.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);

        // The texts are set after the adapter has built the tabs; this expects one tab per title.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setText(tabTitles[i]);
        }


    }


    private ImageView logoView;

    public void initView(View view) {
        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        tabLayout = view.findViewById(R.id.tab_content);
        viewPager = view.findViewById(R.id.vp_content);
        logoView = view.findViewById(R.id.iv_logo);
        ConstraintLayout titleBar = view.findViewById(R.id.title_bar);

        // The wait dialog stays up while the request runs; both callbacks call
        // TipDialog.dismiss().
        WaitDialog.show(activity, "请稍候...");
        if (!TextUtils.isEmpty(AppConfig.logoUrl)) {

            // The logo is loaded from AppConfig.logoUrl only when that value is non-empty.
            Glide.with(activity).load(AppConfig.logoUrl).into(logoView);

        }


        // An empty saved "sp_token" selects the not-logged-in navigation endpoint; otherwise the
        // category endpoint is used.
        EasyHttp.get(AppConfig.baseUrl + (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token")) ? "/api/notlogin/daohang" : "/api/index/daohangcategory")).execute(new SimpleCallBack<String>() {

            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();

                e.printStackTrace();

                ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
            }


            @Override
            public void onSuccess(String s) {
                try {
                    TipDialog.dismiss();
                    indexBean = gson.fromJson(s, FollowIndexBean.class);

                    // Only status 1 builds the tabs; -1 routes to login; any other status only
                    // shows the message.
                    if (indexBean.getStatus() == 1) {

                        initTabs();

                    } else if (indexBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {


                        ToastUtils.showShort(indexBean.getMsg());
                    }

                } catch (Exception e) {
                    // This also catches failures thrown while initTabs builds the tabs.
                    e.printStackTrace();

                    ToastUtils.showShort("服务器竟然出错了!");
                }


            }
        });


    }


}
