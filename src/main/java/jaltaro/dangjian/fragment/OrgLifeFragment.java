/*
 * Pages through the list entries of one category from the Zuzhishenghuo API and opens a
 * category-specific detail screen when an entry is tapped. The category comes from the "name"
 * argument that newInstance sets, and it is sent with every list and delete request. Each time the
 * view is created, initView wires the pull-to-refresh and load-more listeners and starts a load at
 * page 1. loadData either builds the adapter from the first successful response or replaces or
 * extends the items list. The page field is shared by these paths and is stepped back when a load
 * fails, so the failed page is requested again on the next load-more.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.OrgLifeAdapter;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.SlideContentEntity;
import jaltaro.dangjian.net.ArticleListResponse;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.MailboxListBean;
import jaltaro.dangjian.net.VolunteerBean;

public class OrgLifeFragment extends BaseFragment {

    /**
     * Inflated on the first onCreateView only and kept for the fragment's lifetime; onDestroyView
     * detaches it so the same view can be returned again.
     */
    View rootView;

    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    /**
     * Category key read from the "name" argument; it selects the list on the server and the branch
     * taken on tap, and it stays null if no arguments were set.
     */
    String category;

    /**
     * 1-based index of the page most recently requested; refresh sets it to 1, load-more
     * increments it before requesting, and failed loads decrement it again.
     */
    int page = 1;

    /**
     * Stays null until the first successful load; loadData uses that null check to tell the first
     * response from later ones.
     */
    BaseQuickAdapter adapter;

    /**
     * List handed to the adapter; the click and delete handlers index into it by adapter position,
     * so it must stay in the order that is displayed.
     */
    List<ArticleListResponse.Article> items;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are absent when the fragment was not made through newInstance; in that case
        // category keeps its previous value.
        Bundle bundle = getArguments();
        if (bundle !=
                null) {
            try {
                category = bundle.getString("name");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Later calls, for example when the fragment comes back from the back stack, return the
        // same view instead of inflating again.
        if (rootView == null) {
            rootView =
                    inflater.inflate(R.layout.fragment_recyclerview_item, container, false);
        }
        // Runs on every call, including when rootView is reused, so the listeners are set again
        // and a fresh load from page 1 starts each time.
        initView(rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView would otherwise still belong to the old container, and adding it to
        // a new one throws IllegalStateException because the child already has a parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }
    private void initView(View rootView) {

        recyclerView = rootView.findViewById(R.id.rv_data);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 makes loadData clear items before adding the new page rather than
                // appending to it.
                page =
                        1;
                loadData();
            }

        });
        // 加载更多
        refreshLayout.a(new b_2() {

            @Override
            public void b(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request; if it fails, loadData decrements it, so a page
                // of 2 becomes 3 for the request and falls back to 2 on error.
                page++;
                loadData();
            }

        });

        // Initial load, and each reload after the view is recreated, starts from page 1.
        page = 1;
        loadData();

    }

    /**
     * Stores cate under "name", the key that onCreateView reads into category.
     */
    public static OrgLifeFragment newInstance(String cate) {
        OrgLifeFragment fragment = new OrgLifeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", cate);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requests the page given by page within category. The callback decides between creating the
     * adapter, replacing items or appending to them, and on any unsuccessful path rolls page back.
     */
    private void loadData() {
        EasyHttp.c(AppConfig.baseUrl + "/api/Zuzhishenghuo/lists")
                .b("page", "" + page)
                .b("name", category)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.b("服务器错误!错误代码:" + e.getCode());
                        refreshLayout.a();
                        refreshLayout.a(false);
                        // Page 1 is never decremented, so a failed refresh leaves page at 1.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            ArticleListResponse response = gson.fromJson(s, ArticleListResponse.class);
                            // Code 1 is success; -1 means the login has expired, as the message
                            // says; any other code carries a server message that is shown to the
                            // user.
                            if (response.getCode() == 1) {
                                // The first successful response creates the adapter and its
                                // handlers exactly once; every later response only updates items
                                // and notifies the adapter.
                                if (adapter == null) {
                                    items = response.getItems();
                                    adapter = new OrgLifeAdapter(context, items);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // The position indexes items directly, which holds
                                            // because the adapter was built from this same list.
                                            ArticleListResponse.Article entity = items.get(position);
                                            // Never set to false here; both volunteer branches
                                            // pass it as true.
                                            boolean hide_join = true;
                                            // Switching on a String throws NullPointerException
                                            // when category is null. Categories not listed here,
                                            // and "jubao", do nothing on tap.
                                            switch (category) {
                                                case "bangfuxinde":
                                                case "dangyuanquan":
                                                    // Opens a web page whose URL is baseUrl followed by
                                                    // the entry's thumbnail path.
                                                    Router.build("web")
                                                            .with("web_url", AppConfig.baseUrl + entity.getThumbnail())
                                                            .go(context);
                                                    break;
                                                case "chuishao":
                                                    // Entity fields are forwarded under the detail
                                                    // screen's keys as written; the comment count is
                                                    // sent as a string and the others keep their own
                                                    // types.
                                                    Router.build("whistle_detail")
                                                            .with("id", entity.getArticleId())
                                                            .with("keshistatus", entity.getLikeCount())
                                                            .with("kid", "" + entity.getCommentCount())
                                                            .with("status", entity.getReadCount())
                                                            .with("title", entity.getCategory())
                                                            .go(context);
                                                    break;
                                                case "chengnuo":
                                                    // Built with type 102 and the logged-in user's
                                                    // avatar, so AppConfig.userInfo and its detail must
                                                    // be non-null when this branch runs.
                                                    SlideContentEntity slideContentEntity =
                                                            new SlideContentEntity(entity.getArticleId(),
                                                                    entity.getSubtitle(), entity.getCoverUrl(),
                                                                    entity.getPosition(), entity.getPublishedAt(),
                                                                    entity.getCreatedAt(), entity.getContent(),
                                                                    AppConfig.userInfo.getDetail().getAvatar(), true);
                                                    Router.build("slide_detail")
                                                            .with("type", 102)
                                                            .with("data", slideContentEntity)
                                                            .go(context);
                                                    break;
                                                case "huibao":
                                                    // Same slide detail as "chengnuo" but with type 101,
                                                    // a different field order, and 0L passed in the
                                                    // created-at position.
                                                    SlideContentEntity slideContentEntity1 =
                                                            new SlideContentEntity(entity.getArticleId(),
                                                                    entity.getCategory(), entity.getAuthor(),
                                                                    entity.getPosition(), entity.getPublishedAt(),
                                                                    0L, entity.getContent(),
                                                                    AppConfig.userInfo.getDetail().getAvatar(), true);
                                                    Router.build("slide_detail")
                                                            .with("type", 101)
                                                            .with("data", slideContentEntity1)
                                                            .go(context);
                                                    break;
                                                case "zhiyuanzhe":
                                                    // This branch and "bangfu" build the same DataBean
                                                    // and differ only in type: 10021 here and 10022
                                                    // there.
                                                    VolunteerBean.DataBean data = new VolunteerBean.DataBean(entity.getArticleId(),
                                                            entity.getCategory(), entity.getPublishedAt(),
                                                            entity.getPosition(), entity.getAuthor(),
                                                            entity.getViewCount(), entity.getTitle(),
                                                            entity.getSummary(), entity.getUpdatedAt(),
                                                            entity.getCreatedAt(), entity.getTags());
                                                    Router.build("volunteer_detail")
                                                            .with("data", data)
                                                            .with("type", 10021)
                                                            .with("hide_join", hide_join)
                                                            .go(context);
                                                    break;
                                                case "bangfu":
                                                    VolunteerBean.DataBean databean = new VolunteerBean.DataBean(entity.getArticleId(),
                                                            entity.getCategory(), entity.getPublishedAt(),
                                                            entity.getPosition(), entity.getAuthor(),
                                                            entity.getViewCount(), entity.getTitle(),
                                                            entity.getSummary(), entity.getUpdatedAt(),
                                                            entity.getCreatedAt(), entity.getTags());
                                                    Router.build("volunteer_detail")
                                                            .with("data",
                                                                    databean)
                                                            .with("type", 10022)
                                                            .with("hide_join", hide_join)
                                                            .go(context);
                                                    break;
                                                case "jubao":
                                                    break;
                                                case "toupiao":
                                                    // The vote id is taken from the entry's status
                                                    // field.
                                                    Router.build("vote_detail")
                                                            .with("id", items.get(position).getStatus())
                                                            .go(context);
                                                    break;
                                                case "xinxiang":
                                                    // Fills the mailbox entry with the current user's
                                                    // name and avatar and opens it with is_reply set to
                                                    // false.
                                                    MailboxListBean.DataBean.ListBean dataBean =
                                                            new MailboxListBean.DataBean.ListBean(entity.getArticleId(),
                                                                    entity.getAuthor(), entity.getTags(),
                                                                    entity.getPublishedAt(), entity.getLink(),
                                                                    entity.getSourceName(), entity.getExpireAt(),
                                                                    entity.getPosition(), entity.getCategory(),
                                                                    AppConfig.userInfo.getDetail().getName(),
                                                                    AppConfig.userInfo.getDetail().getAvatar());
                                                    Router.build("mail_box_detail")
                                                            .with("data",
                                                                    dataBean)
                                                            .with("is_reply", false)
                                                            .go(context);
                                                    break;
                                                case "shop":
                                                    // Same target as "bangfuxinde", with the is_show=1
                                                    // query appended to the URL.
                                                    Router.build("web")
                                                            .with("web_url", AppConfig.baseUrl + entity.getThumbnail() + "?is_show=1")
                                                            .go(context);
                                                    break;
                                            }
                                        }
                                    });
                                    // A long press asks for confirmation, then deletes the entry
                                    // on the server.
                                    adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                                        @Override
                                        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                                            MessageDialog.build(context)
                                                    .setTitle("删除提示")
                                                    .setMessage("是否删除该条目")
                                                    .setOkButton("OK", new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog dialog, View v) {
                                                            // Sends the article id of the item at the
                                                            // long-pressed position together with category. The
                                                            // position is captured when the dialog opens, so it
                                                            // assumes items has not changed while the dialog was
                                                            // shown.
                                                            EasyHttp.d(AppConfig.baseUrl + "/api/Zuzhishenghuo/del")
                                                                    .b("id", "" + items.get(position).getArticleId())
                                                                    .b("name", category)
                                                                    .execute(new SimpleCallBack<String>() {
                                                                        @Override
                                                                        public void onError(ApiException e) {
                                                                            e.printStackTrace();
                                                                            SnackbarUtils snackbarUtils = SnackbarUtils.with(refreshLayout);
                                                                            snackbarUtils.setMessage("服务器错误!");
                                                                            snackbarUtils.b();
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(String s) {
                                                                            try {
                                                                                EmptyResultBean result = gson.fromJson(s, EmptyResultBean.class);
                                                                                if (result.getCode() == 1) {
                                                                                    // On a successful delete the dialog is dismissed and
                                                                                    // the list reloads from page 1, which replaces
                                                                                    // items. The server message is shown in a snackbar
                                                                                    // whether or not the code is 1.
                                                                                    dialog.doDismiss();
                                                                                    page = 1;
                                                                                    loadData();
                                                                                }
                                                                                SnackbarUtils snackbarUtils = SnackbarUtils.with(refreshLayout);
                                                                                snackbarUtils.setMessage(result.getMsg());
                                                                                snackbarUtils.a();
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                                SnackbarUtils snackbarUtils = SnackbarUtils.with(refreshLayout);
                                                                                snackbarUtils.setMessage("服务器竟然出错了!");
                                                                                snackbarUtils.b();
                                                                            }
                                                                        }
                                                                    });

                                                            return false;
                                                        }
                                                    })
                                                    .setCancelButton("取消")
                                                    .show();
                                            // Returning true consumes the long press, so the
                                            // item's click handler does not also fire.
                                            return true;
                                        }
                                    });
                                    // The empty view is added to the RecyclerView's parent and is
                                    // shown when the list has no items.
                                    adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // page below 2 means a refresh, an initial reload or a
                                    // post-delete reload, so old items are dropped first. For
                                    // example, 10 old items plus a page-1 response of 5 leaves 5
                                    // items.
                                    if (page < 2) {
                                        items.clear();
                                    }
                                    items.addAll(response.getItems());
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.a();
                                refreshLayout.a(true);
                                // The early return skips the page rollback below, which only
                                // applies to unsuccessful responses.
                                return;
                            } else if (response.getCode() == -1) {
                                ToastUtils.b("身份信息已过期,请重新登录");
                                // Sends the user to the login route.
                                Router.build("login").go(context);
                            } else {
                                SnackbarUtils snackbarUtils = SnackbarUtils.with(refreshLayout);
                                snackbarUtils.setMessage(response.getMessage());
                                snackbarUtils.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.b("服务器竟然出错了!");
                        }
                        // Reached for non-1 codes and for parse exceptions; steps page back just
                        // as onError does.
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
    }
}
