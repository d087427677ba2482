/*
 * Shows one of two paged lists chosen by the "type" intent extra: 1011 loads /api/shop/index into
 * a MarketListAdapter, and 1012 loads /api/myorder/index into an ExchangListAdapter that also
 * supports deleting an item with a long press. initViews sets the title and registers two
 * listeners, one that resets page to 1 and one that increments it. It then makes the first
 * loadData call, and every later reload goes through the same loadData. The fields page, adapter
 * and dataList carry state between calls: the first successful reply builds the adapter around
 * dataList, and later replies clear that list on page 1 or append to it. Failed loads roll page
 * back so the same page is requested again next time.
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
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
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
import jaltaro.dangjian.adapter.ExchangListAdapter;
import jaltaro.dangjian.adapter.MarketListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.CommentListBean;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.MemberResponse;
import jaltaro.dangjian.widget.TitleBar;

public class ExchangeListActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Built once, on the first successful reply, and reused after that; the null check in loadData
     * decides whether to build the list or update it.
     */
    private BaseQuickAdapter adapter;
    /**
     * Raw list that the click handlers read by adapter position. It holds
     * CommentListBean.CommentItemBean items for 1011 and MemberResponse.MemberPage.Member items
     * for 1012, and the casts in the handlers depend on that.
     */
    private List dataList;
    private j refreshLayout;
    /**
     * type is read once from the intent and picks both the title and the endpoint. page is the
     * 1-based page number sent with each request; the listeners change it and failures roll it
     * back.
     */
    int type, page = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 73 with RESULT_OK triggers a reload. It restarts from page 1, so the
        // list is cleared and refilled rather than appended to.
        if (requestCode == 73) {
            if (resultCode == RESULT_OK) {
                page = 1;
                loadData();
            }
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
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Defaults to -1 when the extra is missing. With -1 no title is set and loadData matches
        // neither case, so no request is ever sent.
        type = getIntent().getIntExtra("type", -1);
        switch (type) {
            case 1011:
                initTitleBarWithTitle(titleBar, "爱心超市");
                break;
            case 1012:
                initTitleBarWithTitle(titleBar, "兑换中心");
                break;
        }

        // The first listener resets page to 1, so the next successful reply replaces the list
        // instead of adding to it.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page = 1;
                loadData();
            }
        });
        // The second listener advances page before loading, for example from 2 to 3. If that
        // request fails, the handlers step it back to 2, so the next attempt asks for page 3
        // again.
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                page++;
                loadData();
            }
        });
        // Initial load, sent with page still at 1.
        loadData();
    }

    private void loadData() {
        // Both cases send the page number as a string under "page" and handle the reply the same
        // way. They differ only in endpoint, response bean, adapter and item handlers.
        switch (type) {
            case 1011: {
                a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/shop/index");
                request.b("page", page + "");
                ((c) request).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        // In the ApiException callback, only pages above 1 are rolled back, so
                        // page never drops below 1. The exception's code is appended to the error
                        // text.
                        if (page > 1) page--;
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                        snackbarUtils.b();
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String json) {
                        try {
                            // Parsing and list handling share one try block, so malformed JSON or
                            // a failure while building the list lands in the catch below instead
                            // of escaping the callback.
                            CommentListBean bean = gson.fromJson(json, CommentListBean.class);

                            // Code 1 is success. Code -1 means the login has expired and leads to
                            // the "login" route. Any other code shows the server's msg text.
                            if (bean.getCode() == 1) {
                                // On the first success, dataList takes the reply's list and the
                                // adapter is built around it. The empty view is placed in the
                                // RecyclerView's parent.
                                if (adapter == null) {
                                    dataList = bean.getData();
                                    adapter = new MarketListAdapter(activity, dataList);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // The "web" route receives a web_url made of baseUrl
                                            // followed by the tapped item's getCreateTime() value,
                                            // plus the current type.
                                            i.a("web")
                                                    .a("web_url", AppConfig.baseUrl + ((CommentListBean.CommentItemBean) dataList.get(position)).getCreateTime())
                                                    .a("type", type)
                                                    .a(activity);
                                        }
                                    });
                                    adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());

                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Page 1 replaces the contents and any later page appends. For
                                    // example, a first page of 10 items followed by a second page
                                    // of 10 gives 20 rows.
                                    if (page < 2) dataList.clear();
                                    dataList.addAll(bean.getData());
                                    adapter.notifyDataSetChanged();
                                }
                                // Success returns here, so it skips the page rollback that follows
                                // the if/else chain.
                                refreshLayout.a();
                                refreshLayout.a(true);
                                return;
                            } else if (bean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else {
                                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                utils.a(bean.getMsg());
                                utils.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils utils = SnackbarUtils.a(titleBar);
                            utils.a("服务器竟然出错了!");
                            utils.b();
                        }
                        // Reached after a code other than 1 or after a caught exception. page is
                        // rolled back the same way as in the ApiException callback, so the failed
                        // page can be requested again.
                        if (page > 1) page--;
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
                break;
            }
            case 1012: {
                // Order list case. Paging and reply handling match 1011, but items come from
                // getData().getMembers(), so a reply without data throws a NullPointerException
                // that the catch handles.
                a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/myorder/index");
                request.b("page", page + "");
                ((c) request).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        if (page > 1) page--;
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                        snackbarUtils.b();
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String json) {
                        try {
                            MemberResponse bean = gson.fromJson(json, MemberResponse.class);

                            if (bean.getCode() == 1) {
                                if (adapter == null) {
                                    dataList = bean.getData().getMembers();
                                    adapter = new ExchangListAdapter(activity, dataList);
                                    // A long press asks for confirmation. On OK, it sends the
                                    // item's getSortOrder() value as "id" to
                                    // /api/myorder/del_order.
                                    adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                                        @Override
                                        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                                            MessageDialog.build(activity)
                                                    .setTitle("删除提示")
                                                    .setMessage("是否删除该条目")
                                                    .setOkButton("OK", new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            a_2 request = com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/myorder/del_order");
                                                            request.b("id", ((MemberResponse.MemberPage.Member) dataList.get(position)).getSortOrder() + "");
                                                            ((com.zhouyou.http.request.d) request).a(new f<String>() {
                                                                @Override
                                                                public void a(ApiException e) {
                                                                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                                                                    snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                                                                    snackbarUtils.b();
                                                                }

                                                                @Override
                                                                public void a(String result) {
                                                                    try {
                                                                        EmptyResultBean emptyResultBean = gson.fromJson(result, EmptyResultBean.class);
                                                                        // Only code 1 dismisses the dialog and reloads from
                                                                        // page 1. The server's msg is shown whether or not
                                                                        // the deletion succeeded.
                                                                        if (emptyResultBean.getCode() == 1) {
                                                                            baseDialog.doDismiss();
                                                                            page = 1;
                                                                            loadData();
                                                                        }

                                                                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                                                                        snackbarUtils.a(emptyResultBean.getMsg());
                                                                        snackbarUtils.a();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                                                                        snackbarUtils.a("服务器竟然出错了!");
                                                                        snackbarUtils.b();
                                                                    }
                                                                }
                                                            });
                                                            return false;
                                                        }
                                                    })
                                                    .setCancelButton("取消")
                                                    .show();

                                            // Returns true so the long press counts as handled.
                                            return true;
                                        }
                                    });
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // The "web" route receives a web_url made of baseUrl
                                            // plus the item's getNote() value with "?is_show=1"
                                            // appended, plus the current type.
                                            i.a("web")
                                                    .a("web_url", AppConfig.baseUrl + ((MemberResponse.MemberPage.Member) dataList.get(position)).getNote() + "?is_show=1")
                                                    .a("type", type)
                                                    .a(activity);
                                        }
                                    });
                                    adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());

                                    recyclerView.setAdapter(adapter);
                                } else {
                                    if (page < 2) dataList.clear();
                                    dataList.addAll(bean.getData().getMembers());
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.a();
                                refreshLayout.a(true);
                                return;
                            } else if (bean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else {
                                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                utils.a(bean.getMessage());
                                utils.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils utils = SnackbarUtils.a(titleBar);
                            utils.a("服务器竟然出错了!");
                            utils.b();
                        }
                        // Same rollback as in the shop case: a failed load of page 4 leaves page
                        // at 3.
                        if (page > 1) page--;
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
                break;
            }
        }
    }
}
