/*
 * Shows a tabbed pager whose tabs and pages depend on the integer "type" extra read in onCreate.
 * initContent sets the title and then, for each known type, does one of three things: fills titles
 * with fixed labels, asks the server for a tab list, or reads children from the intent. Each of
 * these paths that produces tabs ends in setupViewPager, which builds the pages if they were not
 * already added, attaches the adapter and writes the tab labels. The titles array and fragments
 * list are shared by these steps and must line up index by index. A separate EventBus handler
 * posts a reading record for the current book when a timer event arrives.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.zhouyou.http.request.c;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.SimpleVpAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.entity.ChildEntity;
import jaltaro.dangjian.fragment.BranchChannelFragment;
import jaltaro.dangjian.fragment.BranchInfoFragment;
import jaltaro.dangjian.fragment.FollowListFragment;
import jaltaro.dangjian.fragment.FollowPagerFragment;
import jaltaro.dangjian.fragment.H5Fragment;
import jaltaro.dangjian.fragment.ListFragment;
import jaltaro.dangjian.fragment.MapFragment;
import jaltaro.dangjian.net.ActivityListBean;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.FollowIndexBean;
import jaltaro.dangjian.utils.NavigationHelper;
import jaltaro.dangjian.widget.TitleBar;

public class ViewPagerActivity extends BaseBusActivity {

    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Tab labels. Its length sets how many labels are written, and label i goes to tab i in
     * setupViewPager.
     */
    String[] titles;
    /**
     * Pages in tab order. Network callbacks and setupViewPager append to it, so entry i must pair
     * with titles[i].
     */
    private List<Fragment> fragments=new ArrayList<>();
    SimpleVpAdapter adapter;

    /**
     * Screen variant. It is -1 when the extra is absent, which matches no case in initContent and
     * leaves the screen with no title, tabs or pages.
     */
    int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // Read before initContent, because both the switch there and setupViewPager branch on it.
        type=getIntent().getIntExtra("type",-1);
        initContent();
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

    /**
     * Runs on an EventBus background thread. Only the "TXT_TIMER" event with a nonzero
     * AppConfig.readingBookId posts a request; every other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(String event) {
        if (event.equals("TXT_TIMER") && AppConfig.readingBookId != 0) {
            com.zhouyou.http.request.a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/xuexijilu");
            // The book id is sent as a decimal string, e.g. 42 becomes "42".
            request.b("id", "" + AppConfig.readingBookId);
            ((c) request).a(new f<String>() {
                @Override
                public void a(ApiException e) {

                    // A failed request shows its error code in a snackbar built on the title bar
                    // view.
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                    snackbarUtils.b();
                }

                @Override
                public void a(String response) {
                    try {
                        EmptyResultBean emptyResultBean = gson.fromJson(response, EmptyResultBean.class);
                        // Code -1 shows the expired-identity message and goes to the "login"
                        // route; any code other than 1 shows the server's msg; code 1 is left
                        // silent.
                        if (emptyResultBean.getCode() == -1) {

                            p.b("身份信息已过期,请重新登录");
                            i.a("login")
                                    .a(activity);
                        } else if (emptyResultBean.getCode() != 1) {
                            SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                            snackbarUtils.a(emptyResultBean.getMsg());
                            snackbarUtils.a();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器竟然出错了!");
                        snackbarUtils.b();
                    }
                }
            });
        }
    }

    private void initContent(){
        titleBar=findViewById(R.id.title_bar);
        tabLayout=findViewById(R.id.tab_content);
        viewPager=findViewById(R.id.vp_content);
         String activityUrl;
        // The value read for "sp_token" chooses the URL template. When it is empty or null, the
        // query-string form is used; otherwise the path form. In both, $active and $id are
        // placeholders replaced later.
        if (TextUtils.isEmpty(k.a().d("sp_token"))){
            activityUrl="/api/notlogin/lists?name=$active&id=$id";
        }else {
            activityUrl="/$active/apilist$id.html";
        }
        // Types other than these five set nothing, so the screen stays blank.
        switch (type){
            case 111:
                initTitleBarWithTitle(titleBar,"大数据");
                titles=new String[6];
                titles[0]="地图";
                titles[1]="民族分析";
                titles[2]="性别分析";
                titles[3]="年龄分析";
                titles[4]="学历分析";
                titles[5]="在岗分析";
                // false tells setupViewPager to build the pages itself from these fixed labels.
                setupViewPager(false);
                break;
            case 112:
                initTitleBarWithTitle(titleBar,"四支队伍");
                // Example: logged out, "/api/notlogin/lists?name=$active&id=$id" becomes
                // "/api/notlogin/lists?name=fupin&id="; logged in, "/$active/apilist$id.html"
                // becomes "/fupin/apilist.html".
                String url=activityUrl.replace("$id","").replace("$active","fupin");
                com.zhouyou.http.request.a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl+url);
                // Only page 1 is requested, so the tabs are whatever that page lists.
                request.b("page","1");
                ((c) request).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                        snackbarUtils.b();
                    }

                    @Override
                    public void a(String s) {
                        try {
                            ActivityListBean bean = gson.fromJson(s, ActivityListBean.class);
                            // Each list item becomes one tab. Its name is the label and its id
                            // selects the list shown on that page.
                            if (bean.getCode() == 1) {
                                titles=new String[bean.getData().getList().size()];

                                for (int i = 0; i <bean.getData().getList().size(); i++) {
                                    ActivityListBean.ActivityGroupBean.ActivityItemBean data = bean.getData().getList().get(i);
                                    fragments.add(FollowListFragment.newInstance("fupin",data.getId()));
                                    titles[i]=data.getName();
                                }
                                // true because the pages were added in the loop. Tabs appear only
                                // once this response arrives; until then only the title shows.
                                setupViewPager(true);
                            } else if (bean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login")
                                        .a(activity);
                            } else {
                                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                                snackbarUtils.a(bean.getMsg());
                                snackbarUtils.a();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                            snackbarUtils.a("服务器竟然出错了!");
                            snackbarUtils.b();
                        }
                    }
                });
                break;
            case 113:
                initTitleBarWithTitle(titleBar,"在线学习");
                // Fetches the category list that becomes the tabs of this screen.
                com.zhouyou.http.request.a_2 request1 = com.zhouyou.http.a_2.c(AppConfig.baseUrl+"/api/index/daohangcategory");
                request1.b("type", "1");
                ((c) request1).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                        snackbarUtils.b();
                    }

                    @Override
                    public void a(String s) {
                        try {
                            FollowIndexBean bean = gson.fromJson(s, FollowIndexBean.class);
                            if (bean.getCode() == 1) {
                                titles=new String[bean.getData().size()];

                                for (int i = 0; i <bean.getData().size(); i++) {
                                    FollowIndexBean.DataBean data = bean.getData().get(i);
                                    // Picks the page for each entry, first match wins. Type 2
                                    // loads its url in a web page; category "dianzishu" gets a
                                    // list by title; an entry with children gets a nested pager;
                                    // any other entry gets a list for its category with id -1.
                                    if (data.getType() == 2) {
                                        fragments.add(H5Fragment.newInstance(data.getUrl()));
                                    } else if (bean.getData().get(i).getCategory().equals("dianzishu")) {
                                        fragments.add(ListFragment.newInstance(data.getTitle()));
                                    } else {
                                        if (data.getChildren() != null && data.getChildren().size() > 0) {
                                            fragments.add(FollowPagerFragment.newInstance(data));
                                        } else {
                                            fragments.add(FollowListFragment.newInstance(data.getCategory(),-1));
                                        }
                                    }
                                    // The label is the entry's title whichever page type was
                                    // chosen.
                                    titles[i]=data.getTitle();
                                }
                                setupViewPager(true);
                            } else if (bean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login")
                                        .a(activity);
                            } else {
                                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                                snackbarUtils.a(bean.getMsg());
                                snackbarUtils.a();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                            snackbarUtils.a("服务器竟然出错了!");
                            snackbarUtils.b();
                        }
                    }
                });

                break;
            case 114:
                initTitleBarWithTitle(titleBar,getIntent().getStringExtra("title"));
                List<ChildEntity> childs=getIntent().getParcelableArrayListExtra("child");
                // Each child adds its label and its fragment at the same index. With no children,
                // no page is set up and the screen shows only its title.
                if (childs != null && childs.size()>0) {
                    titles=new String[childs.size()];

                    for (int i = 0; i < childs.size();i++) {
                        titles[i]=childs.get(i).getLabel();
                        // NavigationHelper turns each child's value into its page.
                        fragments.add(NavigationHelper.getFragmentForType(childs.get(i).getValue()));
                    }

                    setupViewPager(true);
                }
                break;
            case 115:
                initTitleBarWithTitle(titleBar,"支部学习频道");
                titles=new String[4];
                titles[0]="基本信息";
                titles[1]="工作信息";
                titles[2]="支部动态";
                titles[3]="组织频次";
                setupViewPager(false);
                break;
        }
    }

    /**
     * When hasFragment is true, the caller has already filled fragments in step with titles. When
     * it is false, pages are built here from the labels: branch pages for type 115, map and chart
     * pages for type 111, and a plain list per label for any other type.
     */
    private void setupViewPager(boolean hasFragment){
        // One callback gives the tab a TextView inflated from layout_vp_title_selected, and
        // another passes a null view to the tab. The custom look is therefore moved from tab to
        // tab rather than kept on all of them.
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
                    // When tab.d() returns null, the first label is shown instead.
                    textView.setText(titles[0]);
                }
                tab.a(textView);
            }

            @Override
            public void a(TabLayout.g tab) {
            }
        });
        // Tabs are linked to the pager before the adapter is set; the loop at the end then
        // overwrites each tab's text by index.
        tabLayout.setupWithViewPager(viewPager);
        if (!hasFragment){
            if (type==115){
                // Branch id from the "id" extra, -1 if absent; every branch page receives it.
                int id=getIntent().getIntExtra("id",-1);
                for (String title : titles) {
                    if (TextUtils.equals(title, "基本信息")) {
                        fragments.add(BranchInfoFragment.newInstance(id));
                    } else if (TextUtils.equals(title, "工作信息")) {
                        fragments.add(BranchChannelFragment.newInstance("工作信息", id));
                    } else if (TextUtils.equals(title, "支部动态")) {

                        // The list is keyed by label and id, e.g. id 7 gives "支部动态:7".
                        fragments.add(ListFragment.newInstance(title + ":" + id));
                    } else if (TextUtils.equals(title, "组织频次")) {
                        fragments.add(BranchChannelFragment.newInstance("组织频次", id));
                    }
                }
            }else if(type==111){
                // The map tab gets a native map page, and each analysis tab loads its own page
                // under AppConfig.baseUrl.
                for (String title : titles) {
                    if (TextUtils.equals(title, "地图")) {
                        fragments.add(new MapFragment());
                    } else if (TextUtils.equals(title, "民族分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/minzufenxi.html"));
                    } else if (TextUtils.equals(title, "性别分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/xingbiefenxi.html"));
                    } else if (TextUtils.equals(title, "年龄分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/nianling.html"));
                    } else if (TextUtils.equals(title, "学历分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/xueli.html"));
                    } else if (TextUtils.equals(title, "在岗分析")) {
                        fragments.add(H5Fragment.newInstance(AppConfig.baseUrl + "/index/zhibu/zaigang.html"));
                    } else {
                        fragments.add(ListFragment.newInstance( title));
                    }
                }
            }else {
                for (String title : titles) {
                    fragments.add(ListFragment.newInstance(title));
                }
            }
        }
        adapter=new SimpleVpAdapter(getSupportFragmentManager(),fragments);
        // The limit equals the page count, so every page stays alive once built instead of being
        // rebuilt after swiping away. With zero pages, ViewPager raises the limit to its minimum
        // of 1.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        // Runs after setAdapter, when the linked TabLayout has one tab per page. titles and
        // fragments must be the same length for every index here to find a tab.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.b(i).b(titles[i]);
        }
    }
}
