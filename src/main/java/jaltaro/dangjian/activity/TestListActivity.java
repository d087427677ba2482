/*
 * Shows a paged, pull-to-refresh list of exam papers of one type and opens a chosen paper in the
 * test screen only while the current time lies inside its window. The intent's type picks the
 * title and the server type parameter; 122 also adds an answer-log action. The page field is
 * shared by refresh, load-more and result handling: refresh resets it to 1, load-more increments
 * it before requesting, and a failed load steps it back. The first successful response creates the
 * adapter around the tests list, and later responses replace or extend that same list in place.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import io.reactivex.annotations.NonNull;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.TestListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.TestListBean;
import jaltaro.dangjian.widget.TitleBar;

public class TestListActivity extends BaseActivity {
    int type;//试卷类型
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    TestListAdapter adapter;
    List<TestListBean.DataBean> tests;
    private SmartRefreshLayout refreshLayout;
    /**
     * The page number is 1-based, and the next request uses it as it stands.
     */
    int page=1;

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_data);
        type=getIntent().getIntExtra("type",-1);
        // Only 121 and 122 set a title here; 122 also adds the answer-log action.
        switch (type){
            case 121://专题考试
                initTitleBarWithTitle(titleBar,"专题考试");
                break;
            case 122://答题活动
                initTitleBarWithTitle(titleBar,"答题活动");
                initLogAction();
                break;
        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // A pull-to-refresh restarts at page 1 and loads again.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page=1;
                loadTestList();
            }
        });
        // Load-more advances page before the request, and the failure paths undo the step.
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                page++;
                loadTestList();
            }
        });
        refreshLayout.b(false);
        loadTestList();
    }

    private void loadTestList() {
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhuanti/shijuan");
        // 121 sends "1"; every other value, including 122 and the -1 default, sends "2".
        request.b("type",""+((type==121)?1:2));
        request.b("page",""+page);
        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                SnackbarUtils bar = SnackbarUtils.a(refreshLayout);
                bar.a("服务器错误!错误代码:" + e.getCode());
                bar.b();
                // Rolling back means the next load-more asks for the same page again: if page 3
                // fails, page becomes 2, and the next load-more asks for 3.
                if (page > 1) page--;
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String s) {
                try {
                    TestListBean testListBean = gson.fromJson(s, TestListBean.class);
                    if (testListBean.getCode() == 1) {
                        // The adapter is created once around tests; later responses change that
                        // same list and call notifyDataSetChanged.
                        if (adapter == null) {
                            tests = testListBean.getData();
                            adapter = new TestListAdapter(activity, tests);
                            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Both times are compared in whole seconds, and the test is
                                    // strict, so a paper at exactly its start or end second counts
                                    // as expired.
                                    long time=System.currentTimeMillis()/1000;
                                    if (time<tests.get(position).getEndTime()&&time>tests.get(position).getStartTime()){
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("info_data", tests.get(position));
                                        // Request code 103 is matched in onActivityResult, which
                                        // reloads from page 1.
                                        Router.a("test")
                                                .a(103)
                                                .a(bundle)
                                                .a("type",type)
                                                .a(activity);
                                    }else {
                                        p.b("当前试卷已过期，请换套试卷试试");
                                    }
                                }
                            });
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A page-1 response replaces the list, and later pages are appended to
                            // it.
                            if (page < 2) tests.clear();
                            tests.addAll(testListBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returning here skips the page rollback below, which applies only to
                        // failed responses.
                        return;
                    } else if (testListBean.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        Router.a("login").a(activity);
                    } else {
                        SnackbarUtils bar = SnackbarUtils.a(refreshLayout);
                        bar.a(testListBean.getMsg());
                        bar.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils bar = SnackbarUtils.a(refreshLayout);
                    bar.a("加载失败:" + e.getMessage());
                    bar.b();
                }
                // Reached for code -1, for other non-success codes and for parse exceptions.
                if (page > 1) page--;
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list from page 1 after the test screen returns RESULT_OK.
        if (requestCode == 103 && resultCode == RESULT_OK) {//答题
            // 刷新页面
            page = 1;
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

    /**
     * Called only for type 122; the added action routes to "test_log".
     */
    private void initLogAction() {
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("答题记录") {
            @Override
            public void performAction(View view) {
                //进入答题记录
                Router.a("test_log").a(activity);
            }
        });
    }
}
