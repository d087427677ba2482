/*
 * Builds a service screen with two parts, loaded by two separate requests. A header shows up to
 * three top entries and a grid of service entries, both taken from the /api/daohang/fuwu response.
 * Below it sits a paged forum list loaded from /api/bbs/index. The layout is inflated once in
 * onCreate and wired in initViews, which always starts the service request and starts the first
 * forum page only when a token is stored under sp_token. bindServiceData reads the parsed
 * buttonIndex, and loadForums shares page, forums and forumAdapter with the refresh, load-more and
 * refresh_forum event paths. Entry taps go through openEntry to JumpUtils.openTarget, and likes go
 * through /api/bbs/addzan guarded by zanPending.
 */
package mg.dangjian.fragment;

import android.content.Intent;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.activity.AddForumActivity;
import mg.dangjian.activity.SearchActivity;
import mg.dangjian.adapter.ForumListAdapter;
import mg.dangjian.adapter.ServerCenterAdapter;
import mg.dangjian.base.BaseBusFragment;
import mg.dangjian.entity.ChildEntity;
import mg.dangjian.entity.ForumListBean;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.ButtonIndexBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.JumpUtils;
import mg.dangjian.utils.TransitionUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own views: initViews registers it on the search, qr code and
 * release views and on the three top entry slots, and onClick dispatches on the view id.
 */
public class ServerFragment extends BaseBusFragment implements View.OnClickListener {

    /**
     * Inflated from layout_forum_header and added to the forum adapter as a header, so the top
     * entries and the service grid scroll together with the forum rows.
     */
    private View headerView;
    private ConstraintLayout titleBar;
    private View qrcodeButton;
    private View searchButton;

    /**
     * Created in bindServiceData, and only when the service response contains an entry whose
     * active is xiabu.
     */
    ServerCenterAdapter centerAdapter;

    private View rootView;

    private LinearLayout topLayout1, topLayout2, topLayout3;
    private TextView topText1, topText2, topText3;
    private ImageView topImage1, topImage2, topImage3;

    private RecyclerView centerRecycler, dataRecycler;
    private SmartRefreshLayout refreshLayout;

    private TextView releaseText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_qrcode:
                // Without a stored sp_token the qr code action opens the login route instead. With
                // a token, camera and storage permissions are requested first, and the qr_code
                // route opens from the granted callback.
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
                    Router.build("login").go(this);
                } else {
                    PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            Router.build("qr_code").go(activity);
                        }

                        @Override
                        public void onDenied() {
                            // A denial only shows an error snackbar anchored on the title bar, so
                            // the scanner is never opened without the permissions.
                            SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                        }
                    }).request();
                }
                break;
            case R.id.btn_search:
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
                    Router.build("login").go(this);
                } else {
                    // The search screen opens with a transition that starts from searchButton.
                    Intent intent = new Intent(activity, SearchActivity.class);
                    TransitionUtils.startActivityWithTransition(activity, intent, searchButton);
                }
                break;
            case R.id.ll_top1:
                // Each top slot maps by index to a child of the shangbu group: slot 1 to child 0,
                // slot 2 to child 1 and slot 3 to child 2. While buttonIndex is not loaded,
                // findShangbuBean returns null and the tap does nothing.
                ButtonIndexBean.DataBean shangbuBean1 = findShangbuBean();
                if (shangbuBean1 != null && shangbuBean1.get_child().get(0) != null) {
                    openEntry(shangbuBean1.get_child().get(0));
                }
                break;
            case R.id.ll_top2:
                ButtonIndexBean.DataBean shangbuBean2 = findShangbuBean();
                if (shangbuBean2 != null && shangbuBean2.get_child().get(1) != null) {
                    openEntry(shangbuBean2.get_child().get(1));
                }
                break;
            case R.id.ll_top3:
                ButtonIndexBean.DataBean shangbuBean3 = findShangbuBean();
                if (shangbuBean3 != null && shangbuBean3.get_child().get(2) != null) {
                    openEntry(shangbuBean3.get_child().get(2));
                }
                break;
            case R.id.tv_release:
                // This action has no token check here; initViews hides releaseText when no token
                // is stored.
                Intent intent = new Intent(activity, AddForumActivity.class);
                TransitionUtils.startActivityWithTransition(activity, intent, releaseText);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated once per fragment instance rather than in onCreateView. Every
        // onCreateView still runs initViews on this same view, and that re-registers listeners and
        // restarts the requests.
        rootView = View.inflate(getActivity(), R.layout.fragment_server, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        initViews(rootView);

        return rootView;
    }

    /**
     * A refresh_forum message resets paging to the first page, so the reload in loadForums
     * replaces the list instead of appending. The event is delivered on the main thread, which
     * lets the callbacks touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessage().equals("refresh_forum")) {
            page = 1;
            loadForums();
        }
    }

    /**
     * Page number sent as the page parameter, starting at 1. Load-more increments it before the
     * request, and failures roll it back. For example, if page 3 fails, page returns to 2, so the
     * next load-more asks for page 3 again.
     */
    int page = 1;

    /**
     * Holds the same list object the adapter was built with. Later pages are cleared or appended
     * in place, then the adapter is notified.
     */
    List forums;

    /**
     * Stays null until the first successful forum load, or until bindServiceData builds an empty
     * list for a user without a token. loadForums uses null to decide whether to build the adapter
     * or to update the existing data.
     */
    BaseQuickAdapter forumAdapter;

    private ImageView logoImage;

    /**
     * Returns the last entry whose active is xiabu, because later matches overwrite earlier ones.
     * It is only called from bindServiceData, after buttonIndex has been parsed.
     */
    private ButtonIndexBean.DataBean findXiabuBean() {
        ButtonIndexBean.DataBean find = null;
        for (ButtonIndexBean.DataBean dataBean : buttonIndex.getData()) {
            if (dataBean.getActive().equals("xiabu")) {
                find = dataBean;
            }
        }
        return find;
    }

    /**
     * Returns the last entry whose active is "shangbu", or null when none matches or buttonIndex
     * is not set yet.
     */
    private ButtonIndexBean.DataBean findShangbuBean() {
        ButtonIndexBean.DataBean find = null;
        if (buttonIndex == null) {
            return null;
        }
        for (ButtonIndexBean.DataBean dataBean : buttonIndex.getData()) {
            if (dataBean.getActive().equals("shangbu")) {
                find = dataBean;
            }
        }
        return find;
    }

    /**
     * Fills the header from buttonIndex. Slot 1 is always filled when a shangbu group exists;
     * slots 2 and 3 are hidden when the group has fewer children. For example, a group with two
     * children shows slots 1 and 2 and hides topLayout3.
     */
    private void bindServiceData() {
        ButtonIndexBean.DataBean shangbuBean = findShangbuBean();
        if (shangbuBean != null) {
            List<ButtonIndexBean.DataBean.ChildBeanX> shangbuChildren = shangbuBean.get_child();

            topText1.setText(shangbuChildren.get(0).getTitle());
            // Cover images load from cover_id appended to AppConfig.baseUrl.
            Glide.with(activity).load(AppConfig.baseUrl + shangbuChildren.get(0).getCover_id()).into(topImage1);

            if (shangbuChildren.size() > 1 && shangbuChildren.get(1) != null) {
                topText2.setText(shangbuChildren.get(1).getTitle());
                Glide.with(activity).load(AppConfig.baseUrl + shangbuChildren.get(1).getCover_id()).into(topImage2);
            } else {
                topLayout2.setVisibility(View.GONE);
            }


            if (shangbuChildren.size() > 2 && shangbuChildren.get(2) != null) {
                topText3.setText(shangbuChildren.get(2).getTitle());
                Glide.with(activity).load(AppConfig.baseUrl + shangbuChildren.get(2).getCover_id()).into(topImage3);
            } else {
                topLayout3.setVisibility(View.GONE);
            }

        }


        final ButtonIndexBean.DataBean xiabuBean = findXiabuBean();

        if (xiabuBean != null) {
            centerAdapter = new ServerCenterAdapter(activity, xiabuBean.get_child());
            centerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reads the child from the same xiabu list the adapter was built with, so
                    // adapter positions match list indexes.
                    ButtonIndexBean.DataBean.ChildBeanX child = xiabuBean.get_child().get(position);
                    openEntry(child);
                }
            });
            centerRecycler.setAdapter(centerAdapter);
        }

        // Without a token, loadForums never runs, so an empty forum adapter is built here just to
        // carry the header. Refresh and load-more are turned off because no forum listeners were
        // registered.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
            forums = new ArrayList<>();
            forumAdapter = new ForumListAdapter(activity, forums, true);
            forumAdapter.addHeaderView(headerView);
            dataRecycler.setAdapter(forumAdapter);

            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Requests the forum page stored in page. A status of 1 either builds the adapter on the first
     * success or updates forums in place. Any other outcome stops the refresh indicators and
     * undoes the page increment.
     */
    private void loadForums() {
        GetRequest postRequest = EasyHttp.get(AppConfig.baseUrl + "/api/bbs/index");
        postRequest.params("page", "" + page);
        postRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                // On a network error both refresh indicators stop and load-more is marked as
                // failed. The page is rolled back, but only above 1, so page never drops below 1.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String s) {
                try {
                    final ForumListBean forumList = gson.fromJson(s, ForumListBean.class);
                    // Status 1 means success. Status -1 means the login has expired: a toast is
                    // shown and the login route opens. Any other status shows the server message.
                    if (forumList.getStatus() == 1) {
                        // The first success builds the adapter and its listeners once. Here forums
                        // is set to forumList.getData(), so the listeners' forumList.getData()
                        // stays the same list object and also sees rows appended by later pages.
                        if (forumAdapter == null) {
                            forums = forumList.getData();
                            forumAdapter = new ForumListAdapter(activity, forums, true);
                            forumAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Marks the row as read and redraws it. The position is offset
                                    // by the header count because adapter rows include headerView;
                                    // for example, item 0 with one header is row 1. The item's url
                                    // is then opened in the web route, joined to baseUrl.
                                    forumList.getData().get(position).setRead(true);
                                    adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                                    Router.build("web").with("web_url", AppConfig.baseUrl + forumList.getData().get(position).getUrl()).go(activity);
                                }
                            });

                            forumAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {

                                    // Only one like request runs at a time; taps made while one is
                                    // pending are ignored.
                                    if (!zanPending) {
                                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                        zanPending = true;
                                        GetRequest zanRequest = EasyHttp.get(AppConfig.baseUrl + "/api/bbs/addzan");
                                        zanRequest.params("id", "" + forumList.getData().get(position).getId());
                                        zanRequest.execute(new SimpleCallBack<String>() {
                                            @Override
                                            public void onError(ApiException e) {
                                                e.printStackTrace();
                                                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                                                zanPending = false;
                                            }

                                            @Override
                                            public void onSuccess(String s) {
                                                try {

                                                    SimpleBean simpleBean = gson.fromJson(s, SimpleBean.class);
                                                    // On success the like state is toggled locally
                                                    // instead of reloading the page. For example, an
                                                    // unliked item with 5 likes becomes liked with 6,
                                                    // and the row is redrawn with the header offset.
                                                    if (simpleBean.getStatus() == 1) {
                                                        SnackbarUtils.with(titleBar).setMessage(simpleBean.getMsg()).show();
                                                        ForumListBean.DataBean currentBean = (ForumListBean.DataBean) forums.get(position);
                                                        if (currentBean.isIs_zan()) {
                                                            currentBean.setIs_zan(false);
                                                            currentBean.setZannum(currentBean.getZannum() - 1);
                                                        } else {
                                                            currentBean.setIs_zan(true);
                                                            currentBean.setZannum(currentBean.getZannum() + 1);
                                                        }

                                                        adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());

                                                    } else if (simpleBean.getStatus() == -1) {
                                                        ToastUtils.showShort("身份信息已过期,请重新登录");
                                                        Router.build("login").go(activity);
                                                    } else {
                                                        SnackbarUtils.with(titleBar).setMessage(simpleBean.getMsg()).show();
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                                                    zanPending = false;
                                                }
                                                // Cleared after every parsed response, including the
                                                // expired and other-status branches, so a new like
                                                // can be sent.
                                                zanPending = false;
                                            }
                                        });
                                    }
                                }
                            });
                            forumAdapter.addHeaderView(headerView);
                            ((SimpleItemAnimator) dataRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                            dataRecycler.setAdapter(forumAdapter);
                        } else {
                            // A page below 2 clears the list first, so page 1 replaces the
                            // contents while later pages append to them.
                            if (page < 2) {
                                forums.clear();
                            }
                            forums.addAll(forumList.getData());
                            forumAdapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning early keeps the success path away from the page rollback
                        // below.
                        return;
                    } else if (forumList.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(forumList.getMsg()).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
                // Reached only for a non-1 status or a parse failure: the indicators stop and the
                // page increment is undone, as in onError.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    // Set while a like request is running so taps cannot send it twice
    boolean zanPending = false;

    /**
     * Parsed /api/daohang/fuwu response. It stays null until that request succeeds, which
     * findShangbuBean checks for.
     */
    ButtonIndexBean buttonIndex;

    /**
     * Looks up the views in rootView and in the separate headerView, registers the click
     * listeners, then starts the requests. The stored token decides whether forum paging is wired
     * up and loaded at all.
     */
    public void initViews(View rootView) {
        headerView = getLayoutInflater().inflate(R.layout.layout_forum_header, null);

        rootView.findViewById(R.id.view_bg_top);
        logoImage = rootView.findViewById(R.id.iv_logo);

        searchButton = rootView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        titleBar = rootView.findViewById(R.id.title_bar);

        topImage1 = headerView.findViewById(R.id.iv_top1);
        topText1 = headerView.findViewById(R.id.tv_top1);
        topLayout1 = headerView.findViewById(R.id.ll_top1);
        topLayout1.setOnClickListener(this);

        topImage2 = headerView.findViewById(R.id.iv_top2);
        topText2 = headerView.findViewById(R.id.tv_top2);
        topLayout2 = headerView.findViewById(R.id.ll_top2);
        topLayout2.setOnClickListener(this);

        topImage3 = headerView.findViewById(R.id.iv_top3);
        topText3 = headerView.findViewById(R.id.tv_top3);
        topLayout3 = headerView.findViewById(R.id.ll_top3);
        topLayout3.setOnClickListener(this);

        CardView topCard = headerView.findViewById(R.id.card_top);
        centerRecycler = headerView.findViewById(R.id.rv_center);
        dataRecycler = rootView.findViewById(R.id.rv_data);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        releaseText = rootView.findViewById(R.id.tv_release);
        releaseText.setOnClickListener(this);

        qrcodeButton = rootView.findViewById(R.id.btn_qrcode);
        qrcodeButton.setOnClickListener(this);

        // The logo is loaded only when AppConfig.logoUrl is non-empty.
        if (!TextUtils.isEmpty(AppConfig.logoUrl)) {
            Glide.with(activity).load(AppConfig.logoUrl)
                    .into(logoImage);

        }


        // Without a token the release action is hidden and no refresh listeners are set. The forum
        // area then only shows the empty adapter built in bindServiceData.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
            releaseText.setVisibility(View.GONE);
        } else {

            // The pull-to-refresh header uses the primary and gold colors.
            refreshLayout.setRefreshHeader(new MaterialHeader(activity).setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.gold)));

            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    page = 1;
                    loadForums();
                }
            });

            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    page++;
                    loadForums();
                }
            });

            loadForums();
        }

        // The wait dialog is shown before the service request, and both of its callbacks call
        // TipDialog.dismiss.
        WaitDialog.show(activity, "请稍候...");

        EasyHttp.get(AppConfig.baseUrl + "/api/daohang/fuwu").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();

                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    TipDialog.dismiss();
                    // bindServiceData runs only when the status is 1. A parse failure lands in the
                    // catch and shows a generic error message.
                    buttonIndex = gson.fromJson(s, ButtonIndexBean.class);
                    if (buttonIndex.getStatus() == 1) {
                        bindServiceData();
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(buttonIndex.getMsg()).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }

            }
        });

    }

    /**
     * Converts the entry's nested children into ChildEntity objects holding title and active.
     * Entries without children pass null rather than an empty list, and the result goes to
     * JumpUtils.openTarget along with is_link, active, url and title.
     */
    private void openEntry(ButtonIndexBean.DataBean.ChildBeanX dataChild) {

        List<ChildEntity> children = null;
        if (dataChild.get_child() != null && dataChild.get_child().size() > 0) {
            children = new ArrayList<ChildEntity>();
            for (ButtonIndexBean.DataBean.ChildBeanX.ChildBean childBeanBean : dataChild.get_child()) {
                ChildEntity childEntity = new ChildEntity(childBeanBean.getTitle(), childBeanBean.getActive());
                children.add(childEntity);
            }
        }

        JumpUtils.openTarget(activity, dataChild.getIs_link(), dataChild.getActive(), dataChild.getUrl(), dataChild.getTitle(), children);
    }
}
