/*
 * Shows a paged, pull-to-refresh list of one of three record kinds, chosen by the "type" argument
 * (101, 102 or 103). Each page is fetched from a server endpoint and added to one shared list.
 * initViews reads the argument, sets the title and typeKey, registers the two refresh-layout
 * callbacks and starts the first loadData. Later loads come from those callbacks, from
 * reloadFirstPage and from a "change_type" event. Type 103 parses DyyjBean pages into a
 * SuggestionAdapter with like and open actions, and the other types build SlideContentEntity rows
 * for a SlideContentAdapter. pageIndex, allTypes and forceReload are shared state: each request
 * reads them, and each response may roll them back or reset them.
 */
package jaltaro.dangjian.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.activity.SlideContentActivity;
import jaltaro.dangjian.activity.SlideDetailActivity;
import jaltaro.dangjian.adapter.SlideContentAdapter;
import jaltaro.dangjian.adapter.SuggestionAdapter;
import jaltaro.dangjian.base.BaseBusFragment;
import jaltaro.dangjian.entity.SlideContentEntity;
import jaltaro.dangjian.net.DYCNBean;
import jaltaro.dangjian.net.DyyjBean;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.RecordListBean;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.utils.TransitionUtils;
import jaltaro.dangjian.widget.TitleBar;

public class SlideContentFragment extends BaseBusFragment {

    /**
     * Set in onAttach by casting the context, so this fragment can only attach to a
     * SlideContentActivity. The title bar actions, adapters and item clicks all use it.
     */
    protected SlideContentActivity activity;
    private View rootView;

    /**
     * Raw type so it can hold either a SuggestionAdapter or a SlideContentAdapter. It is null
     * until the first parsed reply, then reused and only notified unless forceReload is set.
     */
    BaseQuickAdapter adapter;
    private RecyclerView recyclerView;
    private TitleBar titleBar;
    /**
     * Holds DyyjBean.DataBean items for type 103 and SlideContentEntity items otherwise. It is
     * created with the fragment, and the same instance is handed to the adapter, so appending to
     * it and notifying is enough to show new rows.
     */
    List dataList = new ArrayList<>();
    /**
     * Picks the endpoint and the row kind: 103 uses the suggestion endpoint, and any other value
     * uses the huibaoandcn endpoint keyed by typeKey.
     */
    int type;
    /**
     * Stays empty when there are no arguments or the type is not 101–103. The URL then ends in an
     * empty segment and the response switch matches no case, so no rows are added.
     */
    String typeKey = "";
    /**
     * Sent as the "type" request parameter: false sends "1", and true sends an empty string. Only
     * the change_type event flips it.
     */
    boolean allTypes;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page sent with each request. Load-more increments it before requesting, and every
     * failure path decrements it when it is above 1. So a failed load of page 3 leaves it at 2,
     * and the next load-more asks for page 3 again.
     */
    int pageIndex = 1;
    /**
     * Set when a like request starts and cleared when it finishes; taps that arrive in between are
     * ignored.
     */
    boolean likeInProgress = false;
    /**
     * Set by the change_type event so that the next successful reply builds a new adapter instead
     * of notifying the old one; that reply clears it again.
     */
    boolean forceReload;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity type.
        activity = (SlideContentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container.
        rootView = inflater.inflate(R.layout.fragment_slide_content, null);
        // initViews needs rootView to be set. It also fires the first page request, so that
        // request is already in flight when the view is returned.
        initViews();
        return rootView;
    }

    /**
     * Each change_type event flips allTypes, so two events restore the original filter. It then
     * reloads from page 1 with a fresh adapter. Other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent3 event) {
        if (event.getMessage().equals("change_type")) {
            allTypes = !allTypes;
            forceReload = true;
            reloadFirstPage();
        }
    }

    /**
     * Adds one image action to the title bar; tapping it calls activity.selectPage(1).
     */
    private void initRightAction() {

        titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_dycn) {
            @Override
            public void performAction(View view) {
                activity.selectPage(1);
            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_data);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.setLeftTitleColor(Color.WHITE);
        titleBar.setLeftImageResource(R.drawable.ic_back_w);
        // Hides the soft input from the tapped view first, then leaves exit handling to the
        // activity.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateUtils.hideSoftInput(v);
                activity.exitIfClosed();
            }
        });
        // With no arguments, type stays 0 and typeKey stays empty, so loadData takes the non-103
        // branch.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            switch (type) {
                case 101:
                    titleBar.setLeftTitle("思想汇报");
                    typeKey = "huibao";
                    break;
                case 102:
                    titleBar.setLeftTitle("党员承诺");
                    typeKey = "chengnuo";
                    break;
                case 103:
                    titleBar.setLeftTitle("党员意见");
                    typeKey = "yijian";
                    break;
            }
        }
        initRightAction();
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // The d callback resets pageIndex to 1 and reloads. The b_2 callback below advances
        // pageIndex and loads the next page. Both go through loadData, which clears dataList only
        // when pageIndex is below 2.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                pageIndex = 1;
                loadData();
            }
        });
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                pageIndex++;
                loadData();
            }
        });
        // First page load, once per view creation.
        loadData();
    }

    /**
     * Sends one asynchronous request for pageIndex with the current allTypes filter. Page 1
     * replaces dataList and higher pages append to it. A failure steps pageIndex back and calls
     * refreshLayout.a() and a(false). A parsed reply either creates the adapter (on the first
     * reply or when forceReload is set) or notifies the existing one, then resets forceReload and
     * calls a() and b().
     */
    private void loadData() {
        if (type == 103) {//党员意见
            a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/yijian/index");
            request.b("type", allTypes ? "" : "1");
            request.b("page", "" + pageIndex);
            ((c) request)
                    .a(new f<String>() {
                        @Override
                        public void a(ApiException e) {
                            e.printStackTrace();
                            p.b("服务器错误!错误代码:" + e.getCode());
                            if (pageIndex > 1) pageIndex--;
                            refreshLayout.a();
                            refreshLayout.a(false);
                        }

                        @Override
                        public void a(String s) {
                            try {
                                DyyjBean dyyj = gson.fromJson(s, DyyjBean.class);
                                // Code 1 is success and -1 triggers the "login" route. Any other
                                // code shows the server message. Every non-1 code undoes the page
                                // advance.
                                if (dyyj.getCode() == 1) {
                                    // pageIndex below 2 means a first-page load, so old rows are
                                    // dropped before the new page is appended.
                                    if (pageIndex < 2) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(dyyj.getData());
                                } else if (dyyj.getCode() == -1) {
                                    if (pageIndex > 1) pageIndex--;
                                    p.b("身份信息已过期,请重新登录");
                                    i.a("login").a(activity);
                                } else {
                                    if (pageIndex > 1) pageIndex--;
                                    p.b(dyyj.getMsg());
                                }
                                // Reached for every parsed reply, including error codes, so on a
                                // non-1 code the adapter is still created or notified with the
                                // unchanged list.
                                if (adapter == null || forceReload) {
                                    adapter = new SuggestionAdapter(activity, dataList);
                                    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                        @Override
                                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Taps that arrive while a like request is pending are
                                            // dropped, so at most one like request is open at a
                                            // time.
                                            if (!likeInProgress) {
                                                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                                likeInProgress = true;
                                                a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/yijian/addzan");
                                                // position indexes dataList directly because the
                                                // adapter was built on this same list.
                                                request.b("id", "" + ((DyyjBean.DataBean) dataList.get(position)).getId());
                                                ((c) request).a(new f<String>() {
                                                    @Override
                                                    public void a(ApiException e) {
                                                        e.printStackTrace();
                                                        p.b("服务器错误!错误代码:" + e.getCode());
                                                        likeInProgress = false;
                                                    }

                                                    @Override
                                                    public void a(String s) {
                                                        try {
                                                            EmptyResultBean ersb = (EmptyResultBean) gson.fromJson(s, EmptyResultBean.class);
                                                            if (ersb.getCode() == 1) {
                                                                p.b(ersb.getMsg());
                                                                // The local state changes only after the server
                                                                // answers with code 1. Liked becomes unliked with
                                                                // count −1, and otherwise unliked becomes liked with
                                                                // count +1; for example, 4 unliked becomes 5 liked.
                                                                // Both directions use the same addzan endpoint.
                                                                DyyjBean.DataBean dataBean = (DyyjBean.DataBean) dataList.get(position);
                                                                if (dataBean.isLiked()) {
                                                                    dataBean.setLiked(false);
                                                                    dataBean.setLikeCount(dataBean.getLikeCount() - 1);
                                                                } else {
                                                                    dataBean.setLiked(true);
                                                                    dataBean.setLikeCount(dataBean.getLikeCount() + 1);
                                                                }
                                                                adapter.notifyItemChanged(position);
                                                            } else if (ersb.getCode() == -1) {
                                                                p.b("身份信息已过期,请重新登录");
                                                                i.a("login").a(activity);
                                                            } else
                                                                p.b(ersb.getMsg());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            p.b("服务器竟然出错了!");
                                                            likeInProgress = false;
                                                        }
                                                        // Runs after every parse attempt, so the guard is
                                                        // released whether the reply succeeded, returned an
                                                        // error code or threw.
                                                        likeInProgress = false;
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            DyyjBean.DataBean dataBean = (DyyjBean.DataBean) dataList.get(position);
                                            // The item's url is appended to AppConfig.baseUrl and
                                            // passed as the web_url extra of the "web" route.
                                            i.a("web").a("web_url",AppConfig.baseUrl + dataBean.getUrl()).a(activity);
                                        }
                                    });
                                    //这句话是禁用更新动画,这样才不会闪
                                    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                                    // Runs again on each rebuild, replacing the previous adapter
                                    // and its listeners on the list.
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                forceReload = false;
                                refreshLayout.a();
                                refreshLayout.b();
                            } catch (Exception e) {
                                e.printStackTrace();
                                p.b("服务器竟然出错了!");
                                if (pageIndex > 1) pageIndex--;
                                refreshLayout.a();
                                refreshLayout.a(false);
                            }
                        }
                    });
        } else {//这是思想汇报-党员承诺
            // typeKey is substituted into the path, so 101 requests .../huibao and 102 requests
            // .../chengnuo.
            a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/huibaoandcn/$active".replace("$active", typeKey));
            request.b("type", allTypes ? "" : "1");
            request.b("page", "" + pageIndex);
            ((c) request)
                    .a(new f<String>() {
                        @Override
                        public void a(ApiException e) {
                            e.printStackTrace();
                            p.b("服务器错误!错误代码:" + e.getCode());
                            if (pageIndex > 1) pageIndex--;
                            refreshLayout.a();
                            refreshLayout.a(false);
                        }

                        @Override
                        public void a(String s) {
                            try {
                                switch (typeKey) {
                                    case "huibao":
                                        RecordListBean rlb = gson.fromJson(s, RecordListBean.class);
                                        // For huibao replies, getTotal() is the status value
                                        // checked against 1 and -1. Any other value returns early,
                                        // skipping the adapter step and leaving dataList
                                        // untouched.
                                        if (rlb.getTotal() == 1) {
                                            if (pageIndex < 2) {
                                                dataList.clear();
                                            }
                                            for (RecordListBean.RecordItemBean data : rlb.getRecords()) {
                                                // Each record becomes a SlideContentEntity whose
                                                // endTime slot is 0. The last flag compares
                                                // data.getType() with the logged-in user's id.
                                                dataList.add(new SlideContentEntity(data.getRecordId(), data.getTitle(), data.getContent(), data.getType(), data.getCreateTime(), 0, data.getImageUrl(), data.getAuthor(),
                                                        data.getType() == AppConfig.userInfo.getUser().getUserId()));
                                            }
                                        } else if (rlb.getTotal() == -1) {
                                            if (pageIndex > 1) pageIndex--;
                                            p.b("身份信息已过期,请重新登录");
                                            i.a("login").a(activity);
                                        } else {
                                            if (pageIndex > 1) pageIndex--;
                                            refreshLayout.a();
                                            refreshLayout.a(false);
                                            return;
                                        }
                                        break;
                                    case "chengnuo":
                                        DYCNBean dycnb = gson.fromJson(s, DYCNBean.class);
                                        // A non-1 code skips the adapter step, once an expired
                                        // login has opened the login screen, the page is put back
                                        // and the refresh or load-more is finished.
                                        if (dycnb.getCode() != 1) {
                                            if (dycnb.getCode() == -1) {
                                                p.b("身份信息已过期,请重新登录");
                                                i.a("login").a(activity);
                                            }
                                            if (pageIndex > 1) pageIndex--;
                                            refreshLayout.a();
                                            refreshLayout.a(false);
                                            return;
                                        }
                                        if (pageIndex < 2) {
                                            dataList.clear();
                                        }
                                        for (DYCNBean.DataBean data : dycnb.getData()) {
                                            // These rows carry the record's endTime and userId.
                                            // The flag is true when userId equals the logged-in
                                            // user's id.
                                            dataList.add(new SlideContentEntity(data.getId(), data.getTitle(), data.getContent(), data.getUserId(), data.getCreateTime(), data.getEndTime(), data.getImageUrl(), data.getAuthor(),
                                                    data.getUserId() == AppConfig.userInfo.getUser().getUserId()));
                                        }
                                        break;
                                }
                                // Reached after a successful reply, and also after a huibao reply
                                // of -1, which only notifies with unchanged rows.
                                if (adapter == null || forceReload) {
                                    adapter = new SlideContentAdapter(activity, dataList);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // The tapped entity is passed whole as the "data"
                                            // extra, together with type. putExtra accepts it only
                                            // because it is Serializable or Parcelable.
                                            SlideContentEntity data = (SlideContentEntity) dataList.get(position);
                                            Intent intent = new Intent(activity, SlideDetailActivity.class);
                                            intent.putExtra("type", type);
                                            intent.putExtra("data", data);
                                            // The row's title, time and avatar views are paired
                                            // for a shared-element transition into
                                            // SlideDetailActivity. Each id must exist in the item
                                            // layout, or findViewById returns null.
                                            TransitionUtils.startActivityWithThreeSharedViews(activity, intent,
                                                    TransitionUtils.createSharedViewPair(view.findViewById(R.id.tv_title)),
                                                    TransitionUtils.createSharedViewPair(view.findViewById(R.id.tv_time)),
                                                    TransitionUtils.createSharedViewPair(view.findViewById(R.id.iv_avatar)));
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                forceReload = false;
                                refreshLayout.a();
                                refreshLayout.b();
                            } catch (Exception e) {
                                e.printStackTrace();
                                p.b("服务器竟然出错了!");
                                if (pageIndex > 1) pageIndex--;
                                refreshLayout.a();
                                refreshLayout.a(false);
                            }
                        }
                    });
        }

    }

    /**
     * Public way to refetch page 1 with the current filter. The adapter is rebuilt only if
     * forceReload is already set.
     */
    public void reloadFirstPage() {
        pageIndex = 1;
        loadData();
    }
}
