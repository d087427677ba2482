/*
 * Lists score records page by page from /jifenjilu/apilist/, with pull-to-refresh and load-more.
 * Every load goes through loadPage, which sends the shared pageIndex. Refresh resets it to 1,
 * load-more raises it, and any failed load lowers it again when it is above 1. The first
 * successful reply creates the adapter around the returned list, and later replies either clear
 * that list on page 1 or append to it. A reply code of -1 routes to "login".
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.RankLogListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.ScoreListBean;
import jaltaro.dangjian.widget.TitleBar;

public class RankLogActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * The page asked for next; it starts at 1, and the rollback checks never take it below 1.
     */
    int pageIndex = 1;
    RankLogListAdapter adapter;
    private TitleBar titleBar;

    /**
     * The same list object is held by adapter, so later pages change it in place and notify the
     * adapter instead of replacing it.
     */
    List<ScoreListBean.ScoreItemBean> items;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar, "积分明细");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }


    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadPage();
            }
        });
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull RefreshLayout refreshLayout) {
                // The page number is raised before the request and lowered again if it fails, so
                // the next load-more asks for the same page.
                pageIndex++;
                loadPage();
            }
        });
        // The first page loads as soon as the views are wired, without waiting for a refresh
        // gesture.
        loadPage();

    }

    private void loadPage() {
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.BASE_URL + "/jifenjilu/apilist/");
        // The page is the only parameter, sent as a decimal string, e.g. "3".
        request.b("page", pageIndex + "");
        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                // Rolling back keeps a failed load-more from skipping a page. Asking for page 3
                // and failing leaves pageIndex at 2, so the next load-more asks for 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                SnackbarUtils utils = SnackbarUtils.with(titleBar);
                utils.setMessage("服务器错误!错误代码:" + e.getCode());
                utils.b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String s) {
                try {
                    ScoreListBean scoreListBean = gson.fromJson(s, ScoreListBean.class);
                    if (scoreListBean.getCode() == 1) {//返回数据正常
                        // While adapter is null, the reply's list becomes items directly, whatever
                        // page was asked for. Later replies clear it only when pageIndex is 1, so
                        // a refresh replaces the list and load-more appends to it.
                        if (adapter == null) {
                            items = scoreListBean.getData();
                            adapter = new RankLogListAdapter(activity, items);
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            if (pageIndex < 2) {
                                items.clear();
                            }
                            items.addAll(scoreListBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returning here skips the page rollback at the end, which only the
                        // failure branches need.
                        return;
                    } else if (scoreListBean.getCode() == -1) {
                        // An expired session sends the user to the "login" route, and then falls
                        // through to the rollback below.
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.with(refreshLayout);
                        utils.setMessage(scoreListBean.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    // A reply that does not parse as ScoreListBean lands here and is treated like
                    // a server error.
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.with(titleBar);
                    utils.setMessage("服务器竟然出错了!");
                    utils.b();
                }
                // A shared rollback for code -1, any other non-1 code, and parse errors.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 112 with RESULT_OK reloads from the first page; any other code is ignored.
        switch (requestCode) {
            case 112:
                if (resultCode == RESULT_OK) {
                    pageIndex = 1;
                    loadPage();
                }
                break;
        }
    }
}
