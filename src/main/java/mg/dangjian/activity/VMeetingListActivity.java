/*
 * Shows a pull-to-refresh list of video meetings fetched from the server, and lets the user join
 * an open meeting or start a new one. onCreate binds the views through initViews, which registers
 * the notification channel and triggers the first loadMeetings call. loadMeetings builds the
 * adapter once and afterwards refills the shared meetings list in place. Starting a meeting goes
 * through requestRelease, which fetches and caches configBean once, then startVMeeting opens the
 * creation screen for result 178. onActivityResult then opens the chat screen with request code
 * 177, registers the meeting and reloads page 1, and any return from chat (177) also reloads page
 * 1.
 */
package mg.dangjian.activity;

import android.app.NotificationChannel;
import com.zhouyou.http.EasyHttp;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import com.chenenyu.router.annotation.Route;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.VMeetingListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.JoinVMeetingEntity;
import mg.dangjian.net.AddVMeetingConfigBean;
import mg.dangjian.net.VMeetingListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("vmeeting_list")
public class VMeetingListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TitleBar titleBar;
    private TextView releaseView;

    /**
     * Created on the first successful load and reused afterwards; while it is null, loadMeetings
     * takes the branch that builds it and attaches it to the RecyclerView.
     */
    BaseQuickAdapter adapter;
    /**
     * Same list instance the adapter displays, so later loads clear and refill it and call
     * notifyDataSetChanged instead of replacing it; item clicks also read from it by position.
     */
    List<VMeetingListBean.DataBean> meetings;
    /**
     * Cached meeting-start config from /api/huiyi/index; once non-null, requestRelease skips the
     * network fetch. It is set back to null when the server answers with status -1 or any status
     * other than 1.
     */
    AddVMeetingConfigBean configBean;
    /**
     * Page number sent to the list API; every reload path in this class sets it to 1 first and
     * load-more is disabled, so only page 1 is requested.
     */
    int page = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 177 returns from the chat screen with any result and just refreshes the list; 178
        // returns from the meeting-creation screen and acts only on RESULT_OK.
        switch (requestCode) {
            case 177:
                page = 1;
                loadMeetings();
                break;
            case 178:
                if (resultCode == RESULT_OK) {
                    // Id of the newly created meeting, returned by the creation screen under the
                    // key "data".
                    String meetingId = data.getStringExtra("data");
                    Bundle bundle = new Bundle();
                    // Join credentials come from the cached configBean, which requestRelease
                    // filled before startVMeeting could open the creation screen; the gslb list is
                    // copied into an array for the entity.
                    JoinVMeetingEntity entity = new JoinVMeetingEntity(
                            configBean.getData().getAppid(),
                            configBean.getData().getUserid(),
                            configBean.getData().getNonce(),
                            configBean.getData().getTimestamp(),
                            configBean.getData().getToken(),
                            configBean.getData().getTurn().getUsername(),
                            configBean.getData().getGslb().toArray(new String[configBean.getData().getGslb().size()])
                    );
                    bundle.putString("channel", configBean.getData().getChannel_id());
                    bundle.putString("id", meetingId);
                    bundle.putParcelable("data",entity);
                    // Opened with code 177 so that leaving the chat lands in the 177 case above
                    // and refreshes the list.
                    Router.build("vmeeting_chat").with(bundle).requestCode(177).go(activity);
                    // Reports the new meeting to the server, then reloads page 1 so it appears in
                    // the list.
                    addMeeting(meetingId);
                    page = 1;
                    loadMeetings();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_release:
                requestRelease();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view_release);
        initViews();
        // Runs after initViews because titleBar is only assigned there.
        initTitleBarWithTitle(titleBar, "视频会议");
        setStatusBarColor(R.color.colorPrimaryDark, false);

    }

    /**
     * Sends the meeting id to /api/huiyi/add_huiyi; a successful response body is ignored and a
     * failure shows a toast with the error code. Called both after creating a meeting and when
     * joining one from the list.
     */
    private void addMeeting(String id){
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/huiyi/add_huiyi");
        request.params("id", id);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                ToastUtils.showShort("服务器错误!错误代码:"+e.getCode());
            }

            @Override
            public void onSuccess(String s) {
            }
        });
    }

    /**
     * Hands the config's channel id to the creation screen; configBean is non-null here on both
     * paths of requestRelease that call this.
     */
    private void startVMeeting(){
        Router.build("add_vmeeting")
                .requestCode(178)
                .with("id", configBean.getData().getChannel_id())
                .go(activity);
    }

    /**
     * Shows a wait dialog, then either uses the cached config right away or fetches it first. From
     * the fetch, status 1 keeps the parsed config and starts the meeting, -1 clears it and opens
     * the login screen, and any other status clears it and shows the server message; a parse
     * failure is caught and shown as an error snackbar.
     */
    private void requestRelease() {
        WaitDialog.show(activity,"请稍候...");
        if (configBean==null){
            GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/huiyi/index");
            request.execute(new SimpleCallBack<String>() {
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
                        configBean = gson.fromJson(s, AddVMeetingConfigBean.class);
                        if (configBean.getStatus() == 1) {
                            startVMeeting();
                        } else if (configBean.getStatus() == -1) {
                            configBean = null;
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login").go(activity);
                        } else {
                            // The message is handed to the snackbar before configBean is cleared,
                            // because getMsg needs the parsed object.
                            SnackbarUtils snackbarUtils = SnackbarUtils.with(titleBar);
                            snackbarUtils.setMessage(configBean.getMsg());
                            configBean = null;
                            snackbarUtils.show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                    }
                }
            });
        }else {
            TipDialog.dismiss();
            startVMeeting();
        }
    }

    /**
     * Only on API 26 and above, registers a high-importance channel with lights and vibration. It
     * is called on every onCreate; Android makes no change when a channel with the same id and the
     * same settings is created again.
     */
    private void createNotificationChannel() {
        // 创建NotificationChannel
        // 这里只在8.0及以上的系统请求（因为低版本的没有NotificationChannel这个类）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String name = "视频会议";
            String description = "会议正在进行运行中";
            String channelId = "1896";

            NotificationChannel notificationChannel = new NotificationChannel(channelId, name,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(description);

            // 设置点亮呼吸灯
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // 启用震动
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Must run after setContentView, since every view lookup depends on the inflated layout.
     */
    private void initViews() {

        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        releaseView = findViewById(R.id.tv_release);
        releaseView.setOnClickListener(this);

        releaseView.setText("发起");

        // Pull-to-refresh always restarts from page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadMeetings();
            }
        });
        // Load-more is off, so pull-to-refresh and onActivityResult are the only ways the list
        // reloads.
        refreshLayout.setEnableLoadMore(false);

        createNotificationChannel();
        loadMeetings();
    }

    /**
     * Requests the current page. On status 1 the first response builds the adapter around the
     * returned list, and later ones clear it when page is below 2 and append. Every outcome ends
     * the refresh animation: the success branch finishes and returns early, and all other outcomes
     * fall through to the finish calls at the end.
     */
    private void loadMeetings() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/huiyi/channel");
        request.params("page", "" + page);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {

                    VMeetingListBean vMeetingListBean = gson.fromJson(s, VMeetingListBean.class);
                    if (vMeetingListBean.getStatus() == 1) {
                        if (adapter == null) {

                            meetings = vMeetingListBean.getData();
                            adapter = new VMeetingListAdapter(activity, meetings);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Position indexes the shared meetings list, which is the same
                                    // list the adapter shows.
                                    VMeetingListBean.DataBean item = meetings.get(position);
                                    // An item with status 0 is joined with its own channel
                                    // credentials and registered via addMeeting; any other status
                                    // opens the log screen with the item.
                                    if (item.getStatus() == 0) {
                                        addMeeting(item.getId()+"");
                                        Bundle bundle = new Bundle();
                                        JoinVMeetingEntity entity = new JoinVMeetingEntity(
                                                item.getChanneinfo().getAppid(),
                                                item.getChanneinfo().getUserid(),
                                                item.getChanneinfo().getNonce(),
                                                item.getChanneinfo().getTimestamp(),
                                                item.getChanneinfo().getToken(),
                                                item.getChanneinfo().getTurn().getUsername(),
                                                item.getChanneinfo().getGslb().toArray(new String[item.getChanneinfo().getGslb().size()])
                                        );
                                        // Only this join path passes the current user's username
                                        // to the chat screen; the create path in onActivityResult
                                        // does not.
                                        bundle.putString("username",AppConfig.userInfo.getInfo().getUsername());
                                        bundle.putString("channel", item.getChannelid());
                                        bundle.putString("id", item.getId()+"");
                                        bundle.putParcelable("data", entity);
                                        Router.build("vmeeting_chat").with(bundle).requestCode(177).go(activity);
                                    } else
                                        Router.build("vmeeting_log").with("data", item).go(activity);
                                }
                            });
                            // The empty view is attached to the RecyclerView's parent and shows
                            // while the list is empty.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            //第一页时先清空旧数据再添加
                            if (page < 2) meetings.clear();
                            meetings.addAll(vMeetingListBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Skips the finish calls below, which this branch has already made.
                        return;
                    } else if (vMeetingListBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(vMeetingListBean.getMsg()).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
                // Reached after status -1, any other non-1 status, or a caught exception.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
