/*
 * Shows one paged list of articles for a section name and category id passed in the arguments, and
 * loads each page over HTTP with a page number. lazyLoad reads the arguments and wires up the
 * refresh layout. Pull-to-refresh resets page to 1 and load-more raises it, and both call
 * dispatchLazyLoad. On success that method either builds the adapter from the first page or adds
 * to (on page 1, replaces) the shared dataList. On any failure page is stepped back so the next
 * load-more asks for the same page again, and tapping an item marks it read and opens the web
 * route.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import com.zhouyou.http.EasyHttp;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.ArticleExListAdapter;
import mg.dangjian.adapter.ArticleListAdapter;
import mg.dangjian.base.BaseLazyFragment;
import mg.dangjian.net.TextListBean;
import mg.dangjian.system.AppConfig;

/**
 * 类功能描述：党建 文章列表
 */
public class FollowListFragment extends BaseLazyFragment {


    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    BaseQuickAdapter listAdapter;
    /**
     * Same list object that the first response's bean holds and the adapter displays; later pages
     * are added to it in place, so the click handler's lookup through the first result sees them
     * too.
     */
    List dataList;


    /**
     * Section name substituted for $active in the URL; the values "tongzhi" and "zhidu" also
     * select ArticleExListAdapter instead of ArticleListAdapter.
     */
    private String active;
    /**
     * Category id from the arguments, -1 when absent, in which case the id part is dropped from
     * the URL.
     */
    private int categoryId;
    /**
     * 1-based page sent as the "page" parameter; raised before a load-more request and lowered
     * again if that request fails, never below 1.
     */
    int page = 1;


    /**
     * Stores the section name and category id under "active" and "id", the keys lazyLoad reads
     * back.
     */
    public static FollowListFragment newInstance(String active, int id) {
        FollowListFragment fragment = new FollowListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("active", active);
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recyclerview_item;
    }

    /**
     * Builds the list URL from active and categoryId, then requests the current page. Without a
     * stored "sp_token" the not-logged-in template is used. Example: active "news", categoryId 3,
     * logged in gives "/news/apilist-3.html", not logged in "id=3"; categoryId -1 gives
     * "/news/apilist.html".
     */
    private void dispatchLazyLoad() {
        String url;
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token")))
            url = "/api/notlogin/lists?name=$active&id=$id";
        else {
            url = "/$active/apilist$id.html";
        }
        // The first replace only matches the query-string form "=$id", so the second replace only
        // changes the path form.
        if (categoryId != -1)
            url = url.replace("=$id", "=" + categoryId).replace("$id", "-" + categoryId);
        else
            url = url.replace("$id", "");
        String reqUrl = AppConfig.baseUrl + url.replace("$active", active);
        GetRequest request = EasyHttp.get(reqUrl);
        request.params("page", "" + page);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                // Undoes the load-more increment so the same page is asked for again; a failed
                // page 1 leaves page at 1.
                if (page > 1)
                    page--;
                refreshLayout.finishRefresh();
                // Passing false tells the refresh layout the load-more failed.
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    final TextListBean result = gson.fromJson(s, TextListBean.class);
                    if (result.getStatus() == 1) {
                        // First successful response: the adapter is built around the response's
                        // own list, so dataList and the adapter share one list.
                        if (listAdapter == null) {
                            dataList = result.getData().getList();
                            if (TextUtils.equals(active, "tongzhi") || TextUtils.equals(active, "zhidu"))
                                listAdapter = new ArticleExListAdapter(context, dataList);
                            else
                                listAdapter = new ArticleListAdapter(dataList);
                            listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // result is the first response, but its list is dataList,
                                    // which later pages extend, so position indexes the whole
                                    // displayed list.
                                    TextListBean.DataBean.ListBean item = (TextListBean.DataBean.ListBean) result.getData().getList().get(position);
                                    item.setRead(true);
                                    adapter.notifyItemChanged(position);
                                    // Type 5 items carry a full URL; all other items are relative
                                    // to baseUrl and also pass their content as the voice extra.
                                    if (item.getType() == 5)
                                        Router.build("web")
                                                .with("web_url", item.getUrl())
                                                .go(context);
                                    else
                                        Router.build("web")
                                                .with("web_url", AppConfig.baseUrl + item.getUrl())
                                                .with("web_extra_voice", item.getContent()).go(context);
                                }
                            });
                            listAdapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(listAdapter);
                        } else {
                            // A refresh (page 1) replaces the list contents; a load-more appends
                            // to them.
                            if (page < 2)
                                dataList.clear();
                            dataList.addAll(result.getData().getList());
                            listAdapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                    } else if (result.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        if (page > 1)
                            page--;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                        Router.build("login").go(context);
                    } else {
                        ToastUtils.showShort(result.getMsg());
                        if (page > 1)
                            page--;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("服务器竟然出错了!");
                    if (page > 1)
                        page--;
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });

    }

    @Override
    protected void lazyLoad() {
        Bundle arguments = getArguments();
        if (arguments != null)
            try {
                active = arguments.getString("active");
                // Falls back to -1 when "id" is missing, which selects the URL form without an id.
                categoryId = arguments.getInt("id", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        initView(rootView);
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_data);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always restarts from the first page, so the success handler clears the
                // list.
                page = 1;
                dispatchLazyLoad();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request; every failure path decrements it again.
                page++;
                dispatchLazyLoad();
            }
        });

        // Initial load of page 1, made after both listeners are set.
        dispatchLazyLoad();
    }
}
