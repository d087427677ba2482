/*
 * Shows a paged list of video meetings fetched from the server's channel endpoint and lets the
 * user start a new meeting or enter an existing one. loadMeetingList builds the adapter on its
 * first successful response and afterwards refills the same list, clearing it first when page is
 * below 2; pull-to-refresh, any return from request 177 and a successful return from request 178
 * all reset page to 1 and reload. The release button runs checkAndOpenMeeting, which calls the
 * index endpoint until one success is cached in the response field. openAddMeeting and the 178
 * result handler both read that cached field, so it must be set before either runs. Tapping an
 * item with a join count of zero posts a join request and passes that item's channel info on; any
 * other item is passed on whole under the "data" key.
 */
package jaltaro.dangjian.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.VMeetingListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.JoinVMeetingEntity;
import jaltaro.dangjian.net.ChannelWrapperBean;
import jaltaro.dangjian.net.VMeetingListBean;
import jaltaro.dangjian.widget.TitleBar;

/**
 * 视频会议活动列表 界面逻辑
 */
public class VMeetingListActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView releaseView;

    /**
     * Created on the first successful load; whether it is null decides if loadMeetingList builds a
     * new adapter or refills the existing one.
     */
    BaseQuickAdapter adapter;
    /**
     * Same list object the adapter was built with, so clearing or appending to it and then
     * notifying the adapter changes the shown rows; item clicks also index into it by position.
     */
    List<VMeetingListBean.DataBean> meetingList;

    // 当前页面索引
    int page = 1;

    // index接口返回值，缓存
    ChannelWrapperBean response;

    /**
     * 创建/加入会议成功就进入正式的会议界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 177 is the one used when entering a meeting, both below and from an item
        // tap; whatever the result code, coming back reloads page one.
        if(requestCode == 177){
            // 刷新会议列表
            page = 1;
            loadMeetingList();
            return;
        }

        // Only 178, the request code openAddMeeting uses, goes further; any other code is ignored.
        if(requestCode != 178) return;

        // Only a success result joins; a cancelled add screen leaves the list unchanged.
        if(resultCode == RESULT_OK){

            // The meeting id returned in the "data" extra is used both as the "id" bundle entry
            // and for the join request below.
            String id = data.getStringExtra("data");

            Bundle bundle = new Bundle();

            // Built from the cached index response, which was non-null when openAddMeeting ran;
            // the member list is copied into a String array sized to the list.
            JoinVMeetingEntity meetingEntity = new JoinVMeetingEntity(
                    response.getData().getAppId(),
                    response.getData().getToken(),
                    response.getData().getUid(),
                    response.getData().getUserName(),
                    response.getData().getAvatar(),
                    response.getData().getVideoConfig().getProfile(),
                    response.getData().getMemberList().toArray(new String[response.getData().getMemberList().size()])
            );

            bundle.putString("channel", response.getData().getChannel());
            bundle.putString("id", id);
            bundle.putParcelable("data", meetingEntity);

            // Request code 177 here matches the reload branch at the top of this method.
            i.a("vmeeting_chat").a(bundle).a(177).a(activity);

            // 在服务器添加用户到会议列表
            joinMeeting(id);

            // 刷新会议列表
            page = 1;
            // Reloading page one makes the list show the meeting just joined.
            loadMeetingList();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the release button is registered with this listener, in initViews.
        if(view.getId()==R.id.tv_release) checkAndOpenMeeting();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view_release);
        // Must run before initTitleBarWithTitle, because it is what assigns titleBar.
        initViews();
        initTitleBarWithTitle(titleBar, "视频会议");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * 在服务器添加用户到会议列表
     * @param id 会议ID
     */
    private void joinMeeting(String id){
        // The success body is ignored and a failure only logs and reports the error code; callers
        // do not wait for this request before moving on.
        EasyHttp.c(AppConfig.baseUrl+"/api/huiyi/add_huiyi")
                .b("id", id)
                .a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        p.b("服务器错误!错误代码:"+e.getCode());
                    }

                    @Override
                    public void a(String s) {

                    }
                });
    }

    /**
     * 打开创建会议界面
     */
    private void openAddMeeting(){
        // Reads response without a null check, so a successful index response must already be
        // cached; its channel goes as the "id" extra with request code 178, which onActivityResult
        // handles.
        i.a("add_vmeeting").a(178).a("id", response.getData().getChannel()).a(activity);
    }

    /**
     * 进入创建会议界面之前先调用index接口判断是否可以进入
     */
    private void checkAndOpenMeeting(){

        // Both branches below call TipDialog.dismiss, including the failure path of the request.
        WaitDialog.show(activity, "请稍候...");

        // The index endpoint is called only until a success is cached; failures and non-success
        // codes leave response null, so the next tap tries again.
        if(response==null){
            EasyHttp.c(AppConfig.baseUrl+"/api/huiyi/index")
                    .a(new f<String>() {
                        @Override
                        public void a(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            SnackbarUtils.a(titleBar).a("服务器错误!错误代码:"+e.getCode()).b();
                        }

                        @Override
                        public void a(String s) {
                            try {

                                TipDialog.dismiss();

                                ChannelWrapperBean result = gson.fromJson(s, ChannelWrapperBean.class);

                                // Code 1 is success, -1 is handled as an expired login, and any
                                // other code shows the server's message.
                                if(result.getCode()==1){
                                    // 只缓存成功的返回数据
                                    response = result;
                                    // 开启创建会议界面
                                    openAddMeeting();
                                }else if(result.getCode()==-1){
                                    p.b("身份信息已过期,请重新登录");
                                    i.a("login").a(activity);
                                }else{
                                    SnackbarUtils.a(titleBar).a(result.getMsg()).a();
                                }
                            }catch (Exception e){
                                // Catches a JSON parse failure as well as any exception thrown
                                // while handling the parsed result.
                                e.printStackTrace();
                                SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                            }
                        }
                    });
        }else{
            // 已调用过index接口，之前成功的返回数据已经缓存，直接进入创建会议界面
            TipDialog.dismiss();
            openAddMeeting();
        }
    }

    /**
     * 创建通知渠道
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Re-running this on each screen creation is allowed; for an existing channel id,
            // Android only updates its name and description.
            NotificationChannel channel = new NotificationChannel("1896", "视频会议", importance);
            channel.setDescription("会议正在进行运行中");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Android reads this as alternating off and on durations in milliseconds, starting
            // with a 100 ms wait before the first vibration.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void initViews(){
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        releaseView = findViewById(R.id.tv_release);
        releaseView.setOnClickListener(this);
        releaseView.setText("发起");

        // Pull-to-refresh always resets to page one, so the list is replaced rather than appended
        // to.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page = 1;
                loadMeetingList();
            }
        });

        refreshLayout.h(false);

        createNotificationChannel();

        // Initial load; the adapter is still null here, so the first success builds it.
        loadMeetingList();
    }

    /**
     * 加载会议列表数据
     */
    private void loadMeetingList(){
        // page is sent as a string parameter; with page 1 the response replaces the current rows.
        EasyHttp.c(AppConfig.baseUrl+"/api/huiyi/channel")
                .b("page", page+"")
                .a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils.a(titleBar).a("服务器错误!错误代码:"+e.getCode()).b();
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String s) {
                        try {

                            VMeetingListBean response = gson.fromJson(s, VMeetingListBean.class);

                            if(response.getCode()==1){

                                // First success wraps the response's list in the adapter; later
                                // successes reuse that same list object.
                                if(adapter==null){
                                    meetingList = response.getData();
                                    adapter = new VMeetingListAdapter(activity, meetingList);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // position indexes meetingList, which is the adapter's
                                            // backing list, so rows and data stay aligned.
                                            VMeetingListBean.DataBean meeting = meetingList.get(position);
                                            // A zero join count sends the join request and enters
                                            // with this item's channel info; any other count
                                            // passes the item on with "vmeeting_log" instead.
                                            if(meeting.getJoinCount()==0){

                                                // The join request is not awaited; the bundle is
                                                // built and passed on right after it is sent.
                                                joinMeeting(""+meeting.getMeetingId());

                                                Bundle bundle = new Bundle();

                                                JoinVMeetingEntity meetingEntity = new JoinVMeetingEntity(
                                                        meeting.getChannelInfo().getAppId(),
                                                        meeting.getChannelInfo().getToken(),
                                                        meeting.getChannelInfo().getUid(),
                                                        meeting.getChannelInfo().getUserName(),
                                                        meeting.getChannelInfo().getAvatar(),
                                                        meeting.getChannelInfo().getVideoConfig().getProfile(),
                                                        meeting.getChannelInfo().getMemberList().toArray(new String[meeting.getChannelInfo().getMemberList().size()])
                                                );

                                                // Unlike the 178 path, this bundle also carries the
                                                // username and uses the meeting title as "channel".
                                                bundle.putString("username", AppConfig.userInfo.getData().getUsername());
                                                bundle.putString("channel", meeting.getTitle());
                                                bundle.putString("id", ""+meeting.getMeetingId());
                                                bundle.putParcelable("data", meetingEntity);

                                                i.a("vmeeting_chat").a(bundle).a(177).a(activity);

                                            }else{
                                                i.a("vmeeting_log").a("data", meeting).a(activity);
                                            }
                                        }
                                    });
                                    // The empty view shows when the first successful page has no
                                    // items.
                                    adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                                    recyclerView.setAdapter(adapter);
                                }else{
                                    // page below 2 means a fresh first page: with 5 old rows and 3
                                    // new ones, the list ends with 3 rows; a higher page would end
                                    // with 8.
                                    if(page<2) meetingList.clear();
                                    meetingList.addAll(response.getData());
                                    adapter.notifyDataSetChanged();
                                }

                                refreshLayout.a();
                                refreshLayout.a(true);
                                // Returns early so the refresh calls meant for the failure paths
                                // below are skipped.
                                return;

                            }else if(response.getCode()==-1){
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            }else{
                                SnackbarUtils.a(refreshLayout).a(response.getMsg()).a();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                        }

                        // Reached on non-success codes and after any exception in the handling
                        // above.
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
    }
}
