/*
 * Shows one paged, pull-to-refresh list of topics for an "active" name and a category id, fetched
 * over HTTP and parsed into TopicListBean. newInstance stores both values in the arguments, and
 * loadData reads them back and wires the listeners. Refresh resets page and load-more advances it,
 * and both then call lazyLoad. lazyLoad builds the URL based on whether a token is stored,
 * requests the page, and on success either creates the adapter from the first result or refills
 * the items list. Failures move page back, so the next load-more asks for the same page again.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.ArticleExListAdapter;
import jaltaro.dangjian.adapter.ArticleListAdapter;
import jaltaro.dangjian.base.BaseLazyFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.TopicListBean;

public class FollowListFragment extends BaseLazyFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    BaseQuickAdapter adapter;
    /**
     * Current page, counted from 1. Refresh sets it to 1 and load-more increments it before the
     * request. Every failure path in lazyLoad undoes that increment.
     */
    int page = 1;
    /**
     * Taken from the first successful response and reused afterwards: page 1 clears it and later
     * pages append to it.
     */
    List items;//主adapter使用的集合

    private String activeName;
    private int categoryId;

    public static FollowListFragment newInstance(String active,int id) {
        FollowListFragment instance = new FollowListFragment();
        Bundle args = new Bundle();
        args.putString("active", active);
        args.putInt("id", id);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recyclerview_item;
    }

    @Override
    protected void loadData() {
        Bundle arg = this.getArguments();
        if (arg != null) {
            try {
                activeName = arg.getString("active");
                // -1 is the default when no id was passed, and lazyLoad then drops the id from the
                // URL.
                categoryId = arg.getInt("id",-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initViews(rootView);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_data);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page=1;
                lazyLoad();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                lazyLoad();
            }
        });
        lazyLoad();
    }

    private void lazyLoad() {
        // $active and $id are placeholders replaced below. For example, with a token, activeName
        // "news" and categoryId 3 this becomes "/news/apilist-3.html"; with categoryId -1 it
        // becomes "/news/apilist.html".
        String apiUrlFormat = "/$active/apilist$id.html";
        //如果是已登陆,或有token情况下调用需要登陆的api
        if(TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))){
            // With no stored token, this URL is used instead. Id 3 then becomes "id=3".
            apiUrlFormat = "/api/notlogin/lists?name=$active&id=$id";
        }
        String apiUrl = apiUrlFormat;
        if(categoryId!=-1){
            // The "=$id" replacement runs first, so the query form gets "=3" without a dash. Only
            // the path form is left for the second replace, which yields "-3".
            apiUrl = apiUrl.replace("=$id","="+categoryId).replace("$id","-"+categoryId);
        }else{
            // For the query form this leaves an empty "id=" parameter.
            apiUrl = apiUrl.replace("$id","");
        }

        a_2 request;
        request = EasyHttp
                .c(AppConfig.baseUrl+apiUrl.replace("$active", activeName));
        request.b("page",""+page);

        ((c) request).a(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                ToastUtils.b("服务器错误!错误代码:" + e.getCode());
                // Undo the load-more increment so the failed page is requested again next time;
                // page 1 is never lowered.
                if (page > 1) page--;
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    final TopicListBean topicListBean = gson.fromJson(result, TopicListBean.class);

                    // Code 1 means success. -1 is handled below as an expired login, and any other
                    // code shows the server's msg.
                    if (topicListBean.getCode() == 1) {
                        if (adapter == null) {
                            items = topicListBean.getData().getTopics();

                            // Only these two active names get ArticleExListAdapter, which also
                            // takes the context; every other name uses ArticleListAdapter.
                            if (TextUtils.equals(activeName, "tongzhi") || TextUtils.equals(activeName, "zhidu"))
                                adapter = new ArticleExListAdapter(context, items);
                            else
                                adapter = new ArticleListAdapter(items);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    TopicListBean.TopicGroupBean.TopicItemBean topicItemBean = topicListBean.getData().getTopics().get(position);
                                    // Marks the tapped item read and redraws only that row before
                                    // opening the "web" route.
                                    topicItemBean.setRead(true);
                                    adapter.notifyItemChanged(position);
                                    // Level 5 URLs are passed as they are. Any other level is
                                    // treated as a path under AppConfig.baseUrl and also passes
                                    // the subtitle as "web_extra_voice".
                                    int flag = topicItemBean.getLevel();
                                    if(flag==5) {//直接跳转外部链接
                                        Router.build("web").with("web_url", topicItemBean.getUrl()).go(context);
                                    }else {
                                        //需要加上域名
                                        Router.build("web").with("web_url", AppConfig.baseUrl + topicItemBean.getUrl()).with("web_extra_voice", topicItemBean.getSubtitle()).go(context);
                                    }
                                }
                            });
                            // The empty layout is attached to the RecyclerView's parent and
                            // appears while the adapter has no data.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A refresh (page 1) replaces the list contents, later pages append,
                            // and the whole list is redrawn either way.
                            if(page < 2)
                                items.clear();
                            items.addAll(topicListBean.getData().getTopics());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                    } else {
                        // Non-success codes get the same page rollback as a failed request.
                        if (page > 1) page--;
                        refreshLayout.a();
                        refreshLayout.a(false);
                        // Code -1 means the session has expired, so the user is sent to the login
                        // route.
                        if (topicListBean.getCode() == -1) {
                            ToastUtils.b("身份信息已过期,请重新登录");
                            Router.build("login").go(context);
                        } else
                            ToastUtils.b(topicListBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.b("服务器竟然出错了!");
                    // A parse failure or any other exception in this handler is reported as a
                    // server error, with the same page rollback.
                    if (page > 1) page--;
                    refreshLayout.a();
                    refreshLayout.b();
                }
            }
        });
    }
}
