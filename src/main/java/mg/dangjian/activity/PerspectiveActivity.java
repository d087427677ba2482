/*
 * Pages viewpoint entries from the pinglun endpoint into a pull-to-refresh list, drawn with the
 * signed-in user's name and avatar. The page field is shared by the refresh listener, the
 * load-more listener and loadPerspectives. Refresh resets it to 1, load-more bumps it before
 * fetching, and each failed fetch steps it back so the same page is requested again. The first
 * successful response creates the adapter around the returned list; later ones clear that list on
 * page 1 or append to it.
 */
package mg.dangjian.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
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

import mg.dangjian.R;
import mg.dangjian.adapter.PerspectiveAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.PerspectiveListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

public class PerspectiveActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    List<PerspectiveListBean.DataBean> dataList;
    PerspectiveAdapter adapter;
    /**
     * 1-based page index sent to the server; it is only decremented while above 1.
     */
    int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar, "我的观点");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                loadPerspectives();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                page++;
                loadPerspectives();
            }
        });
        // The first load runs without a pull gesture, with page already at 1.
        loadPerspectives();
    }

    private void loadPerspectives() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/index/pinglun");
        request.params("page", page + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(refreshLayout).setMessage("加载失败:" + e.getMessage()).showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
                // Undoes the load-more increment: if page 3 fails, page returns to 2 and the next
                // load-more asks for 3 again. Page 1 is never lowered.
                if (page > 1) page--;
            }

            @Override
            public void onSuccess(String s) {
                try {
                    PerspectiveListBean responseBean = gson.fromJson(s, PerspectiveListBean.class);
                    if (responseBean.getStatus() == 1) {
                        // The first success binds dataList to the response's own list, so later
                        // clears and appends change the same list the adapter draws.
                        if (adapter == null) {
                            dataList = responseBean.getData();
                            // Reads AppConfig.userInfo; if that is null the exception is caught
                            // below and reported as a load failure, leaving adapter null for the
                            // next attempt.
                            adapter = new PerspectiveAdapter(activity, dataList, AppConfig.userInfo.getInfo().getUsername()
                                    , AppConfig.baseUrl + AppConfig.userInfo.getInfo().getAvatar());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A refresh (page 1) replaces the rows, and any higher page appends to
                            // them.
                            if (page < 2) dataList.clear();
                            dataList.addAll(responseBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returns early so the page rollback below applies only to rejected,
                        // expired or unparsable responses.
                        return;
                    } else if (responseBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(responseBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout).setMessage("加载失败:" + e.getMessage()).showError();
                }
                if (page > 1) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
