/*
 * Shows a paged list from /api/chuishao/index, tracked by the page field. One refresh listener
 * resets page to 1, another increments it, and a failed load rolls the increment back. The first
 * successful response builds the adapter over items. Later responses either replace items (page 1)
 * or append to it, then notify the adapter. The server decides whether the release button is
 * shown. Returning from the release screen with RESULT_OK reloads page 1, and an item click opens
 * the detail route unless the item's keshiId is -1.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.WhistleListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.ListResponse;
import jaltaro.dangjian.widget.TitleBar;

public class WhistleListActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private TextView tvRelease;
    private SmartRefreshLayout refreshLayout;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 98 is the same number onClick passes when it opens the release route, so only a
        // successful return from there reloads the first page.
        if (requestCode == 98 && resultCode == RESULT_OK) {
            page = 1;
            loadPage();
        }
    }

    /**
     * The page number is 1-based and is raised before a request, then lowered again on failure, so
     * it stays on the last page that loaded.
     */
    int page = 1;
    /**
     * Keeps the list given to the adapter, and later pages clear and extend this list before
     * calling notifyDataSetChanged.
     */
    List<ListResponse.ListData.WhistleItem> items;
    WhistleListAdapter adapter;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_release) {
            Router.build("whistle_release").a(98).go(activity);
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

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        tvRelease = findViewById(R.id.tv_release);
        tvRelease.setText("吹哨");
        tvRelease.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                // Starts over from the first page, and the success path then clears items before
                // adding the new rows.
                page = 1;
                loadPage();
            }
        });
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                // Raised before the request, and onError or a non-1 reply lowers it again.
                page++;
                loadPage();
            }
        });
        // First load on screen creation, with page still 1.
        loadPage();
    }

    private void loadPage() {
        c request = EasyHttp.
                c(AppConfig.baseUrl + "/api/chuishao/index");
        request.b("page", page + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // Rolls back a failed later page so the next try asks for the same page: if page 3
                // fails, page returns to 2, and the next increment requests 3 again. The page
                // never drops below 1.
                if (page > 1) {
                    page--;
                }
                SnackbarUtils.with(refreshLayout)
                        .setMessage("服务器错误!错误代码:" + e.getCode())
                        .b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    ListResponse response = gson.fromJson(s, ListResponse.class);
                    if (response.getCode() == 1) {
                        // The server's canRelease flag decides on every successful load whether
                        // the release button is visible.
                        tvRelease.setVisibility(response.getData().canRelease() ? View.VISIBLE : View.GONE);
                        if (adapter == null) {
                            items = response.getData().getList();
                            adapter = new WhistleListAdapter(activity, items);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                                    // Items whose keshiId is -1 are not opened, and a snackbar is
                                    // shown instead.
                                    if (items.get(position).getKeshiId() != -1) {
                                        Router
                                                .build("whistle_detail")
                                                .with("id", items.get(position).getId())
                                                .with("keshistatus", items.get(position).getKeshiStatus())
                                                .with("kid", items.get(position).getKeshiId() + "")
                                                .with("status", items.get(position).getStatus())
                                                .with("title", items.get(position).getTitle())
                                                .go(activity);
                                    } else {
                                        SnackbarUtils.with(refreshLayout)
                                                .setMessage("无权报到")
                                                .a();
                                    }
                                }
                            });
                            // Uses the RecyclerView's parent as the container for the
                            // empty-content layout.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Page 1 replaces the rows, and any later page appends to them.
                            if (page < 2) {
                                items.clear();
                            }
                            items.addAll(response.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returning here skips the page rollback below, so only a code-1 reply
                        // keeps the new page number.
                        return;
                    } else if (response.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout)
                                .setMessage(response.getMsg())
                                .a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout)
                            .setMessage("加载失败:" + e.getMessage())
                            .b();
                }
                // Reached on a non-1 code or a caught exception, and undoes the page increment the
                // same way onError does.
                if (page > 1) {
                    page--;
                }
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }
}
