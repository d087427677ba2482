/*
 * Shows the user's answer records as a paged, pull-to-refresh list fetched from the kaoshichengji
 * endpoint. initViews wires refresh (back to page 1) and load-more (next page) to loadLogs and
 * starts the first load. loadLogs sends a GET with the current pageNo, and its callback parses the
 * reply, filters the entries and turns them into TestLogChildBean items held in logs. The first
 * successful reply builds the adapter over logs; later replies clear or append to that same list
 * and notify the adapter. A failed or rejected load steps pageNo back, so that page is requested
 * again next time.
 */
package mg.dangjian.activity;

import com.chenenyu.router.annotation.Route;
import android.os.Bundle;
import com.zhouyou.http.EasyHttp;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.TestLogAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.TestLogBean;
import mg.dangjian.net.TestLogChildBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("test_log")
public class TestLogActivity extends BaseActivity {

    private TitleBar titleBar;
    /**
     * Page number sent as the page parameter; it starts at 1, is reset to 1 on refresh and goes up
     * by one on load-more.
     */
    int pageNo = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls and first loadLogs
        // need the views; titleBar is only assigned there, so the title setup comes after it.
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar, "答题记录");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private RecyclerView recyclerView;
    /**
     * Stays null until the first successful status-1 reply; loadLogs uses this null check to
     * choose between building the list and updating it.
     */
    BaseQuickAdapter adapter;
    /**
     * The same list instance is handed to TestLogAdapter, so later clear and add calls show up
     * after notifyDataSetChanged; the click handler also reads from it by position.
     */
    List<TestLogChildBean> logs;
    private SmartRefreshLayout refreshLayout;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNo=1;
                loadLogs();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNo++;
                loadLogs();
            }
        });
        loadLogs();
    }

    private void loadLogs() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/zhuanti/kaoshichengji");
        request.params("page", "" + pageNo);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
                // Undoes the load-more increment: if loading page 3 fails, pageNo goes back to 2,
                // so the next load-more asks for page 3 again. Page 1 is never decremented.
                if (pageNo > 1) pageNo--;
            }

            @Override
            public void onSuccess(String s) {
                try {
                    TestLogBean bean = gson.fromJson(s, TestLogBean.class);
                    if (bean.getStatus() == 1) {
                        // On the first success, logs and the adapter are built whatever pageNo is.
                        if (adapter == null) {
                            logs = new ArrayList<>();
                            for (TestLogBean.DataBean datum : bean.getData()) {
                                // Only entries whose user_answer is non-empty and contains
                                // "testlist" are parsed; a parse failure drops that one entry
                                // instead of failing the whole page.
                                if (!TextUtils.isEmpty(datum.getUser_answer()) && datum.getUser_answer().contains("testlist")) {
                                    TestLogChildBean childBean = null;
                                    try {
                                        childBean = gson.fromJson(datum.getUser_answer(), TestLogChildBean.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (childBean != null) {
                                        // The raw record is kept with its parsed answers, so each
                                        // list item carries both.
                                        childBean.setLogBean(datum);
                                        logs.add(childBean);
                                    }
                                }
                            }
                            adapter = new TestLogAdapter(activity, logs);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    Bundle bundle = new Bundle();
                                    // The tapped item goes to the "test" route as a Parcelable
                                    // under "data", with review set to true.
                                    bundle.putParcelable("data",logs.get(position));
                                    Router.build("test")
                                            .with("review", true)
                                            .with(bundle)
                                            .go(activity);
                                }
                            });
                            // The empty view is attached to the RecyclerView's parent and shows
                            // while logs has no items.
                            adapter.setEmptyView(R.layout.empty_content_view,(ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        }else {
                            // A pageNo below 2 means a refresh, so old items are dropped before
                            // page 1 is added; any later page is appended.
                            if (pageNo<2) logs.clear();
                            for (TestLogBean.DataBean datum : bean.getData()) {
                                if (!TextUtils.isEmpty(datum.getUser_answer()) && datum.getUser_answer().contains("testlist")) {
                                    TestLogChildBean childBean = null;
                                    try {
                                        childBean = gson.fromJson(datum.getUser_answer(), TestLogChildBean.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (childBean != null) {
                                        childBean.setLogBean(datum);
                                        logs.add(childBean);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning skips the shared tail below, so a successful load keeps its
                        // pageNo and marks load-more as successful.
                        return;
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        // Status -1 shows the expiry toast and opens the login route.
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
                // Reached for status -1, for any other non-1 status and for a parse error: both
                // indicators stop and the page is rolled back as in onError.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (pageNo > 1) pageNo--;
            }
        });
    }
}
