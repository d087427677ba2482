/*
 * Lists votes page by page and opens a vote's detail on tap. The page field drives every request.
 * One SmartRefreshLayout listener resets it to 1 and the other increments it. A RESULT_OK return
 * from the detail screen also resets it to 1, and a failed load after the first page steps it
 * back. The first code 1 reply creates the adapter around items; later replies either replace the
 * rows (page 1) or append to them.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.VoteListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.VoteListBean3;
import jaltaro.dangjian.widget.TitleBar;

public class VoteListActivity extends BaseActivity {

    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    VoteListAdapter adapter;
    List<VoteListBean3.VoteListItem> items;
    /**
     * One-based page number sent to the server. It is raised before a next-page request and
     * lowered again if that request does not succeed.
     */
    int page = 1;

    private void loadVotes() {
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/toupiao/toupiao");
        request.b("page", page + "");
        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                SnackbarUtils snackbar = SnackbarUtils.a(refreshLayout);
                snackbar.a("服务器错误!错误代码:" + e.getCode());
                snackbar.b();
                // Undoes the increment so the next attempt asks for the same page. For example, a
                // failed page 3 leaves page at 2, and the next increment asks for 3 again.
                if (page > 1) page--;
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String s) {
                try {
                    VoteListBean3 result = gson.fromJson(s, VoteListBean3.class);
                    if (result.getCode() == 1) {
                        // The adapter is built only once. items keeps the list handed to it, and
                        // later replies change that same field before notifyDataSetChanged.
                        if (adapter == null) {
                            items = result.getData();
                            adapter = new VoteListAdapter(activity, items);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The 111 here is the request code that onActivityResult
                                    // checks before reloading.
                                    i.a("vote_detail").a("id", items.get(position).getId()).a(111).a(activity);
                                }
                            });
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A page below 2 means a reload from the start, so old rows are
                            // cleared before adding. Otherwise the new page is appended.
                            if (page < 2) items.clear();
                            items.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returning here skips the page rollback below, which applies to every
                        // other outcome of this handler.
                        return;
                    } else if (result.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils snackbar = SnackbarUtils.a(refreshLayout);
                        snackbar.a(result.getMsg());
                        snackbar.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbar = SnackbarUtils.a(refreshLayout);
                    snackbar.a("加载失败:" + e.getMessage());
                    snackbar.b();
                }
                // Reached for code -1, any other code and exceptions. Stepping back keeps a failed
                // next-page request from skipping a page.
                if (page > 1) page--;
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the detail screen with RESULT_OK reloads, starting again from page 1.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            page = 1;
            loadVotes();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        // initViews assigns titleBar and starts the first load, so it must run before the title
        // bar is set up.
        initViews();
        initTitleBarWithTitle(titleBar, "微投票");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page = 1;
                loadVotes();
            }
        });
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                // Incremented before loading; both handlers in loadVotes decrement it again if
                // this load does not succeed.
                page++;
                loadVotes();
            }
        });
        loadVotes();
    }
}
