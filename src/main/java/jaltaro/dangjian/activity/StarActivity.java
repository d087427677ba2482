/*
 * Shows the user's favourites as a paged list. loadStars sends the current page to
 * /api/shoucang/index. Pull-to-refresh sets page to 1 and load-more increments it before loading;
 * a failed load steps page back. The first successful response builds the StarAdapter and its
 * handlers around starList, and later responses clear or extend that same list. A long press
 * confirms, sends the item's id to /api/shoucang/del and reloads from page 1; a tap opens the web
 * target for the item.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.StarAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.SignListBean;
import jaltaro.dangjian.widget.TitleBar;

public class StarActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Same list instance the adapter was built with, so clear/addAll plus notifyDataSetChanged
     * change what is shown; assigning a new list would leave the adapter on the old one.
     */
    List<SignListBean.SignGroupBean.SignItemBean> starList;
    StarAdapter adapter;
    /**
     * 1-based page of the request in flight. It is raised before a load-more and lowered again if
     * that load fails, so after any response it names the last page that loaded.
     */
    int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar,"我的收藏");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Refresh listener: restarting at page 1 makes the success path clear starList before
        // adding rows.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page = 1;
                loadStars();
            }
        });
        // Load-more listener: asks for the next page; if that load fails, page drops back so the
        // same page is asked for next time.
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                page++;
                loadStars();
            }
        });
        // The first load runs with page 1 and builds the adapter.
        loadStars();
    }

    /**
     * The page number is sent as a string. One callback serves both the first adapter build and
     * every later refresh or append.
     */
    private void loadStars() {
        ((c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/shoucang/index")
                .b("page", "" + page))
                .a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                        // Undoes the load-more increment: a failed page 3 returns page to 2, and
                        // page 1 stays 1.
                        if (page > 1) page--;
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String s) {
                        try {
                            SignListBean signList = gson.fromJson(s, SignListBean.class);
                            if (signList.getCode() == 1) {
                                // adapter is null only before the first success, so the list,
                                // listeners, divider and empty view are set up once. Repeating
                                // addItemDecoration would stack extra dividers.
                                if(adapter==null){
                                    starList=signList.getData().getSigns();
                                    adapter = new StarAdapter(activity, starList);
                                    //我的收藏可以删除
                                    adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                                        @Override
                                        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                                            MessageDialog.build(activity)
                                                    .setTitle("删除提示")
                                                    .setMessage("是否删除该条目")
                                                    .setOkButton("OK", new OnDialogButtonClickListener() {
                                                        // The id comes from starList at the long-pressed
                                                        // position when OK is tapped. The handler returns
                                                        // false right after starting the request; the dialog
                                                        // is closed by doDismiss only on code 1.
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            ((com.zhouyou.http.request.d) com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/shoucang/del")
                                                                    .b("id", "" + starList.get(position).getSignId()))
                                                                    .a(new f<String>() {
                                                                        @Override
                                                                        public void a(ApiException e) {
                                                                            e.printStackTrace();
                                                                            SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                                                                        }

                                                                        @Override
                                                                        public void a(String s) {
                                                                            try {
                                                                                EmptyResultBean starBean = gson.fromJson(s, EmptyResultBean.class);
                                                                                // Code 1 closes the dialog and reloads from page 1
                                                                                // so the deleted row leaves starList; the server
                                                                                // message is shown whatever the code.
                                                                                if(starBean.getCode()==1){
                                                                                    baseDialog.doDismiss();
                                                                                    page=1;
                                                                                    loadStars();
                                                                                }
                                                                                SnackbarUtils.a(titleBar).a(starBean.getMsg()).a();
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                                SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                                                                            }
                                                                        }
                                                                    });
                                                            return false;
                                                        }
                                                    })
                                                    .setCancelButton("取消")
                                                    .show();
                                            // Returning true marks the long press as handled.
                                            return true;
                                        }
                                    });
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Opens the web target with baseUrl plus the item's
                                            // sign image path as web_url and its sign address as
                                            // web_extra_voice, both read from the response that
                                            // built the adapter.
                                            i.a("web")
                                                    .a("web_url", AppConfig.baseUrl + signList.getData().getSigns().get(position).getSignImage())
                                                    .a("web_extra_voice", signList.getData().getSigns().get(position).getSignAddress())
                                                    .a(activity);
                                        }
                                    });
                                    recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                                    // The empty view is attached to the RecyclerView's parent and
                                    // appears while starList is empty.
                                    adapter.setEmptyView(R.layout.empty_content_view, ((ViewGroup) recyclerView.getParent()));
                                    recyclerView.setAdapter(adapter);
                                }else{
                                    // page below 2 means a refresh or a reload after delete, so
                                    // old rows are dropped; otherwise the page is appended. After
                                    // pages 1 and 2 of 10 rows each, a refresh leaves only the 10
                                    // from page 1.
                                    if(page<2){
                                        starList.clear();
                                    }
                                    starList.addAll(signList.getData().getSigns());
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.a();
                                refreshLayout.a(true);
                                // Success returns early so the shared tail below does not step
                                // page back.
                                return;
                            } else if (signList.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else {
                                SnackbarUtils.a(refreshLayout).a(signList.getMsg()).a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                        }
                        // Reached for codes other than 1 and for parse errors: page is stepped
                        // back as in the error callback, so a later load-more asks for the same
                        // page again.
                        if (page > 1) page--;
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
    }
}
