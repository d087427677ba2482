/*
 * Shows a paged list of birthdays fetched from the server, with pull-to-refresh and load-more on a
 * SmartRefreshLayout. onCreate reads an int type extra that only picks the title, then initViews
 * wires both refresh listeners and fires the first load. Every load sends the current page number.
 * The first successful response creates the adapter around the returned list, and later responses
 * either replace its contents (page 1) or append to that same list object, so dataList and the
 * adapter share one backing list. Failed loads step page back so the next load-more asks for the
 * same page again.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.BirthdayListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.BirthdayListBean;
import jaltaro.dangjian.widget.TitleBar;

/**
 * desc   : 生日列表界面
 */

public class BirthdayListActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * 112 gives the political-birthday title and 113 the friend-birthday title; any other value,
     * including the -1 default, sets no title through initTitleBarWithTitle.
     */
    int type;
    /**
     * 1-based page sent to the server; refresh resets it to 1 and load-more increments it before
     * the request.
     */
    int page=1;
    /**
     * Assigned once from the first successful response and then changed in place, because the
     * adapter renders this same list.
     */
    List<BirthdayListBean.DataBean> dataList;
    BirthdayListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        // Read before initViews because the title switch there depends on it.
        type =getIntent().getIntExtra("type",-1);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        recyclerView=findViewById(R.id.rv_data);
        switch (type){
            case 112:
                initTitleBarWithTitle(titleBar,"政治生日");
                break;
            case 113:
                initTitleBarWithTitle(titleBar,"好友生日");
                break;

        }



        refreshLayout=findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                page=1;
                loadBirthdays();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Incremented before the request so loadBirthdays sends the next page; a failed
                // load decrements it again, e.g. page 3 failing returns page to 2.
                page++;
                loadBirthdays();
            }
        });

        loadBirthdays();

    }
    private void loadBirthdays() {
        String url=AppConfig.baseUrl+"/api/liwu/shengrilist";

        // Only the page parameter is sent; type does not reach the request.
        c request = (c) EasyHttp.c(url).b("page", page + "");

        request.a(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils bar = SnackbarUtils.with(refreshLayout).setMessage("服务器错误!错误代码:" + e.getCode());
                 bar.b();
                 // Undoes the load-more increment so a retry requests the same page; page 1 is
                 // never decremented below 1.
                 if (page>1) page--;
                 refreshLayout.a();
                 refreshLayout.a(false);

            }

            @Override
            public void onSuccess(String s) {

                try {
                    BirthdayListBean bean = gson.fromJson(s, BirthdayListBean.class);
                    if (bean.getCode() == 1) {


                        // The first success builds the adapter; dataList is captured here so the
                        // click listener and later appends use the list the adapter shows.
                        if (adapter == null) {
                            dataList=bean.getData();
                            adapter = new BirthdayListAdapter(activity, dataList);
                            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Only entries with getDays() of 3 or less open the blessing
                                    // route with the tapped item as data; e.g. 2 days opens it, 5
                                    // days does nothing.
                                    if (dataList.get(position).getDays()<=3){
                                        Router.build("birthday_bless").with("data",dataList.get(position)).go(activity);

                                    }
                                }
                            });
                            // The empty placeholder is attached to the RecyclerView's parent so it
                            // appears when the first page has no rows.
                            adapter.setEmptyView(R.layout.empty_content_view,(ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {

                            // Page 1 means a refresh, so old rows are dropped before adding; pages
                            // 2 and up append.
                            if (page<2){
                                dataList.clear();

                            }
                            dataList.addAll(bean.getData());
                            adapter.notifyDataSetChanged();
                        }

                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returning here skips the failure tail below, which would otherwise
                        // decrement page.
                        return;

                    }
                    else if(bean.getCode() == -1){
                        // Code -1 routes to login; any other non-1 code shows the server message.
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);

                    }else {

                        SnackbarUtils bar=SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg());

                        bar.a();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils bar = SnackbarUtils.with(refreshLayout).setMessage("加载失败:" + e.getMessage());
                    bar.b();
                }
                // Reached for code -1, any other non-1 code, or a parse exception; all of these
                // roll page back as onError does.
                if (page>1) page--;
                refreshLayout.a();
                refreshLayout.b();
            }
        });

    }
}
