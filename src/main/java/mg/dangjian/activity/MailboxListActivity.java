/*
 * Lists mailbox letters page by page with pull-to-refresh and load-more, and opens a letter or the
 * compose screen. The page counter drives every fetch. Refresh, and a RESULT_OK return under
 * request code 110, reset it to 1; load-more increments it; loadMailboxList rolls it back when a
 * fetch beyond page 1 does not succeed. The first successful response builds the adapter over its
 * list. Later responses replace that list's contents on page 1 or append to it otherwise.
 */
package mg.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.MailboxListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.MailboxListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("mail_box_list")
public class MailboxListActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private TextView releaseView;

    /**
     * The list the adapter was built over; later pages clear and extend this same object rather
     * than replacing it.
     */
    List<MailboxListBean.DataBean.ListBean> mailboxList;
    MailboxListAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * One-based and shared by refresh, load-more and the result handler.
     */
    int page = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the compose route and the detail route use request code 110, so a RESULT_OK from
        // either reloads the first page.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            page = 1;
            loadMailboxList();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_release) {
            Router.build("add_mail").requestCode(110).go(activity);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view_release);
        initViews();
        // Runs after initViews because titleBar is assigned there.
        initTitleBarWithTitle(titleBar, "书记信箱");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        releaseView = findViewById(R.id.tv_release);
        releaseView.setText("写信");
        releaseView.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadMailboxList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadMailboxList();
            }
        });

        // First load of page 1 as soon as the views are bound.
        loadMailboxList();
    }

    private void loadMailboxList() {
        EasyHttp.get(AppConfig.baseUrl + "/api/xinxiang/index")
                .params("page", page + "")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();

                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                        // Undoes the increment made by load-more. For example, load-more moves
                        // page from 2 to 3; a failure puts it back to 2, so the next load-more
                        // asks for page 3 again. finishLoadMore(false) marks the load as failed.
                        if (page > 1) page--;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            final MailboxListBean listBean = gson.fromJson(s, MailboxListBean.class);
                            if (listBean.getStatus() == 1) {
                                // The adapter is created only on the first successful response;
                                // from then on data flows through mailboxList.
                                if (adapter == null) {
                                    mailboxList = listBean.getData().getList();
                                    adapter = new MailboxListAdapter(activity, mailboxList);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Sends the tapped letter and the response's is_fabu
                                            // flag as is_reply, with request code 110, so a posted
                                            // reply triggers a reload here.
                                            Router.build("mail_box_detail")
                                                    .requestCode(110)
                                                    .with("data", listBean.getData().getList().get(position))
                                                    .with("is_reply", listBean.getData().isIs_fabu())
                                                    .go(activity);
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Page 1 replaces the contents, for example after a refresh,
                                    // while page 2 or later appends to the rows already shown.
                                    if (page < 2) {
                                        mailboxList.clear();
                                    }
                                    mailboxList.addAll(listBean.getData().getList());
                                    adapter.notifyDataSetChanged();
                                }
                                // The success path stops both indicators and returns, skipping the
                                // page rollback below.
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(true);
                                return;
                            } else if (listBean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(refreshLayout).setMessage(listBean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                        }
                        // Reached for non-success statuses and parse failures alike: it rolls back
                        // page beyond 1 and stops both refresh and load-more.
                        if (page > 1) page--;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }
}
