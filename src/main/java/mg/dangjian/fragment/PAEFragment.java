/*
 * Shows a refreshable list of experience posts fetched from /api/jingzhunfupin/bangfuxinde, plus a
 * button that opens ReleaseDialogFragment to publish one. initViews wires the views and starts the
 * first loadForumList; a pull-to-refresh or a "refresh_pae" EventBus message resets page to 1 and
 * loads again. loadForumList builds the adapter on the first successful response and afterwards
 * refills the same list in place. Activity results go to the latest release dialog, which needs
 * them while it is open.
 */
package mg.dangjian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.ForumListAdapter;
import mg.dangjian.base.BaseBusFragment;
import mg.dangjian.entity.ForumListBean;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.system.AppConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 精准帮扶
 */
public class PAEFragment extends BaseBusFragment implements View.OnClickListener {

    /**
     * Kept across view recreation so the layout is inflated only once per fragment instance.
     */
    View rootView;
    private RecyclerView recyclerView;
    private TextView releaseButton;

    private SmartRefreshLayout refreshLayout;
    /**
     * Null until the first successful response; loadForumList uses that null to tell first load
     * from reload.
     */
    BaseQuickAdapter adapter;
    /**
     * Sent as the "page" query parameter; every assignment here sets it to 1.
     */
    int page = 1;
    /**
     * The list handed to the adapter; reloads clear and append to it so the adapter sees the
     * change.
     */
    List forumList;

    //发布论坛
    ReleaseDialogFragment releaseDialog;

    public static PAEFragment newInstance() {
        PAEFragment fragment = new PAEFragment();
        return fragment;
    }

    /**
     * The dialog's own result callback is not called, so this fragment forwards each result to it;
     * nothing is forwarded if no dialog was opened yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (releaseDialog != null) {
            releaseDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_release) {
            // A new dialog is created on every tap, replacing the earlier reference.
            releaseDialog = new ReleaseDialogFragment();
            releaseDialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the cached view on recreation, but initViews still runs each time and so starts a
        // fresh load.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_recycler_view_release, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Lets other screens force a reload; any other message text is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessage().equals("refresh_pae")) {
            page = 1;
            loadForumList();
        }
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_data);
        releaseButton = rootView.findViewById(R.id.tv_release);
        releaseButton.setText("心得");
        releaseButton.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadForumList();
            }
        });
        // Load-more is off, so the list only ever holds one page of results.
        refreshLayout.setEnableLoadMore(false);
        loadForumList();
    }

    /**
     * Issues a GET with the current page; status 1 fills the list, -1 sends the user to login, any
     * other status shows the server's msg. Every path ends the refresh spinner.
     */
    private void loadForumList() {
        GetRequest getRequest = EasyHttp.get(AppConfig.baseUrl + "/api/jingzhunfupin/bangfuxinde");
        getRequest.params("page", "" + page);
        getRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                // e.getCode() is shown so the user sees the failing code.
                SnackbarUtils.with(refreshLayout).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    ForumListBean forumListBean = gson.fromJson(s, ForumListBean.class);
                    // A parse failure or a null body falls to the catch below instead of crashing.
                    if (forumListBean.getStatus() == 1) {
                        if (adapter == null) {
                            forumList = forumListBean.getData();
                            adapter = new ForumListAdapter(activity, forumList, false);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    //设置为已读
                                    ((ForumListBean.DataBean) forumListBean.getData().get(position)).setRead(true);
                                    adapter.notifyItemChanged(position);
                                    Router.build("web").with("web_url", AppConfig.baseUrl +
                                            ((ForumListBean.DataBean) forumListBean.getData().get(position)).getUrl()).go(activity);
                                }
                            });
                            // The empty view is attached to the RecyclerView's parent so it shows
                            // when the first response has no items.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // With page 1 the old items are dropped first, so a refresh replaces
                            // the list instead of doubling it.
                            if (page < 2) {
                                forumList.clear();
                            }
                            forumList.addAll(forumListBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                    } else if (forumListBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                        refreshLayout.finishRefresh();
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(forumListBean.getMsg()).show();
                        refreshLayout.finishRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout).setMessage("服务器竟然出错了!").showError();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }
}
