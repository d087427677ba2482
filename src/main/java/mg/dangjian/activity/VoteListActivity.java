/*
 * Lists votes page by page with pull-to-refresh and load-more, and opens a vote's detail screen on
 * tap. The page field is shared state: refresh sets it to 1, load-more increments it, and
 * loadVotes decrements it when a request fails so the same page is requested again. The first
 * successful response builds the adapter around its data list. Later responses clear that list on
 * page 1 or append to it. When the detail screen returns RESULT_OK for request code 111, the list
 * reloads from page 1.
 */
package mg.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.VoteListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.VoteListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("vote_list")
public class VoteListActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number for the next request; listeners change it before calling loadVotes.
     */
    int page = 1;
    List<VoteListBean.DataBean> items;
    VoteListAdapter adapter;

    private void loadVotes() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/toupiao/toupiao");
        request.params("page", page + "");

        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(refreshLayout).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
                // Undoes the load-more increment; e.g. a failed request for page 3 returns page to
                // 2, so the next load-more asks for 3 again.
                if (page > 1) page--;
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    VoteListBean bean = gson.fromJson(s, VoteListBean.class);
                    if (bean.getStatus() == 1) {
                        // Only the first success builds the adapter. items becomes the response's
                        // own list, so later clear and addAll change what the adapter displays.
                        if (adapter == null) {
                            items = bean.getData();
                            adapter = new VoteListAdapter(activity, items);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Request code 111 is the one onActivityResult checks to
                                    // refresh after a vote.
                                    Router.build("vote_detail")
                                            .with("id", items.get(position).getId())
                                            .requestCode(111)
                                            .go(activity);
                                }
                            });
                            // Shown when the list has no rows, inflated into the RecyclerView's
                            // parent.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Page 1 means a refresh, so old rows are dropped. Higher pages
                            // append.
                            if (page < 2) items.clear();
                            items.addAll(bean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returns early so the failure handling below runs only for non-success
                        // statuses or exceptions.
                        return;
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout).setMessage("加载失败:" + e.getMessage()).showError();
                }
                refreshLayout.finishRefresh();
                // Same page rollback as in onError, so a failed load-more does not skip a page.
                if (page > 1) page--;
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the detail screen triggers a reload, starting again at
        // page 1.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            page = 1;
            loadVotes();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        initViews();
        initTitleBarWithTitle(titleBar, "微投票");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadVotes();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadVotes();
            }
        });

        // First load, with page still 1, which creates the adapter.
        loadVotes();
    }
}
