package mg.dangjian.activity;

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
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.RankLogListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.RankLogBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

public class RankLogActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    RankLogListAdapter adapter;
    List<RankLogBean.DataBean> dataList;
    /**
     * Page 1 is the first page. Refresh resets pageNo to 1, and load-more increments it before the
     * request.
     */
    int pageNo = 1;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                pageNo = 1;
                loadData();
            }
        });
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                pageNo++;
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        // Each call fetches the single page given by the current pageNo.
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/jifenjilu/apilist/");
        request.b("page", "" + pageNo);
        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                utils.a("服务器错误!错误代码:" + e.getCode());
                utils.b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String s) {
                try {
                    RankLogBean rankLogBean = gson.fromJson(s, RankLogBean.class);
                    // Status 1 is success, -1 means the login expired, and any other value carries
                    // a message to show.
                    if (rankLogBean.getStatus() == 1) {
                        // The first success creates the adapter around the response list. Later
                        // successes mutate dataList and then notify the adapter.
                        if (adapter == null) {
                            dataList = rankLogBean.getData();
                            adapter = new RankLogListAdapter(activity, dataList);
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A pageNo below 2 means a refresh, so the old rows are dropped before
                            // the new page is added.
                            if (pageNo < 2) {
                                dataList.clear();
                            }
                            dataList.addAll(rankLogBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returns early, so the trailing refreshLayout calls run only after a
                        // non-success status or a parse failure.
                        return;
                    } else if (rankLogBean.getStatus() == -1) {//登录过期了，需要重新登录
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.a(refreshLayout);
                        utils.a(rankLogBean.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                    utils.a("服务器竟然出错了!");
                    utils.b();
                }
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 112 reloads the list from page 1.
        if (requestCode == 112 && resultCode == RESULT_OK) {
            pageNo = 1;
            loadData();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar, "积分明细");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
