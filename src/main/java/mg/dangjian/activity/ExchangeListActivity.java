/*
 * Shows a paged list whose title, endpoint and row type depend on the integer "type" extra: 1011
 * loads shop items and 1012 loads exchange orders, while any other value loads nothing. onCreate
 * calls initViews, which reads the type, wires pull-to-refresh and load-more, and makes the first
 * loadData call. loadData uses the shared page counter to request one page, then either creates
 * the adapter on the first success or changes the shared dataList in place on later ones. Failed
 * or rejected loads roll page back, so the next load-more asks for the same page again.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.request.PostRequest;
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
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;

import com.chenenyu.router.annotation.Route;

import mg.dangjian.R;
import mg.dangjian.adapter.ExchangListAdapter;
import mg.dangjian.adapter.MarketListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.ExchangeListBean;
import mg.dangjian.net.MarketListBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("exchange_list")
public class ExchangeListActivity extends BaseActivity {
    /**
     * Set once in initViews; also used as the anchor view for every snackbar on this screen.
     */
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Created only by the first successful response; null means no page has been shown yet, and
     * that null check chooses between building the list and updating it.
     */
    private BaseQuickAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * The list the adapter was built with; later responses clear and add to this same object, so
     * the adapter and the click handlers always index the rows on screen.
     */
    private List dataList;

    /**
     * Read once from the intent; it picks both the title and which request branch loadData runs.
     */
    int pageType;

    /**
     * 1-based page number sent to the server; refresh sets it to 1 and load-more adds one before
     * the request starts.
     */
    int page = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 73 and RESULT_OK reloads from the first page, which replaces
        // the list rather than appending to it.
        if (requestCode == 73 && resultCode == RESULT_OK) {
            page = 1;
            loadData();
        }
    }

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

        // -1 when the extra is missing; that value matches no case, so the title is left unset and
        // loadData sends no request.
        pageType = this.getIntent().getIntExtra("type", -1);

        switch (pageType) {
            case 1011:
                //爱心超市
                initTitleBarWithTitle(titleBar, "爱心超市");
                break;
            case 1012:
                //兑换中心
                initTitleBarWithTitle(titleBar, "兑换中心");
                break;
            default:
                break;
        }

        // Resetting page to 1 makes loadData clear dataList before adding the reply, so a refresh
        // replaces the rows instead of adding them again.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadData();
            }
        });
        // page is raised before the request; if the request fails, the callbacks lower it again,
        // so at page 3 a failure leaves page at 2 and the next load-more asks for 3 again.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadData();
            }
        });
        // First load, run after the listeners are set and pageType is read.
        loadData();
    }

    private void loadData() {
        // Both branches follow the same flow and differ only in endpoint, bean type, and how rows
        // are taken out of the reply.
        switch (pageType) {
            case 1011: {
                //爱心超市
                GetRequest getRequest = EasyHttp.get(AppConfig.baseUrl + "/api/shop/index");
                // The page number is sent as a string query parameter.
                getRequest.params("page", page + "");
                getRequest.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                        // Undo the load-more increment; page never goes below 1, so a failed
                        // refresh stays on page 1.
                        if (page > 1) page--;
                        refreshLayout.finishRefresh();
                        // Passing false ends the load-more animation as failed.
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            MarketListBean bean = gson.fromJson(s, MarketListBean.class);
                            // Status 1 means success, -1 means the login has expired, and any
                            // other status shows the server's message.
                            if (bean.getStatus() == 1) {
                                if (adapter == null) {
                                    // The first reply's list becomes dataList itself, so the
                                    // adapter and later addAll calls share one object.
                                    dataList = bean.getData();
                                    adapter = new MarketListAdapter(activity, dataList);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Each row's relative URL is appended to the base URL
                                            // and opened on the "web" route, with pageType passed
                                            // along.
                                            Router.build("web")
                                                    .with("web_url", AppConfig.baseUrl + ((MarketListBean.DataBean) dataList.get(position)).getUrl())
                                                    .with("type", pageType)
                                                    .go(activity);
                                        }
                                    });
                                    // The empty-content layout is added to the RecyclerView's
                                    // parent and is shown when the list has no rows.
                                    adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Page 1 means a refresh, so the old rows are dropped; for
                                    // page 2 or later the new rows are appended.
                                    if (page < 2) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(bean.getData());
                                    adapter.notifyDataSetChanged();
                                }

                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(true);
                                // Returning here skips the shared rollback below, which only runs
                                // for a rejected status or a parse error.
                                return;
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                // An expired login opens the login route; this screen stays open
                                // underneath it.
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                        }
                        // Reached for status -1, any other non-1 status, or an exception while
                        // parsing, so a rejected load-more is undone just as a network error is.
                        if (page > 1) page--;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
                break;
            }
            case 1012: {
                //兑换中心
                GetRequest getRequest = EasyHttp.get(AppConfig.baseUrl + "/api/myorder/index");
                getRequest.params("page", page + "");
                getRequest.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                        if (page > 1) page--;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            ExchangeListBean bean = gson.fromJson(s, ExchangeListBean.class);
                            if (bean.getStatus() == 1) {
                                if (adapter == null) {
                                    // As in the shop branch, this list object is kept and changed
                                    // in place by later pages.
                                    dataList = bean.getData().getList();
                                    adapter = new ExchangListAdapter(activity, dataList);
                                    adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                                        @Override
                                        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                                            // A long press asks for confirmation before deleting
                                            // that row's order.
                                            MessageDialog.build(activity)
                                                    .setTitle("删除提示")
                                                    .setMessage("是否删除该条目")
                                                    .setOkButton("OK", new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            // The delete is a POST carrying the order id of the
                                                            // row at the position captured when the long press
                                                            // happened.
                                                            PostRequest deleteReq = EasyHttp.post(AppConfig.baseUrl + "/api/myorder/del_order");
                                                            deleteReq.params("id", ((ExchangeListBean.DataBean.ListBean) dataList.get(position)).getId() + "");
                                                            deleteReq.execute(new SimpleCallBack<String>() {
                                                                @Override
                                                                public void onError(ApiException e) {
                                                                    // On a network error only a snackbar is shown; the
                                                                    // dialog and the list are left as they are.
                                                                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                                                                }

                                                                @Override
                                                                public void onSuccess(String s) {
                                                                    try {
                                                                        SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                                                        // Only a status of 1 closes the dialog and reloads
                                                                        // from page 1, so the deleted row disappears.
                                                                        if (bean.getStatus() == 1) {
                                                                            baseDialog.doDismiss();
                                                                            page = 1;
                                                                            loadData();
                                                                        }
                                                                        // The server's message is shown whatever the status,
                                                                        // after any reload has been started.
                                                                        SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                                                                    }
                                                                }
                                                            });
                                                            return false;
                                                        }
                                                    })
                                                    .setCancelButton("取消")
                                                    .show();
                                            // Reports the long press as handled.
                                            return true;
                                        }
                                    });
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Same as the shop branch, but "?is_show=1" is
                                            // appended to the order URL.
                                            Router.build("web")
                                                    .with("web_url", AppConfig.baseUrl + ((ExchangeListBean.DataBean.ListBean) dataList.get(position)).getUrl() + "?is_show=1")
                                                    .with("type", pageType)
                                                    .go(activity);
                                        }
                                    });
                                    adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    if (page < 2) {
                                        dataList.clear();
                                    }
                                    // The rows here come from data.list rather than data.
                                    dataList.addAll(bean.getData().getList());
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(true);
                                return;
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
                        // Same rollback and cleanup as the shop branch.
                        if (page > 1) page--;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
