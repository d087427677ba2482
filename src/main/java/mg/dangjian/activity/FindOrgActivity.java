/*
 * Shows a paged list of organisations from "/api/zhibu/zuzhi" with pull-to-refresh and load-more.
 * initViews sets up both gestures and starts the first load. Each gesture changes the shared page
 * counter, and then loadData fetches that page. The first successful reply creates the adapter
 * around the returned list, and later replies change that same list in place. A failed or rejected
 * load rolls back a load-more increment, so the same page is asked for again next time.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.zhouyou.http.EasyHttp;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import mg.dangjian.adapter.FindOrgAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.BranchBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

/**
 * Description:找组织
 */
public class FindOrgActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Null until the first successful reply; that null check decides between creating the adapter
     * and updating its list.
     */
    BaseQuickAdapter adapter;
    /**
     * The same list object the adapter holds; later pages are cleared into or appended to it in
     * place.
     */
    List<BranchBean.DataBean.ListBean> dataList;

    private SmartRefreshLayout refreshLayout;


    /**
     * 1-based page counter shared by the refresh and load-more handlers and by loadData.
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
        refreshLayout = findViewById(R.id.refreshLayout);

        // Setting page to 1 makes loadData replace the list instead of adding to it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadData();
            }
        });
        // page is raised before the request; the callbacks lower it again if the load fails.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        GetRequest getRequest = EasyHttp.get(AppConfig.baseUrl + "/api/zhibu/zuzhi");
        getRequest.params("page", page + "");
        getRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                // Undo a load-more increment; a failed refresh stays at page 1.
                if (page > 1) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    BranchBean schoolList = gson.fromJson(s, BranchBean.class);
                    if (schoolList.getStatus() == 1) {
                        // The first reply creates the adapter; the empty view is attached to the
                        // RecyclerView's parent.
                        if (adapter == null) {
                            dataList = schoolList.getData().getList();
                            adapter = new FindOrgAdapter(activity, dataList);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Every row opens the same "apply_org" route, and no data from
                                    // the tapped row is passed.
                                    Router.build("apply_org").go(activity);
                                }
                            });
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Page 1 means a refresh, so the old rows are removed before the new
                            // ones are added.
                            if (page < 2) {
                                dataList.clear();
                            }
                            dataList.addAll(schoolList.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning skips the rollback below, which is only for a rejected status
                        // or a parse error.
                        return;
                    } else if (schoolList.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        // The server's message for any other status is shown in a snackbar on the
                        // refresh layout.
                        SnackbarUtils.with(refreshLayout).setMessage(schoolList.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
                // Undo the load-more increment, for example from 4 back to 3, so the next
                // load-more asks for page 4 again.
                if (page > 1) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
