/*
 * Shows one paged, pull-to-refresh list chosen by the integer "type" argument. Type 103 loads the
 * yijian index into a SuggestionAdapter whose rows can be liked. Any other type loads
 * /api/huibaoandcn/ plus the category set for 101 or 102, and maps each row into a
 * SlideContentEntity for a SlideContentAdapter. Refresh, load-more and the "change_type" bus event
 * all go through loadData, which reads the shared pageIndex and typeChanged and writes into the
 * one dataList. After a successful load the adapter is either notified, or rebuilt around the same
 * dataList with its click handlers when rebuildAdapter is set or no adapter exists yet. Failures
 * put pageIndex back one step, so the next load-more asks for the same page again.
 */
package mg.dangjian.fragment;

import android.content.Context;
import com.zhouyou.http.EasyHttp;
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

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.activity.SlideContentActivity;
import mg.dangjian.activity.SlideDetailActivity;
import mg.dangjian.adapter.SlideContentAdapter;
import mg.dangjian.adapter.SuggestionAdapter;
import mg.dangjian.base.BaseBusFragment;
import mg.dangjian.entity.SlideContentEntity;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.DYCNBean;
import mg.dangjian.net.DyyjBean;
import mg.dangjian.net.SXHBBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.utils.TransitionUtils;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be attached to a SlideContentActivity: onAttach casts the context, and the title bar, item
 * clicks and login redirects all go through that activity.
 */
public class SlideContentFragment extends BaseBusFragment {
    private View rootView;
    protected SlideContentActivity activity;
    private TitleBar titleBar;

    /**
     * Created on the first successful load and recreated when rebuildAdapter is set. It is a
     * SuggestionAdapter for type 103 and a SlideContentAdapter otherwise.
     */
    BaseQuickAdapter adapter;
    /**
     * Raw list shared with whichever adapter is current. It holds DyyjBean.DataBean rows for type
     * 103 and SlideContentEntity rows otherwise, and the click handlers cast to match.
     */
    List dataList = new ArrayList<>();
    /**
     * Set from the "type" argument. It stays 0 when there are no arguments, which takes the
     * non-103 branch with an empty category.
     */
    int type;
    /**
     * Last path segment of the non-103 request and the key of its parse switch. It is empty unless
     * type is 101, 102 or 103.
     */
    String category = "";
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page sent as the "page" parameter. Refresh resets it to 1, load-more increments
     * it, and each failed or rejected load decrements it again if it is above 1. For example,
     * load-more moves 1 to 2, an error puts it back to 1, and the next load-more requests page 2
     * again.
     */
    int pageIndex = 1;
    /**
     * Makes the next successful load build a new adapter instead of notifying the old one. It is
     * cleared after that step.
     */
    boolean rebuildAdapter;
    /**
     * Flipped by each "change_type" event. While false the request sends type=1; while true it
     * sends an empty type, so two events restore the first query.
     */
    boolean typeChanged;
    /**
     * Makes a second like tap do nothing until the pending request has finished.
     */
    boolean likeInProgress = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a SlideContentActivity.
        activity = (SlideContentActivity) context;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slide_content, null);
        // initViews starts the first load, so rootView must be assigned before it runs.
        initViews();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    // This method will be called when a MessageEvent is posted
    public void onMessageEvent(MessageEvent event) {
        // Other messages are ignored. A type change restarts at page 1, and rebuildAdapter makes
        // the reply bind a new adapter rather than notify the old one.
        if (event.getMessage().equals("change_type")) {
            typeChanged = !typeChanged;
            rebuildAdapter = true;
            refreshData();
        }
    }

    private void addTitleAction() {
        titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_dycn) {
            @Override
            public void performAction(View view) {
                // Only forwards the tap to the host activity's panel.
                activity.setPanelState(1);
            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_data);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.setLeftTitleColor(Color.WHITE);
        titleBar.setLeftImageResource(R.drawable.ic_back_w);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickUtils.handleClick(v);
                // Whether the screen closes is left to the activity.
                activity.finishIfClosed();
            }
        });
        // Without arguments the title is never set and category stays empty.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            // Each known code sets both the title and the category. 103 gets a category too, but
            // the 103 branch of loadData never reads it.
            switch (type) {
                case 101:
                    titleBar.setLeftTitle("思想汇报");
                    category = "huibao";
                    break;
                case 102:
                    titleBar.setLeftTitle("党员承诺");
                    category = "chengnuo";
                    break;
                case 103:
                    titleBar.setLeftTitle("党员意见");
                    category = "yijian";
                    break;
                default:
                    break;
            }
        }
        addTitleAction();
        // Must be found before the loadData call below, because every callback of that request
        // calls finishRefresh or finishLoadMore on it.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Page 1 makes the success path clear dataList before adding rows.
                pageIndex = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Incremented before the request; the failure paths undo it.
                pageIndex++;
                loadData();
            }
        });
        // Initial load. Its callbacks finish both refresh and load-more, so one code path serves
        // this call and both gestures.
        loadData();
    }

    private void loadData() {
        // Type 103 uses its own endpoint, bean and adapter; all other types share the huibaoandcn
        // branch below.
        if (type == 103) {
            EasyHttp.get(AppConfig.baseUrl + "/api/yijian/index")
                    .params("type", typeChanged ? "" : "1")
                    .params("page", "" + pageIndex)
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                            // Undoes the load-more increment so the same page is requested next
                            // time; page 1 stays 1.
                            if (pageIndex > 1) pageIndex--;
                            refreshLayout.finishRefresh();
                            // Passing false reports the load-more as failed to the refresh layout.
                            refreshLayout.finishLoadMore(false);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                DyyjBean result=gson.fromJson(response,DyyjBean.class);
                                // Only status 1 adds rows. With -1 or any other status the list
                                // stays as it was and the page is not counted, but the adapter
                                // step below still runs.
                                if(result.getStatus()==1){
                                    // Page 1 replaces the list; later pages append to it.
                                    if (pageIndex < 2) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(result.getData());
                                }else if(result.getStatus()==-1){
                                    if (pageIndex > 1) pageIndex--;
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                }else{
                                    if (pageIndex > 1) pageIndex--;
                                    ToastUtils.showShort(result.getMsg());
                                }
                                // Reuses the existing adapter, which already points at dataList,
                                // unless a type change asked for a rebuild.
                                if (adapter != null && !rebuildAdapter) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // The new adapter is bound to the same dataList object, so
                                    // later clear and addAll calls reach it.
                                    adapter = new SuggestionAdapter(activity, dataList);
                                    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                        @Override
                                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                            // A like request is still pending.
                                            if (likeInProgress) return;
                                            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                            likeInProgress = true;
                                            // The row id is read from dataList at the clicked
                                            // position when the tap happens.
                                            EasyHttp.get(AppConfig.baseUrl + "/api/yijian/addzan")
                                                    .params("id", "" + ((DyyjBean.DataBean) dataList.get(position)).getId())
                                                    .execute(new SimpleCallBack<String>() {
                                                        @Override
                                                        public void onError(ApiException e) {
                                                            e.printStackTrace();
                                                            ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                                                            likeInProgress = false;
                                                        }

                                                        @Override
                                                        public void onSuccess(String response) {
                                                            try {
                                                                SimpleBean bean = gson.fromJson(response, SimpleBean.class);
                                                                // Only status 1 changes the row: the like flag flips
                                                                // and the count follows it. For example, not liked
                                                                // with 5 becomes liked with 6, and liked with 6 goes
                                                                // back to 5.
                                                                if (bean.getStatus() == 1) {
                                                                    ToastUtils.showShort(bean.getMsg());
                                                                    DyyjBean.DataBean entity = (DyyjBean.DataBean) dataList.get(position);
                                                                    if (entity.isIs_zan()) {
                                                                        entity.setIs_zan(false);
                                                                        entity.setZannum(entity.getZannum() - 1);
                                                                    } else {
                                                                        entity.setIs_zan(true);
                                                                        entity.setZannum(entity.getZannum() + 1);
                                                                    }
                                                                    // Redraws only this row. Change animations were
                                                                    // turned off when this adapter was built, so the row
                                                                    // does not cross-fade.
                                                                    adapter.notifyItemChanged(position);
                                                                }else if(bean.getStatus()==-1){
                                                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                                                    Router.build("login").go(activity);
                                                                }else {
                                                                    ToastUtils.showShort(bean.getMsg());
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                ToastUtils.showShort("服务器竟然出错了!");
                                                                likeInProgress = false;
                                                            }
                                                            // Reached after both the try and its catch, so the
                                                            // guard reopens on every onSuccess path.
                                                            likeInProgress = false;
                                                        }
                                                    });
                                        }
                                    });
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Opens the row's url, prefixed with baseUrl, through
                                            // the "web" route.
                                            DyyjBean.DataBean entity = (DyyjBean.DataBean) dataList.get(position);
                                           Router.build("web").with("web_url", AppConfig.baseUrl + entity.getUrl()).go(activity);
                                        }
                                    });
                                    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                                    recyclerView.setAdapter(adapter);
                                }
                                // Cleared only on this success path; after a failed or unparsable
                                // reply, the next success still rebuilds.
                                rebuildAdapter = false;
                                // Both are finished because this path does not know whether a
                                // refresh or a load-more started the request.
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            } catch (Exception e) {
                                // Malformed JSON or a missing field lands here. The page is put
                                // back as on a network error.
                                e.printStackTrace();
                                ToastUtils.showShort("服务器竟然出错了!");
                                if (pageIndex > 1) pageIndex--;
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(false);
                            }
                        }
                    });
        } else {
            // The category replaces the $active placeholder, so 101 requests .../huibao and 102
            // requests .../chengnuo. An empty category leaves the path ending in a slash.
            EasyHttp.get(AppConfig.baseUrl + "/api/huibaoandcn/$active".replace("$active", category))
                    .params("type", typeChanged ? "" : "1")
                    .params("page", "" + pageIndex)
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                            if (pageIndex > 1) pageIndex--;
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore(false);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                // Only huibao and chengnuo are parsed. Any other category matches
                                // no case, and the adapter step runs on the unchanged list.
                                switch (category) {
                                    case "huibao":
                                        SXHBBean bean = gson.fromJson(response, SXHBBean.class);
                                        if (bean.getStatus() == 1) {
                                            if (pageIndex < 2) {
                                                dataList.clear();
                                            }
                                            for (SXHBBean.DataBean entity : bean.getData()) {
                                                // Each row becomes a SlideContentEntity with 0 in
                                                // the slot where promise rows pass their end time.
                                                // The last argument is whether the row's uid equals
                                                // the logged-in user's uid.
                                                dataList.add(new SlideContentEntity(entity.getId(), entity.getTitle(), entity.getContent(),
                                                        entity.getUid(), entity.getCreate_time(), 0, entity.getUsername(), entity.getAvatar(),
                                                        entity.getUid() == AppConfig.userInfo.getInfo().getUid()));
                                            }
                                        }else if(bean.getStatus()==-1){
                                            if (pageIndex > 1) pageIndex--;
                                            ToastUtils.showShort("身份信息已过期,请重新登录");
                                            Router.build("login").go(activity);
                                            // This break leaves the switch, not the method. Unlike
                                            // the other non-1 statuses, an expired login therefore
                                            // still runs the adapter step below.
                                            break;
                                        } else {
                                            // Any other status returns here, skipping the adapter
                                            // step, once the page is put back and the refresh or
                                            // load-more is finished.
                                            if (pageIndex > 1) pageIndex--;
                                            refreshLayout.finishRefresh();
                                            refreshLayout.finishLoadMore(false);
                                            return;
                                        }
                                        break;
                                    case "chengnuo":
                                        DYCNBean promiseBean = gson.fromJson(response, DYCNBean.class);
                                        if (promiseBean.getStatus() == 1) {
                                            if (pageIndex < 2) {
                                                dataList.clear();
                                            }
                                            for (DYCNBean.DataBean entity : promiseBean.getData()) {
                                                // Promise rows put shixiang and cuoshi in the
                                                // positions where huibao rows put title and content,
                                                // and pass their own end time.
                                                dataList.add(new SlideContentEntity(entity.getId(), entity.getShixiang(), entity.getCuoshi(),
                                                        entity.getUid(), entity.getCreate_time(), entity.getEndtime(), entity.getUsername(),
                                                        entity.getAvatar(), entity.getUid() == AppConfig.userInfo.getInfo().getUid()));
                                            }
                                        } else {
                                            // Any status but 1 returns here without touching the
                                            // adapter; -1 also sends the user to the login route.
                                            if (promiseBean.getStatus() == -1) {
                                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                                Router.build("login").go(activity);
                                            }
                                            if (pageIndex > 1) pageIndex--;
                                            refreshLayout.finishRefresh();
                                            refreshLayout.finishLoadMore(false);
                                            return;
                                        }
                                        break;
                                }
                                // Same reuse-or-rebuild rule as the type 103 branch, here building
                                // a SlideContentAdapter.
                                if (adapter != null && !rebuildAdapter) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new SlideContentAdapter(activity, dataList);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // The tapped entity and the current type are passed to
                                            // SlideDetailActivity as extras.
                                            SlideContentEntity entity = (SlideContentEntity) dataList.get(position);
                                            Intent intent = new Intent(activity, SlideDetailActivity.class);
                                            intent.putExtra("type", type);
                                            intent.putExtra("data", entity);
                                            // Hands the row's title, time and avatar views to
                                            // TransitionUtils together with the intent.
                                            TransitionUtils.startActivityWithSharedElements(activity, intent, TransitionUtils.getTransitionPair(view.findViewById(R.id.tv_title)),
                                                    TransitionUtils.getTransitionPair(view.findViewById(R.id.tv_time)),
                                                    TransitionUtils.getTransitionPair(view.findViewById(R.id.iv_avatar)));
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                }
                                // As in the type 103 branch, the rebuild flag clears only after a
                                // successful parse.
                                rebuildAdapter = false;
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            } catch (Exception e) {
                                // Parse failures get the same page rollback and failed load-more
                                // as onError.
                                e.printStackTrace();
                                ToastUtils.showShort("服务器竟然出错了!");
                                if (pageIndex > 1) pageIndex--;
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(false);
                            }
                        }
                    });
        }
    }


    /**
     * Public entry that restarts from page 1. dataList keeps its rows until a status-1 reply for
     * page 1 clears it.
     */
    public void refreshData() {
        pageIndex = 1;
        loadData();
    }
}
