/*
 * Builds a tabbed ViewPager screen whose tabs depend on the integer "type" extra read in onCreate.
 * loadTabs picks a case: types 112 and 113 fetch categories over HTTP and fill titles and
 * fragments in the callback, 114 builds one tab per parcelable "child" entry, and 115 and 111 use
 * fixed title arrays whose fragments setupViewPager creates. Each successful path ends in
 * setupViewPager, which links the TabLayout to the pager, sets the adapter and writes the tab
 * texts, so titles and fragments must match in length and order by then. Separately, a background
 * EventBus subscriber sends a request to the server on each "TXT_TIMER" event.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.android.material.tabs.TabLayout;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.entity.ChildEntity;
import mg.dangjian.fragment.BranchChannelFragment;
import mg.dangjian.fragment.BranchInfoFragment;
import mg.dangjian.fragment.FollowListFragment;
import mg.dangjian.fragment.FollowPagerFragment;
import mg.dangjian.fragment.H5Fragment;
import mg.dangjian.fragment.ListFragment;
import mg.dangjian.fragment.MapFragment;
import mg.dangjian.net.AffairsTextListBean;
import mg.dangjian.net.FollowIndexBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.JumpUtils;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the router as "view_pager"; callers pass "type" and, depending on it, "title",
 * "child" or "id".
 */
@Route("view_pager")
public class ViewPagerActivity extends BaseBusActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab captions, index-aligned with fragments; assigned by loadTabs or by its HTTP callbacks
     * before setupViewPager reads them.
     */
    String[] titles;
    /**
     * Pages for SimpleVpAdapter. They are added either before setupViewPager (API and child paths)
     * or inside it (fixed-title paths), never on both sides for the same type.
     */
    private List<Fragment> fragments = new ArrayList<>();
    SimpleVpAdapter adapter;
    private TitleBar titleBar;
    /**
     * Screen variant from the "type" extra, -1 when absent; -1 matches no case in loadTabs, so
     * only the views are looked up.
     */
    int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        // Must be read before loadTabs, because both its switch and setupViewPager branch on this
        // value.
        type = getIntent().getIntExtra("type", -1);

        loadTabs();

        setStatusBarColor(R.color.colorPrimaryDark, false);



    }

    /**
     * Runs off the main thread (ThreadMode.BACKGROUND). Only the "TXT_TIMER" event acts, and only
     * while AppConfig.readingBookId is non-zero; that value is sent as "id". Status 1 is silent and -1
     * routes to "login".
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(String Event) {
        if(Event.equals("TXT_TIMER")){
            if(AppConfig.readingBookId!=0){
                GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/index/xuexijilu");
                request.params("id", "" + AppConfig.readingBookId);
                request.execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    SimpleBean simpleBean = gson.fromJson(response,SimpleBean.class);
                                    if (simpleBean.getStatus() == 1) {
                                    } else if (simpleBean.getStatus() == -1) {
                                        ToastUtils.showShort("身份信息已过期,请重新登录");
                                        Router.build("login").go(activity);
                                    } else {
                                        SnackbarUtils.with(titleBar).setMessage(simpleBean.getMsg()).show();
                                    }
                                } catch (Exception e) {
                                    // A malformed body or any exception while reading the bean
                                    // lands here and is shown as a generic server error.
                                    e.printStackTrace();
                                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Looks up the views, picks the URL template by login state, then dispatches on type. The API
     * cases finish asynchronously, so for them setupViewPager runs later, from the success
     * callback.
     */
    private void loadTabs() {
        titleBar = findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_content);
        viewPager = findViewById(R.id.vp_content);
        // A non-empty saved token selects the logged-in template below; both templates keep the
        // $active and $id placeholders for each case to fill.
        String sp_token = SPUtils.getInstance().getString("sp_token");
        // Logged-in users load the list page, others the public API
        String value = "/api/notlogin/lists?name=$active&id=$id";
        if (!TextUtils.isEmpty(sp_token))
            value = "/$active/apilist$id.html";
        // A type not listed here leaves the screen with no tabs and no title text set by this
        // method.
        switch (type) {
            case 112:
                initTitleBarWithTitle(titleBar, "四支队伍");
                // Worked example: $id becomes "" and $active becomes "fupin", giving
                // "/fupin/apilist.html" when logged in or "/api/notlogin/lists?name=fupin&id="
                // otherwise.
                value = value.replace("$id", "");
                GetRequest teamRequest = EasyHttp.get(AppConfig.baseUrl + value.replace("$active", "fupin"));
                // Only page 1 is requested; of the response, just the category list is used to
                // build tabs.
                teamRequest.params("page", "1");
                teamRequest.execute(new SimpleCallBack<String>() {

                            @Override
                            public void onError(ApiException e) {
                                e.printStackTrace();
                                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    AffairsTextListBean indexBean = gson.fromJson(response, AffairsTextListBean.class);
                                    if (indexBean.getStatus() == 1) {
                                        // titles is sized to the category count and filled in step
                                        // with fragments: one FollowListFragment per category,
                                        // keyed by "fupin" and the category id.
                                        titles = new String[indexBean.getData().getCategory().size()];
                                        for (int i = 0; i < indexBean.getData().getCategory().size(); i++) {
                                            AffairsTextListBean.DataBean.CategoryBean dataBean = indexBean.getData().getCategory().get(i);
                                            fragments.add(FollowListFragment.newInstance("fupin", dataBean.getId()));
                                            titles[i] = dataBean.getTitle();
                                        }
                                        // true tells setupViewPager that fragments are already
                                        // built and must not be added again.
                                        setupViewPager(true);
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
                break;
            case 113:
                initTitleBarWithTitle(titleBar, "在线学习");

                GetRequest studyRequest = EasyHttp.get(AppConfig.baseUrl + "/api/index/daohangcategory");
                // Sends type=1; each entry of the returned data list becomes one tab in order.
                studyRequest.params("type", "1");
                studyRequest.execute(new SimpleCallBack<String>() {

                            @Override
                            public void onError(ApiException e) {
                                e.printStackTrace();
                                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    FollowIndexBean indexBean = gson.fromJson(response, FollowIndexBean.class);
                                    if (indexBean.getStatus() == 1) {
                                        titles = new String[indexBean.getData().size()];
                                        for (int i = 0; i < indexBean.getData().size(); i++) {
                                            FollowIndexBean.DataBean dataBean = indexBean.getData().get(i);
                                            // First match wins: is_link 2 gives a web page of the
                                            // entry's url; active "dianzishu" gives a ListFragment
                                            // by title; a non-empty category list gives a nested
                                            // FollowPagerFragment; otherwise a FollowListFragment
                                            // for the active value with id -1. For example, an
                                            // entry with is_link 2 and active "dianzishu" gets the
                                            // H5Fragment.
                                            if (dataBean.getIs_link() == 2) {
                                                fragments.add(H5Fragment.newInstance(dataBean.getUrl()));
                                            } else if (indexBean.getData().get(i).getActive().equals("dianzishu")) {
                                                //电子书和其他不一样
                                                fragments.add(ListFragment.newInstance(dataBean.getTitle()));
                                            } else if (dataBean.getCategory() != null && dataBean.getCategory().size() > 0) {
                                                fragments.add(FollowPagerFragment.newInstance(dataBean));
                                            } else {
                                                fragments.add(FollowListFragment.newInstance(indexBean.getData().get(i).getActive(), -1));
                                            }
                                            titles[i] = dataBean.getTitle();
                                        }
                                        setupViewPager(true);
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
                break;
            case 114:

                initTitleBarWithTitle(titleBar, getIntent().getStringExtra("title"));
                List<ChildEntity> list = getIntent().getParcelableArrayListExtra("child");
                // One tab per child entry, in the order given, each fragment chosen by its active
                // value. With no children, no page is set up and the screen shows only its title.
                if (list!=null&&list.size()>0) {
                    titles = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        titles[i] = list.get(i).getTitle();
                        fragments.add(JumpUtils.createFragment(list.get(i).getActive()));
                    }
                    setupViewPager(true);
                }
                break;
            case 115:
                initTitleBarWithTitle(titleBar, "支部学习频道");
                // Fixed titles with is_api false. setupViewPager matches these exact strings to
                // build fragments and has no fallback for type 115, so a title renamed here but
                // not there leaves that tab without a page.
                titles = new String[4];
                titles[0] = "基本信息";
                titles[1] = "工作信息";
                titles[2] = "支部动态";
                titles[3] = "组织频次";
                setupViewPager(false);

                break;
            case 111:
                initTitleBarWithTitle(titleBar, "大数据");
                // Unlike type 115, a title here with no match in setupViewPager falls back to a
                // ListFragment of that title.
                titles = new String[6];
                titles[0] = "地图";
                titles[1] = "民族分析";
                titles[2] = "性别分析";
                titles[3] = "年龄分析";
                titles[4] = "学历分析";
                titles[5] = "在岗分析";
                setupViewPager(false);
                break;
        }
    }

    /**
     * Expects titles to be set. With is_api true, fragments must already hold one page per title.
     * With is_api false, it appends pages per title: specific ones for types 115 and 111, and a
     * ListFragment per title for any other type.
     */
    private void setupViewPager(boolean is_api) {
        // The selected tab gets a custom TextView inflated from layout_vp_title_selected;
        // unselecting clears the custom view so the plain tab text shows again.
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
                    // Used when a tab is selected before the loop at the end of this method has
                    // set its text; titles[0] assumes that tab is the first one.
                    tv.setText(titles[0]);
                }
                tab.setCustomView(tv);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Tabs are created from the adapter set below, and setupWithViewPager keeps tab selection
        // and page position in sync.
        tabLayout.setupWithViewPager(viewPager);

        // Fragments for fixed tabs are built here; API tabs already filled them
        if (!is_api) {

            if (type == 115) {
                // Branch id from the "id" extra, -1 if absent, passed to every branch page; "支部动态"
                // gets a ListFragment keyed "支部动态:" plus the id, e.g. id 7 gives "支部动态:7".
                int zhibu_id =  getIntent().getIntExtra("id",-1);
                for(String item: titles){
                    if (TextUtils.equals(item,"基本信息"))
                        fragments.add(BranchInfoFragment.newInstance(zhibu_id));
                    else if(TextUtils.equals(item,"工作信息"))
                        fragments.add(BranchChannelFragment.newInstance("工作信息",zhibu_id));
                    else if(TextUtils.equals(item,"支部动态"))
                        fragments.add(ListFragment.newInstance(item+":"+zhibu_id));
                   else if(TextUtils.equals(item,"组织频次"))
                        fragments.add(BranchChannelFragment.newInstance("组织频次",zhibu_id));
                }
            } else if (type == 111) {
                for (String item : titles) {
                    if (TextUtils.equals(item, "地图")) {
                        fragments.add(new MapFragment());
                    } else if (TextUtils.equals(item, "民族分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/minzufenxi.html"));
                    } else if (TextUtils.equals(item, "性别分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/xingbiefenxi.html"));
                    } else if (TextUtils.equals(item, "年龄分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/nianling.html"));
                    } else if (TextUtils.equals(item, "学历分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/xueli.html"));
                    } else if (TextUtils.equals(item, "在岗分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/zaigang.html"));
                    } else {
                        fragments.add(ListFragment.newInstance(item));
                    }
                }
            } else
                for (String item : titles) {
                    fragments.add(ListFragment.newInstance(item));
                }
        }


        // Built only once fragments is complete, so the adapter's page count matches titles.
        adapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);

        // Keeps every page alive once created, so switching tabs does not recreate fragments; with
        // the six type-111 tabs the limit is 6.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);

        for (int i = 0; i < titles.length; i++) {
            // Overrides each tab's text by index. getTabAt returns null past the adapter's count,
            // so titles must not be longer than fragments.
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }


}
