/*
 * Shows a paged list of quiz papers for type 121 or 122, fetched from the server one page at a
 * time. Pull-to-refresh resets to page 1, and load-more advances the page. A failed load steps the
 * page back so the next attempt retries it. Tapping an item child opens the test screen only
 * inside the paper's open window, and an OK result from that screen reloads the first page.
 */
package mg.dangjian.activity;

import com.chenenyu.router.annotation.Route;
import android.content.Intent;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

import io.reactivex.annotations.NonNull;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.TestListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.TestListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("test_list")
public class TestListActivity extends BaseActivity {

    /**
     * Read from the intent. Type 121 is sent to the server as "1", any other value as "2".
     */
    int testType;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    TestListAdapter listAdapter;
    List<TestListBean.DataBean> listData;

    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page counter shared by refresh, load-more and the request.
     */
    int pageNumber = 1;

    private void loadTestList() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/zhuanti/shijuan");
        request.params("type", testType == 121 ? "1" : "2");
        request.params("page", "" + pageNumber);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(refreshLayout).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                // Undoes the load-more increment so the failed page is requested again; page 1
                // never drops below 1.
                if (pageNumber > 1) pageNumber--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    TestListBean body = gson.fromJson(s, TestListBean.class);
                    if (body.getStatus() == 1) {
                        // The first successful response creates the adapter around the returned
                        // list. Later responses change that same list in place, so the adapter
                        // sees the new rows.
                        if (listAdapter == null) {
                            listData = body.getData();
                            listAdapter = new TestListAdapter(activity, listData);
                            listAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Current time in epoch seconds, compared with the paper's
                                    // start and end times; both bounds are exclusive.
                                    long current = System.currentTimeMillis() / 1000;
                                    if (current < listData.get(position).getEndtime() &&
                                            current > listData.get(position).getBgtime()) {
                                        //在试卷开放时间内,可以参加
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("info_data", listData.get(position));
                                        // Request code 103 matches the check in onActivityResult.
                                        Router.build("test")
                                                .requestCode(103)
                                                .with(bundle)
                                                .with("type", testType)
                                                .go(activity);
                                    } else {
                                        ToastUtils.showShort("当前试卷已过期，请换套试卷试试");
                                    }
                                }
                            });

                            // The empty placeholder is attached to the RecyclerView's parent.
                            listAdapter.setEmptyView(R.layout.empty_content_view, ((ViewGroup) recyclerView.getParent()));
                            recyclerView.setAdapter(listAdapter);
                        } else {
                            // Page 1 replaces the existing rows; later pages append to them.
                            if (pageNumber < 2) {
                                listData.clear();
                            }
                            listData.addAll(body.getData());
                            listAdapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returns early so the failure tail below runs only for bad status or
                        // exceptions.
                        return;
                    } else if (body.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(body.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout).setMessage("加载失败:" + e.getMessage()).showError();
                }
                // Same rollback as in onError, so the failed page is retried.
                if (pageNumber > 1) pageNumber--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Take the result from the test page, refresh the list on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == RESULT_OK) {
            // Resets to page 1 so the reload replaces the list instead of appending.
            pageNumber = 1;
            loadTestList();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    //添加答题记录按钮
    private void addRecordAction() {
        titleBar.setActionTextColor(0xFFFFFFFF);
        titleBar.addAction(new TitleBar.TextAction("答题记录") {
            @Override
            public void performAction(View view) {
                Router.build("test_log").go(activity);
            }
        });
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);

        // Defaults to -1: no title is set, no record action is added, and the server receives type
        // "2".
        testType = getIntent().getIntExtra("type", -1);

        // Only type 122 gets the answer-record action.
        switch (testType) {
            case 121:
                initTitleBarWithTitle(titleBar, "专题考试");
                break;
            case 122:
                initTitleBarWithTitle(titleBar, "答题活动");
                //添加答题记录
                addRecordAction();
                break;
        }

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pageNumber = 1;
                loadTestList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                pageNumber++;
                loadTestList();
            }
        });
        // Pages load only when the user pulls up, not automatically at the list's end.
        refreshLayout.setEnableAutoLoadMore(false);

        // First load, using page 1.
        loadTestList();
    }
}
