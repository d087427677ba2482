/*
 * Lists message categories in a refresh-only list and opens MessageListActivity for the tapped
 * category. loadCategories fetches the whole category list: the first success builds the adapter
 * and click handler, and later successes replace the list contents. The message list is launched
 * with request code 106, and a RESULT_OK reply reloads the categories so that changes made on that
 * screen show up here.
 */
package mg.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.MessageTypeAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.MessageTypeBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

public class MessageTypeActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 106 matches the one used when opening the message list, which returns
        // RESULT_OK after a successful marking; any other result or request code is ignored.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            pageIndex = 1;
            loadCategories();
        }
    }

    /**
     * Only ever set to 1 in this class because load-more is disabled, so the page check in
     * loadCategories always takes the clearing path.
     */
    int pageIndex = 1;
    BaseQuickAdapter adapter;
    /**
     * Raw list shared with the adapter; reloads clear and refill it in place.
     */
    List categories;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar, "消息");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadCategories();
            }
        });
        // With load-more off, only pull-to-refresh and onActivityResult trigger further loads.
        refreshLayout.setEnableLoadMore(false);
        loadCategories();
    }

    private void loadCategories() {
        // The category request carries no page parameter, so each call fetches the full list.
        EasyHttp.get(AppConfig.baseUrl + "/api/message/category").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    final MessageTypeBean bean = gson.fromJson(s, MessageTypeBean.class);
                    if (bean.getStatus() == 1) {
                        if (adapter == null) {
                            categories = bean.getData().getList();
                            adapter = new MessageTypeAdapter(activity, categories);
                            // Set once, together with the adapter; each tap passes the tapped
                            // category's title and id to the message list route.
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    Router.build("message_list")
                                            .with("title", ((MessageTypeBean.DataBean.ListBean) bean.getData().getList().get(position)).getTitle())
                                            .with("id", ((MessageTypeBean.DataBean.ListBean) bean.getData().getList().get(position)).getId())
                                            .requestCode(106)
                                            .go(activity);
                                }
                            });
                            recyclerView.setAdapter(adapter);
                        } else {
                            // pageIndex is 1 on every call here, so each successful reload empties
                            // the list before adding the fresh categories and no entry appears
                            // twice.
                            if (pageIndex < 2) categories.clear();
                            categories.addAll(bean.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning here skips the shared tail that stops the indicator after a
                        // failed status or an exception.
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
                // Reached for status -1, any other status except 1, or an exception; in practice
                // only the refresh indicator is running, since load-more is off.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
