/*
 * Shows a paged list from the pinglun endpoint in a RecyclerView inside a SmartRefreshLayout. Both
 * refresh listeners change the shared page counter and then call loadData, which sends that page
 * number. The first successful response builds the PerspectiveAdapter; later ones replace or
 * extend items. A failed load rolls page back by one, so the next load-more asks for the same page
 * again.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.PerspectiveAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.net.PerspectiveResponse;
import jaltaro.dangjian.widget.TitleBar;

public class PerspectiveActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    PerspectiveAdapter adapter;
    int page = 1;
    List<PerspectiveResponse.PerspectiveItem> items;

    /**
     * Pull-to-refresh resets page to 1 and load-more increments it before loading, so page names
     * the page being requested; the call at the end loads page 1.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_data);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page = 1;
                loadData();
            }
        });
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                page += 1;
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        a_2 request = EasyHttp.c(AppConfig.baseUrl + "/api/index/pinglun");
        request.b("page", page + "");
        ((c) request).a(new f<String>() {

            @Override
            public void a(ApiException e) {
                SnackbarUtils.with(refreshLayout).setMessage("加载失败:" + e.getMessage()).b();
                // The page > 1 guard keeps a failed first page at 1: a failed page 3 drops back to
                // 2, while a failed page 1 stays 1.
                if (page > 1)
                    page -= 1;
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String response) {
                try {
                    PerspectiveResponse data = gson.fromJson(response, PerspectiveResponse.class);
                    if (data.getCode() == 1) {
                        if (adapter == null) {
                            items = data.getData();
                            // The adapter is built once, with the current user's name and full
                            // avatar URL, so AppConfig.userInfo must already be set here.
                            adapter = new PerspectiveAdapter(activity, items, AppConfig.userInfo.getData().getName(), AppConfig.baseUrl + AppConfig.userInfo.getData().getAvatar());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Page 1 here means a refresh, so earlier items are dropped before the
                            // new ones are added; later pages append.
                            if (page < 2)
                                items.clear();
                            items.addAll(data.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returning skips the page rollback below, which runs for every
                        // non-success code and for parse errors.
                        return;
                    } else if (data.getCode() == -1) {
                        ToastUtils.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(data.getMsg()).a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout).setMessage("加载失败:" + e.getMessage()).b();
                }
                if (page > 1)
                    page -= 1;
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar, "我的观点");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
