/*
 * Shows a paged list from the chuishao index endpoint and reloads it on pull-to-refresh, on
 * load-more, and when the release screen returns RESULT_OK. The 1-based page field is shared by
 * all three triggers. It is changed before loadList runs and rolled back when a load fails. The
 * first successful load builds the adapter around the whistles list; later loads clear that list
 * for page 1 or append to it. An item click opens "whistle_detail" with the row's fields, except
 * for rows whose keshiid is -1.
 */
package mg.dangjian.activity;

import android.app.Activity;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import mg.dangjian.adapter.WhistleListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.WhistleListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

/**
 * Registered with the router under "whistle_list".
 */
@Route("whistle_list")
public class WhistleListActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private TextView releaseText;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 98 matches the release launch in onClick; only RESULT_OK triggers a reload from
        // page 1.
        switch (requestCode) {
            case 98:
                if (resultCode == Activity.RESULT_OK) {
                    page = 1;
                    loadList();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_release:
                // Started for a result so onActivityResult can refresh the list after a release.
                Router.build("whistle_release").requestCode(98).go(activity);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recycler_view_release);
        initViews();
        initTitleBarWithTitle(titleBar, "支部吹哨");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Example: a load-more on page 3 asks for page 4; if that fails, page returns to 3 so the next
     * load-more asks for 4 again.
     */
    int page =  1;
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        releaseText = findViewById(R.id.tv_release);

        // The label is shown or hidden later by the is_fabu flag in each successful response.
        releaseText.setText("吹哨");
        releaseText.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request; loadList rolls it back on failure.
                ++page;
                loadList();
            }
        });

        // loadData
        loadList();
    }

    /**
     * This is the list given to the adapter; later pages are cleared or appended in place before
     * notifyDataSetChanged.
     */
    List<WhistleListBean.DataBean.ListBean> whistles;
    WhistleListAdapter adapter;
    private void loadList() {
        GetRequest getRequest = EasyHttp.get(AppConfig.baseUrl + "/api/chuishao/index")
                .params("page", "" + page);

        getRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // On a network error, both refresh indicators are stopped, and
                // finishLoadMore(false) marks the load-more as failed.
                SnackbarUtils.with(refreshLayout)
                        .setMessage("服务器错误!错误代码:" + e.getCode())
                        .showError();
                refreshLayout.finishRefresh();
                if (page > 1) page--;
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    WhistleListBean bean = gson.fromJson(s, WhistleListBean.class);
                    if (bean.getStatus() == 1) {
                        // Only responses whose is_fabu is true show the release label.
                        releaseText.setVisibility(bean.getData().isIs_fabu() ? View.VISIBLE : View.GONE);

                        // The first success wires the adapter, the click handler and the empty
                        // view once; later responses only change the data.
                        if (adapter == null) {
                            whistles = bean.getData().getList();
                            adapter = new WhistleListAdapter(activity, whistles);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // A keshiid of -1 blocks opening the detail and shows a
                                    // snackbar instead.
                                    if (whistles.get(position).getKeshiid() != -1) {
                                        // kid is passed as a String, matching
                                        // getStringExtra("kid") in WhistleProgressActivity.
                                        Router.build("whistle_detail")
                                                .with("id", whistles.get(position).getId())
                                                .with("keshistatus", whistles.get(position).getKeshistatus())
                                                .with("kid", "" + whistles.get(position).getKeshiid())
                                                .with("status", whistles.get(position).getStatus())
                                                .with("title", whistles.get(position).getCategory_title())
                                                .go(activity);
                                    } else {
                                        SnackbarUtils.with(refreshLayout)
                                                .setMessage("无权报到")
                                                .show();
                                    }
                                }
                            });
                            // The empty view is attached to the RecyclerView's parent and is shown
                            // while the list has no items.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Page 1 replaces the current rows; any higher page appends to them.
                            if (page < 2)
                                whistles.clear();

                            whistles.addAll(bean.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning here skips the page rollback below, which applies only to
                        // failed loads.
                        return;
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");

                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout)
                                .setMessage(bean.getMsg())
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout)
                            .setMessage("加载失败:" + e.getMessage())
                            .showError();
                }
                // Non-1 statuses and parse errors also roll the page back, so a failed load-more
                // does not skip a page.
                if (page > 1) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
