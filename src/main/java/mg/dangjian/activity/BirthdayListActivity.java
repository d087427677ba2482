/*
 * Shows a paged list of birthday entries from shengrilist, with pull-to-refresh and load-more, and
 * a title chosen from the "type" extra. loadBirthdays is the single loader: refresh sets page to
 * 1, load-more increments it, and any failure undoes the increment so the next load-more asks for
 * the same page again. Tapping an item's child view opens birthday_bless with that entry, but only
 * when its daycount is 3 or less.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import mg.dangjian.R;
import mg.dangjian.adapter.BirthdayListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.BirthdayListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("birthday_list")
public class BirthdayListActivity extends BaseActivity {
    int type;
    private RecyclerView recyclerView;
    private TitleBar titleBar;

    List<BirthdayListBean.DataBean> birthdays;
    int page = 1;
    BirthdayListAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recycler_view);

        // Defaults to -1 when absent; only 112 and 113 lead to a title call in initViews, and any
        // other value makes none.
        type = getIntent().getIntExtra("type", -1);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        switch (type) {
            case 112:
                initTitleBarWithTitle(titleBar, "政治生日");
                break;
            case 113:
                initTitleBarWithTitle(titleBar, "好友生日");
                break;
        }

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadBirthdays();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request; loadBirthdays rolls it back if the
                // request or parsing fails.
                page++;
                loadBirthdays();
            }
        });
        loadBirthdays();
    }

    private void loadBirthdays() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/liwu/shengrilist");
        request.params("page", "" + page);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // Undoes a load-more increment; page 1 is never decremented, so a failed refresh
                // stays at 1. Example: a failed request for page 3 leaves page at 2, so the next
                // load-more retries page 3.
                if (page > 1)
                    page--;
                SnackbarUtils.with(refreshLayout).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {

                try {

                    BirthdayListBean bean = gson.fromJson(s, BirthdayListBean.class);
                    if (bean.getStatus() == 1) {
                        // The first success builds the adapter over birthdays; later successes
                        // change that same list in place.
                        if (adapter == null) {
                            birthdays = bean.getData();
                            adapter = new BirthdayListAdapter(activity, birthdays);
                            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Only entries with daycount of 3 or less open the bless
                                    // screen, which reads this entry back from the "data" extra;
                                    // taps on other entries are ignored.
                                    if (birthdays.get(position).getDaycount() <= 3) {
                                        Router.build("birthday_bless")
                                                .with("data", birthdays.get(position))
                                                .go(activity);
                                    }
                                }
                            });
                            // The empty view is attached to the RecyclerView's parent, and the
                            // adapter shows it when the list has no items.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Page 1 means a refresh, so old items are dropped before appending;
                            // any higher page only appends.
                            if (page < 2)
                                birthdays.clear();
                            birthdays.addAll(bean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        return;
                    } else if (bean.getStatus() == -1){
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login")
                                .go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout).setMessage("加载失败:" + e.getMessage()).showError();
                }
                // Reached on a non-success status or an exception, so the page advance is undone
                // here just as in onError.
                if (page > 1)
                    page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
