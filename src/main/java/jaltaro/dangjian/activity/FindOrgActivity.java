/*
 * Shows a paged list of organizations from /api/zhibu/zuzhi in a FindOrgAdapter. initViews
 * registers two listeners, one resetting page to 1 and one incrementing it; both call loadData,
 * which also runs once at startup. The first successful reply builds the adapter around dataList.
 * Later replies clear that list on page 1 or append to it, and failures roll page back so the
 * failed page is requested again. Every item tap passes the same "apply_org" route, whichever row
 * was tapped.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.FindOrgAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.BranchSearchResponse;
import jaltaro.dangjian.widget.TitleBar;

public class FindOrgActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    BaseQuickAdapter adapter;
    /**
     * Set from the first successful reply, then cleared or extended by later replies.
     */
    List<BranchSearchResponse.OrgListData.OrgItem> dataList;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page number sent as "page"; rollbacks never take it below 1.
     */
    int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar, "找组织");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                // Resetting to 1 makes the next successful reply replace the list rather than
                // append to it.
                page = 1;
                loadData();
            }
        });
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                // For example, page goes from 1 to 2 here. If the request for page 2 fails, it
                // returns to 1.
                page++;
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibu/zuzhi");
        request.b("page", page + "");

        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                snackbarUtils.b();
                // The ApiException path rolls page back just like the shared tail at the end of
                // the String callback.
                if (page > 1) page--;
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String json) {
                try {
                    BranchSearchResponse branchResponse = gson.fromJson(json, BranchSearchResponse.class);
                    // Code 1 is success. Code -1 means the login has expired and leads to the
                    // "login" route. Other codes show the server's msg.
                    if (branchResponse.getCode() == 1) {
                        // The first success builds the adapter and places the empty view in the
                        // RecyclerView's parent. Later successes only update dataList.
                        if (adapter == null) {
                            dataList = branchResponse.getData().getList();
                            adapter = new FindOrgAdapter(activity, dataList);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The position is not used, so every row passes the same
                                    // route.
                                    i.a("apply_org").a(activity);
                                }
                            });

                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Page 1 replaces the list and later pages append to it. For example,
                            // two pages of 10 items give 20 rows.
                            if (page < 2) dataList.clear();
                            dataList.addAll(branchResponse.getData().getList());
                            adapter.notifyDataSetChanged();
                        }

                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returning here skips the rollback at the end, which only failed replies
                        // should reach.
                        return;
                    } else if (branchResponse.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.a(refreshLayout);
                        utils.a(branchResponse.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                    utils.a("服务器竟然出错了!");
                    utils.b();
                }
                // Shared tail for a code other than 1 or a parse failure. For example, a failed
                // page 3 sets page back to 2.
                if (page > 1) page--;
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }
}
