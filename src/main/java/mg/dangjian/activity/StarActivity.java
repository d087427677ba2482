/*
 * Shows the user's saved items in a paged list with pull-to-refresh and load-more. loadStars
 * requests the page held in the page field. The first successful response creates the adapter with
 * its listeners and binds it; later responses replace or append to the same items list. A long
 * press asks to delete an item, and a successful delete reloads from page 1; a tap opens the
 * item's URL in the web route. The page field is shared by refresh, load-more and failure
 * handling, which steps it back so that a failed page is requested again.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.zhouyou.http.EasyHttp;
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
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.StarAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.net.StarBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

public class StarActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter. Refreshes clear and refill this same list rather than
     * replacing it, so the adapter keeps seeing the current rows.
     */
    List<StarBean.DataBean.ListBean> items;
    StarAdapter adapter;
    /**
     * One-based number of the page last requested.
     */
    int page = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar, "我的收藏");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Views must be bound before loadStars runs, because its callbacks use titleBar, refreshLayout
     * and recyclerView. The initial load is started at the end.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadStars();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request. On failure, loadStars steps it back: for
                // example, page 2 becomes 3, the request fails, and it returns to 2, so the next
                // pull asks for 3 again.
                page++;
                loadStars();
            }
        });
        loadStars();
    }

    private void loadStars() {
        EasyHttp.get(AppConfig.baseUrl + "/api/shoucang/index")
        .params("page", "" + page)
        .execute(new SimpleCallBack<String>(){
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:"+e.getCode()).showError();
                // Page 1 is never decremented, so the value stays at least 1. Both indicators are
                // stopped because either a refresh or a load-more may have started the request.
                if (page > 1) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // gson and activity are inherited from BaseActivity.
                    StarBean bean = gson.fromJson(response, StarBean.class);
                    if (bean.getStatus() == 1) {
                        // A null adapter marks the first successful load. Listeners, the divider,
                        // the empty view and the adapter are set up only here, so repeat loads do
                        // not stack dividers.
                        if (adapter == null) {
                            items = bean.getData().getList();
                            adapter = new StarAdapter(activity, items);
                            adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                                    MessageDialog.build(activity).setTitle("删除提示")
                                            .setMessage("是否删除该条目")
                                            .setOkButton("OK", new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    EasyHttp.post(AppConfig.baseUrl + "/api/shoucang/del")
                                                    .params("id", ""+items.get(position).getId())
                                                    .execute(new SimpleCallBack<String>() {
                                                        @Override
                                                        public void onError(ApiException e) {
                                                            e.printStackTrace();
                                                            SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:"+e.getCode()).showError();
                                                        }

                                                        @Override
                                                        public void onSuccess(String response) {
                                                            try {
                                                                SimpleBean result = gson.fromJson(response, SimpleBean.class);
                                                                if (result.getStatus() == 1){
                                                                    baseDialog.doDismiss();
                                                                    page = 1;
                                                                    loadStars();
                                                                }
                                                                // The server message is shown whether or not the
                                                                // delete succeeded.
                                                                SnackbarUtils.with(titleBar).setMessage(result.getMsg()).show();
                                                            } catch (Exception e){
                                                                e.printStackTrace();
                                                                SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                                                            }
                                                        }
                                                    });
                                                    // Returning false keeps the dialog open. It is
                                                    // dismissed only after the server reports status 1.
                                                    return false;
                                                }
                                            })
                                            .setCancelButton("取消").show();
                                    return true;
                                }
                            });
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The item's url is appended to baseUrl, and its content is
                                    // passed along as the voice extra.
                                    Router.build("web").with("web_url",AppConfig.baseUrl+bean.getData().getList().get(position).getUrl())
                                            .with("web_extra_voice", bean.getData().getList().get(position).getContent())
                                            .go(activity);
                                }
                            });
                            recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A page below 2 means a refresh or a reload after delete, so old rows
                            // are cleared before the new ones are added. Higher pages append.
                            if (page < 2){
                                items.clear();
                            }
                            items.addAll(bean.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning here skips the step-back below, which applies to every other
                        // outcome: expired login, other statuses and parse errors.
                        return;
                    } else if (bean.getStatus() == -1){
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
                // Undoes the increment from load-more so the failed page is retried next time.
                // Page 1 stays as it is.
                if (page > 1) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
