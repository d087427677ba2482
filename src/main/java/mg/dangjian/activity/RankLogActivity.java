/*
 * Shows the user's points log as a paged list with pull-to-refresh and load-more. pageNo holds the
 * page to fetch: refresh resets it to 1, load-more raises it, and a failed request above page 1
 * lowers it again so the same page is retried. The first successful reply creates the adapter, and
 * later replies clear the list on page 1 or append to it. A status of -1 sends the user to the
 * login screen.
 */
package mg.dangjian.activity;

import com.chenenyu.router.annotation.Route;
import android.content.Intent;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.RankLogListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.RankLogBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("rank_log")
public class RankLogActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    RankLogListAdapter adapter;
    List<RankLogBean.DataBean> dataList;
    /**
     * Page of the next request. It starts at 1, and the rollbacks never take it below 1.
     */
    int pageNo = 1;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNo = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNo++;
                loadData();
            }
        });

        // The first page loads as soon as the listeners are set, so refreshLayout and titleBar
        // must already be found.
        loadData();
    }

    private void loadData() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/jifenjilu/apilist/");
        request.params("page", "" + pageNo);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                // Undoes the load-more increment: a failed fetch of page 3 leaves pageNo at 2, so
                // the next load-more asks for page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    RankLogBean rankLogBean = gson.fromJson(s, RankLogBean.class);
                    if (rankLogBean.getStatus() == 1) {
                        // The first reply binds the adapter and the empty view; after that,
                        // dataList is edited in place and the adapter is notified.
                        if (adapter == null) {
                            dataList = rankLogBean.getData();
                            adapter = new RankLogListAdapter(activity, dataList);
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Page 1 (a refresh) replaces the rows; later pages append.
                            if (pageNo < 2) {
                                dataList.clear();
                            }
                            dataList.addAll(rankLogBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning skips the rollback and indicator handling below, which only
                        // failed statuses and parse errors reach.
                        return;
                    } else if (rankLogBean.getStatus() == -1) {//登录过期了，需要重新登录
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(rankLogBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
                // Shared rollback for every non-success path in this callback.
                if (pageNo > 1) {
                    pageNo--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 112 and RESULT_OK reloads from the first page.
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
