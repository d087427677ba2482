/*
 * Displays a paged list of server records that are kept only when their content parses into a
 * TestLogChildBean. pageIndex is shared state: the refresh listener resets it to 1, the load-more
 * listener increments it, and loadData sends it as the page parameter. Every failure steps it back
 * by one when it is above 1. The first response with code 1 builds testLogs and the adapter. Later
 * responses either replace the list (page 1) or append to it, then notify the adapter. Tapping a
 * row opens the "test" route in review mode with that record.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.TestLogAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.TestLogBean;
import jaltaro.dangjian.net.TestLogChildBean;
import jaltaro.dangjian.widget.TitleBar;

public class TestLogActivity extends BaseActivity {
     private RecyclerView recyclerView;
     private SmartRefreshLayout refreshLayout;
    /**
     * Sent as the page parameter. When the server call fails, or returns a code other than 1, it
     * is stepped back, so a failed load-more asks for the same page next time.
     */
    int pageIndex = 1;
    /**
     * Created only on the first successful response and then reused, so later pages clear or fill
     * this same instance in place; the click handler reads rows from it by position.
     */
    List<TestLogChildBean> testLogs;
    /**
     * Stays null until the first response with code 1; that null check decides whether loadData
     * builds the list or updates it.
     */
    BaseQuickAdapter adapter;
    private TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        // Must run before initTitleBarWithTitle, because initView is what assigns titleBar.
        initView();
        initTitleBarWithTitle(titleBar, "答题记录");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initView() {
        titleBar=findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        // pull to refresh: reload from the first page
        refreshLayout.a(new d() {

            @Override
            public void a(@NonNull j refreshLayout) {
                pageIndex=1;
                loadData();
            }
        });
        // load more: request the next page
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                pageIndex++;
                loadData();
            }
        });
        // The first request uses pageIndex 1 from the field initializer.
        loadData();
    }

    private void loadData() {
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhuanti/kaoshichengji");
        request.b("page", pageIndex + "");

        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                snackbarUtils.b();
                // Undoes the load-more increment but never goes below 1; for example, failing on
                // page 3 leaves pageIndex at 2.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String s) {
                try {
                    // Any exception from here on, such as bad JSON or a null data list, is caught
                    // below; that path shows a generic message and rolls pageIndex back.
                    TestLogBean logBean = gson.fromJson(s, TestLogBean.class);
                    if (logBean.getCode() == 1) {
                        if (adapter == null) {
                            testLogs = new ArrayList<>();
                            for (TestLogBean.DataBean dataBean : logBean.getData()) {
                                // only entries whose content holds a test list are shown
                                if (!TextUtils.isEmpty(dataBean.getContent())&&dataBean.getContent().contains("testlist")) {
                                    TestLogChildBean childBean;
                                    // A record that contains the marker but does not parse as a
                                    // TestLogChildBean is dropped on its own rather than failing
                                    // the whole page.
                                    try {
                                        childBean = gson.fromJson(dataBean.getContent(), TestLogChildBean.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        childBean = null;
                                    }
                                    if (childBean != null) {
                                        // Attaches the outer record to the parsed child, so each
                                        // row holds both.
                                        childBean.setLogData(dataBean);
                                        testLogs.add(childBean);
                                    }
                                }
                            }
                            adapter = new TestLogAdapter(activity, testLogs);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    Bundle bundle=new Bundle();
                                    // position is used directly as an index into testLogs. The row
                                    // goes as a Parcelable under "data", together with a review
                                    // flag of true.
                                    bundle.putParcelable("data",testLogs.get(position));
                                    i.a("test").a("review",true).a(bundle).a(activity);
                                }
                            });
                            // The empty view is placed in the RecyclerView's parent and shows when
                            // no record passed the filter.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Page 1 means a refresh, so old rows are dropped first; any higher
                            // page appends, e.g. page 2's kept rows follow page 1's.
                            if (pageIndex < 2) {
                                testLogs.clear();
                            }
                            // Same filtering and parsing as the first-load branch; change both
                            // together.
                            for (TestLogBean.DataBean dataBean : logBean.getData()) {
                                if (!TextUtils.isEmpty(dataBean.getContent())&&dataBean.getContent().contains("testlist")) {
                                    TestLogChildBean childBean;
                                    try {
                                        childBean = gson.fromJson(dataBean.getContent(), TestLogChildBean.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        childBean = null;
                                    }
                                    if (childBean != null) {
                                        childBean.setLogData(dataBean);
                                        testLogs.add(childBean);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returning here skips the rollback below, which therefore runs only for
                        // non-1 codes and exceptions.
                        return;
                    } else {
                        // -1: login has expired
                        if (logBean.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            // After opening the login route, control still falls through to the
                            // pageIndex rollback below.
                            i.a("login").a(activity);
                        } else {
                            SnackbarUtils snackbarUtils = SnackbarUtils.a(refreshLayout);
                            snackbarUtils.a(logBean.getMsg());
                            snackbarUtils.a();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器竟然出错了!");
                    snackbarUtils.b();
                }
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }
}
