/*
 * Fetches the list of approval categories from /api/shenpi/shenpilist and shows them in a
 * RecyclerView through ApprovalTypeAdapter. Tapping a category routes to "approval_list" with the
 * extras that ApprovalListActivity reads. A response code of -1 sends the user to the login route.
 * Any other non-success code, and any parse failure, is reported in a snackbar anchored on the
 * title bar.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.ApprovalTypeAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.GalleryListBean;
import jaltaro.dangjian.widget.TitleBar;

public class ApprovalTypeActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        // Must run before initTitleBarWithTitle, because loadApprovalTypes is where titleBar is
        // looked up; swapping the two calls would pass a null title bar.
        loadApprovalTypes();
        initTitleBarWithTitle(titleBar, "我的审批");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void loadApprovalTypes() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        // The request has no query parameters; both outcomes are handled by the anonymous callback
        // below.
        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/shenpi/shenpilist")
                .a(new f<String>() {

                    @Override
                    public void a(ApiException e) {
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                        snackbarUtils.b();
                    }

                    @Override
                    public void a(String response) {
                        try {
                            // Uses the activity's shared gson instance. A malformed body throws
                            // here and lands in the catch below.
                            GalleryListBean bean = gson.fromJson(response, GalleryListBean.class);
                            // Code 1 means success. Only this branch builds the adapter and
                            // attaches it, so on any other outcome the list stays empty.
                            if (bean.getCode() == 1) {
                                BaseQuickAdapter<GalleryListBean.DataBean, BaseViewHolder> adapter = new ApprovalTypeAdapter(activity, bean.getData());
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                                        // The item's summary becomes the next screen's "title"
                                        // (its header text) and the item's title becomes "name",
                                        // which ApprovalListActivity uses as the approval type
                                        // key.
                                        Router.build("approval_list")
                                                .with("title", bean.getData().get(position).getSummary())
                                                .with("name", bean.getData().get(position).getTitle())
                                                .go(activity);
                                    }
                                });
                                // Added at the same time as the adapter, so a single successful
                                // load adds exactly one divider.
                                recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                                recyclerView.setAdapter(adapter);
                            } else if (bean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                                snackbarUtils.a(bean.getMsg());
                                snackbarUtils.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                            snackbarUtils.a("加载失败:" + e.getMessage());
                            snackbarUtils.b();
                        }
                    }
                });
    }
}
