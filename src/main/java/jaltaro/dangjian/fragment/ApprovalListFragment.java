/*
 * Shows one paged list of approval items, picked by the "type" and "name" arguments, and lets
 * SmartRefreshLayout drive paging. Pull-to-refresh sets pageNo to 1 and load-more adds one before
 * calling loadApprovals; a failed load steps pageNo back, so the next load asks for the same page
 * again. The first successful reply creates the adapter over the shared items list, and later
 * replies clear or extend that list in place. Item clicks open detail screens with request code
 * 90, and a RESULT_OK answer to that code reloads page 1.
 */
package jaltaro.dangjian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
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
import jaltaro.dangjian.adapter.ApprovalAdapter;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.ArticleListBean;

public class ApprovalListFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * pageNo is 1-based and is sent as the "page" parameter. It changes before each request and is
     * rolled back on failure, so a raised value only stays if that page loaded.
     */
    int pageNo = 1;
    /**
     * adapter stays null until the first successful load. items is the list handed to it, so later
     * pages must go into this same list object.
     */
    BaseQuickAdapter adapter;
    List items;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 90 is the request code passed with every item click below. Any other code, or a result
        // that is not RESULT_OK, leaves the list unchanged.
        if (requestCode == 90 && resultCode == Activity.RESULT_OK) {
            pageNo = 1;
            loadApprovals();
        }
    }

    private int listType;
    String listName;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments come from newInstance. Without them listType stays 0 and listName stays
        // null, and loadApprovals sends nothing because 0 is not one of its cases.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                listType = bundle.getInt("type");
                listName = bundle.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The root view is kept when the fragment's view is re-created; onDestroyView detaches it
        // from its old parent so it can be returned again here.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_recyclerview_item, container, false);
        // initViews runs on every call, but it only starts a load while adapter is still null.
        // Returning from the back stack therefore keeps the pages already loaded.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added to another ViewGroup, so the reused
        // rootView is removed from its old container here.
        if (rootView != null && rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    public static ApprovalListFragment newInstance(int type, String name) {

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("name", name);
        ApprovalListFragment fragment = new ApprovalListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;

    public void loadApprovals() {
        // Only types 1001, 1002 and 1003 send a request; any other value falls through the switch
        // and nothing is called.
        switch (listType) {
            case 1001:
            case 1002:
            case 1003:
                // Type 1003 uses the myshenpilist path with an empty status. Type 1002 uses the
                // shenpi path with status "0", and 1001 uses the shenpi path with status "1".
                a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl +
                        (listType == 1003 ? "/api/shenpi/myshenpilist" : "/api/shenpi/shenpi"));
                ((c) request.b("name", listName))
                        .b("status", listType == 1003 ? "" : listType == 1002 ? "0" : "1")
                        .b("page", "" + pageNo)
                        .a(new f<String>() {
                            @Override
                            public void a(ApiException e) {
                                e.printStackTrace();
                                // This undoes the load-more increment. If page 3 failed, pageNo
                                // returns to 2, so the next load-more asks for page 3 again; page
                                // 1 is never lowered.
                                if (pageNo > 1)
                                    pageNo -= 1;
                                SnackbarUtils utils = SnackbarUtils.a(recyclerView);
                                utils.a("服务器错误!错误代码:" + e.getCode());
                                utils.b();
                                refreshLayout.a();
                                refreshLayout.a(false);
                            }

                            @Override
                            public void a(String s) {
                                try {
                                    ArticleListBean bean = b.fromJson(s, ArticleListBean.class);
                                    if (bean.getCode() == 1) {
                                        // On the first success, the reply's list itself becomes
                                        // items. The adapter's last argument is true only when
                                        // listName is "chuishao".
                                        if (adapter == null) {
                                            items = bean.getData();
                                            adapter = new ApprovalAdapter(a, items, listType,
                                                    listName.equals("chuishao"));
                                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                                    // Lists named "chuishao" open "whistle_detail" for
                                                    // types 1001 and 1003 and "whistle_inspect" for
                                                    // 1002; a "chuishao" list of any other type opens
                                                    // nothing. Every other name opens "approval_detail".
                                                    // All of them pass request code 90.
                                                    switch (listName) {
                                                        case "chuishao":
                                                            switch (listType) {
                                                                case 1001:
                                                                case 1003:
                                                                    // These extras come from the item's generic
                                                                    // counters: likeCount goes out as "keshistatus",
                                                                    // shareCount as a string under "kid", commentCount
                                                                    // as "status" and readCount as "id".
                                                                    i.a("whistle_detail")
                                                                            .a("title", ((ArticleListBean.ArticleItemBean) items.get(position)).getTitle())
                                                                            .a("keshistatus", ((ArticleListBean.ArticleItemBean) items.get(position)).getLikeCount())
                                                                            .a("kid", "" + ((ArticleListBean.ArticleItemBean) items.get(position)).getShareCount())
                                                                            .a("status", ((ArticleListBean.ArticleItemBean) items.get(position)).getCommentCount())
                                                                            .a("id", ((ArticleListBean.ArticleItemBean) items.get(position)).getReadCount())
                                                                            .a(90)
                                                                            .a(a);
                                                                    break;
                                                                case 1002:
                                                                    i.a("whistle_inspect")
                                                                            .a("title", ((ArticleListBean.ArticleItemBean) items.get(position)).getTitle())
                                                                            .a("id", ((ArticleListBean.ArticleItemBean) items.get(position)).getReadCount())
                                                                            .a(90)
                                                                            .a(a);
                                                                    break;
                                                            }
                                                            break;
                                                        default:
                                                            i.a("approval_detail")
                                                                    .a("id", ((ArticleListBean.ArticleItemBean) items.get(position)).getReadCount())
                                                                    .a("name", listName)
                                                                    .a("type", listType)
                                                                    .a(90)
                                                                    .a(a);
                                                    }
                                                }
                                            });
                                            recyclerView.setAdapter(adapter);
                                        } else {
                                            // Page 1, reached after a refresh or a code-90 result,
                                            // replaces the list; higher pages append. For example,
                                            // a 10-item page 2 after a 10-item page 1 leaves 20
                                            // items.
                                            if (pageNo < 2)
                                                items.clear();
                                            items.addAll(bean.getData());
                                            adapter.notifyDataSetChanged();
                                        }
                                        refreshLayout.a();
                                        refreshLayout.a(true);
                                        // This return skips the page rollback below, which runs
                                        // only for code -1, any other code, or an exception.
                                        return;
                                    } else if (bean.getCode() == -1) {
                                        p.b("身份信息已过期,请重新登录");
                                        i.a("login").a(a);
                                    } else {
                                        SnackbarUtils utils = SnackbarUtils.a(recyclerView);
                                        utils.a(bean.getMsg());
                                        utils.a();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SnackbarUtils utils = SnackbarUtils.a(recyclerView);
                                    utils.a("服务器竟然出错了!");
                                    utils.b();
                                }
                                // Every non-success path reaches this rollback, so a failed
                                // load-more leaves pageNo where it was before the increment.
                                if (pageNo > 1)
                                    pageNo -= 1;
                                refreshLayout.a();
                                refreshLayout.b();
                            }
                        });
                break;
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_data);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The refresh listener restarts from page 1. The list is cleared only once that reply
        // succeeds.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                pageNo = 1;
                loadApprovals();
            }
        });
        // The load-more listener raises pageNo before the request, and any failure path lowers it
        // again.
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                pageNo += 1;
                loadApprovals();
            }
        });
        // This first load runs when initViews runs and no adapter has been created yet.
        if (adapter == null)
            loadApprovals();
    }
}
