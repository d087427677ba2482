/*
 * Shows one category of messages as a paged, pull-to-refresh list. The category id and title
 * arrive in the launching intent. loadMessages fetches a page: on the first success it builds the
 * adapter, and on later successes it merges the page into the existing list, while pageIndex
 * tracks the page last requested. For category 7 each unread item is marked on tap; for any other
 * category markMessageType makes one request for the whole category after the first page loads. A
 * successful marking sets RESULT_OK, which MessageTypeActivity uses to reload its categories.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;

import com.chenenyu.router.annotation.Route;

import mg.dangjian.R;
import mg.dangjian.adapter.MessageListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.MessageListBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("message_list")
public class MessageListActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * List handed to the adapter on the first successful load; later loads clear or extend this
     * same list in place instead of replacing it, and item clicks read from it by position.
     */
    List<MessageListBean.DataBean.ListBean> messages;
    MessageListAdapter adapter;
    /**
     * One-based page number sent with each request; refresh resets it to 1, load-more increments
     * it, and failed loads step it back so the same page is asked for again next time.
     */
    int pageIndex = 1;
    private int messageType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The "id" extra is the category id, defaulting to -1 when absent; it is sent as the id
        // parameter of every page request.
        messageType = getIntent().getIntExtra("id", -1);
        initTitleBarWithTitle(titleBar, getIntent().getStringExtra("title"));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadMessages();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request goes out so loadMessages reads the new page; the
                // failure handlers undo the step.
                ++pageIndex;
                loadMessages();
            }
        });
        // Initial load of page 1, made only after both listeners are attached.
        loadMessages();
    }

    private void loadMessages() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/message/index");
        request.params("id", messageType + "");
        request.params("page", pageIndex + "");
        request.execute(new SimpleCallBack<String>() {

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
                // Undoes the load-more increment: if page 3 fails, pageIndex returns to 2 and the
                // next load-more asks for 3 again. A failed page 1 leaves it at 1.
                if (pageIndex > 1) pageIndex--;
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    final MessageListBean bean = gson.fromJson(s, MessageListBean.class);
                    if (bean.getStatus() == 1) {
                        // The null adapter doubles as a first-load flag, so the click listener,
                        // the category request, the divider and the empty view are set up only
                        // once.
                        if (adapter == null) {
                            messages = bean.getData().getList();
                            adapter = new MessageListAdapter(activity, messages);
                            // Only category 7 marks messages one at a time on tap; every other
                            // category goes through the single bulk request in markMessageType.
                            if (messageType == 7) {
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                                        // Tapping an item whose local flag already says read sends
                                        // no request.
                                        if (!messages.get(position).isIs_read()) {
                                            GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/message/messagejilu");
                                            request.params("id", messages.get(position).getId() + "");
                                            request.execute(new SimpleCallBack<String>() {
                                                @Override
                                                public void onError(ApiException e) {
                                                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                                                }

                                                @Override
                                                public void onSuccess(String s) {
                                                    try {
                                                        SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                                        if (bean.getStatus() == 1) {
                                                            // Updates the local flag and redraws just that row
                                                            // instead of refetching the page; RESULT_OK tells
                                                            // the launching screen that something changed.
                                                            messages.get(position).setIs_read(true);
                                                            adapter.notifyItemChanged(position);
                                                            setResult(RESULT_OK);
                                                        } else if (bean.getStatus() == -1) {
                                                            ToastUtils.showShort("身份信息已过期,请重新登录");
                                                            Router.build("login").go(activity);
                                                        } else {
                                                            SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // Called only from this first-load branch, so each opening of the
                                // screen makes one category request rather than one per page.
                                markMessageType();
                            }
                            // Added only here so that reloads do not stack another divider onto
                            // the list.
                            recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                            // The empty layout is inflated against the RecyclerView's parent, and
                            // the adapter shows it whenever the list has no items.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A refresh (page 1) replaces the contents, and any later page is
                            // appended. For example, after pages 1 and 2 are shown, pulling to
                            // refresh clears both and leaves only the new page 1.
                            if (pageIndex < 2) messages.clear();
                            messages.addAll(bean.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning here skips the failure tail below, which would roll back
                        // pageIndex.
                        return;
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
                // Reached on any status other than 1 or on an exception while parsing or binding:
                // both indicators stop and a load-more page is rolled back, as in onError.
                refreshLayout.finishRefresh();
                if (pageIndex > 1) pageIndex--;
                refreshLayout.finishLoadMore();
            }
        });
    }


    /**
     * Sends the category as the type parameter. Success sets RESULT_OK, status -1 routes to login,
     * and other statuses show the server message; nothing here touches the list or the refresh
     * indicators.
     */
    private void markMessageType() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/message/messagejilu_type");
        request.params("type", messageType + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                    if (bean.getStatus() == 1) {
                        setResult(RESULT_OK);
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    }else {
                        SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }
}
