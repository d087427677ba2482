/*
 * Shows one meeting's details, lets the user check in, ask for leave or post comments, and gates
 * check-in on the device's distance from the meeting. Startup fetches the meeting by the "id"
 * intent extra, stores it in meeting and meetingStatus, fills the views, and lets updateButtons
 * pick which controls show. In parallel, a location client feeds MeetingLocationListener, which
 * sets inMeetingRange from each fix once meeting is loaded; the client starts only after location
 * permission is granted. The join click reads that flag before calling the check-in endpoint, and
 * a "refresh_comment" bus message or a status of 2 reloads the comment list.
 */
package mg.dangjian.activity;

import android.Manifest;
import com.blankj.utilcode.constant.PermissionConstants;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.ImgListAdapter;
import mg.dangjian.adapter.MeetingCommentAdapter;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.fragment.AddCommentDialogFragment;
import mg.dangjian.fragment.LeaveDialogFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.MeetingCommetBean;
import mg.dangjian.net.MeetingDetailBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reachable through the router path "meeting_detail"; callers pass the meeting id as the int extra
 * "id".
 */
@Route("meeting_detail")
public class MeetingDetailActivity extends BaseBusActivity implements View.OnClickListener {

    private View statusBar;
    private TitleBar titleBar;
    private TextView titleText;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView createTimeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView addressText;
    private TextView personStateText;
    private TextView contentText;
    private TextView carryText;
    private RecyclerView picList;
    private Button leaveButton;
    private Button joinButton;
    private RecyclerView commentList;
    private TextView releaseText;

    /**
     * Holds the intent's "id" extra; it stays -1 when the extra is absent, and that -1 is then
     * sent as the id parameter of every request.
     */
    int meetingId = -1;
    /**
     * Runs on the main thread because loadComments ends up replacing the RecyclerView's adapter;
     * messages other than "refresh_comment" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("refresh_comment")) {
            loadComments();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_join:
                // inMeetingRange starts false and is only set by the location listener after
                // meeting has loaded, so before the first fix, or when location permission was
                // denied and no client exists, the tap only shows the out-of-range message.
                if (inMeetingRange) {
                    GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/zhibuhuodong/addbaodao");
                    request.params("id", meetingId + "");
                    request.execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                SimpleBean simpleBean = gson.fromJson(s, SimpleBean.class);
                                // Status 1 means the check-in was accepted: the local attendee
                                // count is bumped by one instead of refetching the detail, and
                                // RESULT_OK tells the screen that opened this one that something
                                // changed.
                                if (simpleBean.getStatus() == 1) {
                                    ToastUtils.showShort("已参会");
                                    setResult(RESULT_OK);
                                    meeting.setBaodaocount(meeting.getBaodaocount() + 1);
                                    updateButtons();
                                } else {
                                    SnackbarUtils.with(titleBar).setMessage(simpleBean.getMsg()).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                            }
                        }
                    });
                } else {
                    SnackbarUtils.with(titleBar).setMessage("未进入会议室范围").show();
                }
                break;
            // The leave and comment dialogs both receive the meeting id under the "id" argument
            // key.
            case R.id.btn_leave:
                LeaveDialogFragment leaveDialogFragment = new LeaveDialogFragment();
                Bundle argumentsL = new Bundle();
                argumentsL.putInt("id", meetingId);
                leaveDialogFragment.setArguments(argumentsL);
                leaveDialogFragment.show(getSupportFragmentManager(), null);
                break;
            case R.id.tv_release:
                AddCommentDialogFragment addCommentDialogFragment = new AddCommentDialogFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("id", meetingId);
                addCommentDialogFragment.setArguments(arguments);
                addCommentDialogFragment.show(getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * Copied from meeting's status when the detail arrives; updateButtons handles only 0, 1 and 2,
     * so any other value leaves the controls in their layout defaults.
     */
    int meetingStatus;
    MeetingDetailBean.DataBean meeting;
    BaseQuickAdapter commentAdapter;
    List<MeetingCommetBean.DataBean> comments;

    /**
     * Fetches the meeting's comments and builds a fresh MeetingCommentAdapter each time, replacing
     * the previous adapter and list rather than updating them in place. A status of -1 means the
     * login has expired and routes to the login screen; other statuses besides 1 show the server
     * message.
     */
    private void loadComments() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/zhibuhuodong/rizhi");
        request.params("id", meetingId + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    MeetingCommetBean meetingCommetBean = new Gson().fromJson(s, MeetingCommetBean.class);
                    if (meetingCommetBean.getStatus() == 1) {
                        comments = meetingCommetBean.getData();
                        commentAdapter = new MeetingCommentAdapter(activity, comments);
                        commentList.setAdapter(commentAdapter);
                    } else if (meetingCommetBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        ToastUtils.showShort(meetingCommetBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    /**
     * Statuses 0 and 1 show the leave and join buttons and hide the comment area; status 2 hides
     * both buttons, shows the list and loads comments. For status 2 the comment entry shows only
     * when isbaodao is above zero, so 1 shows it and 0 hides it. This reads meeting, so it must
     * only be called after meeting is set.
     */
    private void updateButtons() {
        switch (meetingStatus) {
            case 0:
            case 1:
                leaveButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.VISIBLE);
                releaseText.setVisibility(View.GONE);
                commentList.setVisibility(View.GONE);
                break;
            case 2:
                leaveButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                releaseText.setVisibility(meeting.getIsbaodao() > 0 ? View.VISIBLE : View.GONE);
                commentList.setVisibility(View.VISIBLE);
                loadComments();
                break;
        }
    }

    /**
     * Used for the creation, start and end times; minutes are the finest unit shown, so seconds
     * are dropped.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        // initViews assigns titleBar and statusBar, so it has to run before the two calls that
        // take them.
        initViews();
        initTitleBarWithTitle(titleBar, "会议");
        setStatusBarView(statusBar, false);
    }

    @Override
    protected void onDestroy() {
        // locationClient is only created in the permission-granted callback, so it is null when
        // permission was denied or never answered; updates are stopped before the listener is
        // detached.
        if (locationClient != null && locationListener != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    private void initViews() {
        ImageView bgTop = findViewById(R.id.iv_top_bg);
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        CardView cardTop = findViewById(R.id.card_top);
        avatarImage = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        createTimeText = findViewById(R.id.tv_create_time);
        startTimeText = findViewById(R.id.tv_start_time);
        endTimeText = findViewById(R.id.tv_end_time);
        addressText = findViewById(R.id.tv_address);
        personStateText = findViewById(R.id.tv_person_state);
        contentText = findViewById(R.id.tv_hynr);
        picList = findViewById(R.id.rv_pic);
        leaveButton = findViewById(R.id.btn_leave);
        leaveButton.setOnClickListener(this);
        joinButton = findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);
        commentList = findViewById(R.id.rv_comment);
        releaseText = findViewById(R.id.tv_release);
        releaseText.setOnClickListener(this);
        carryText = findViewById(R.id.tv_carry);
        // The detail request is started only after every view field is assigned, because its
        // success callback writes into those views.
        meetingId = getIntent().getIntExtra("id", -1);
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/zhibuhuodong/detail");
        request.params("id", meetingId + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    MeetingDetailBean meetingDetailBean = gson.fromJson(s, MeetingDetailBean.class);
                    if (meetingDetailBean.getStatus() == 1) {
                        // meeting is assigned before updateButtons runs because status 2 reads
                        // meeting.getIsbaodao().
                        meeting = meetingDetailBean.getData();
                        meetingStatus = meeting.getStatus();
                        updateButtons();
                        titleText.setText(meeting.getTitle());
                        nameText.setText(meeting.getUsername());
                        Glide.with(MeetingDetailActivity.this.activity)
                                .load(AppConfig.baseUrl + meeting.getAvatar())
                                .into(avatarImage);
                        // The server sends seconds; multiplying by 1000L makes the product a long,
                        // so 1,700,000,000 seconds becomes 1,700,000,000,000 ms instead of
                        // overflowing int's range of about 2.1 billion.
                        createTimeText.setText(TimeUtils.millis2String(meeting.getCreate_time() * 1000L, dateFormat));
                        startTimeText.setText(TimeUtils.millis2String(meeting.getBgtime() * 1000L, dateFormat));
                        endTimeText.setText(TimeUtils.millis2String(meeting.getEndtime() * 1000L, dateFormat));
                        // When the address object is null, the address text keeps its layout
                        // default.
                        if (meeting.getAddress() != null) {
                            addressText.setText(meeting.getAddress().getAddress());
                        }
                        // The absent count is renshu minus baodaocount and does not subtract
                        // leaves: with 10 expected, 7 present and 2 on leave, the text reports 3
                        // absent.
                        personStateText.setText("应到" + meeting.getRenshu() + "人，实到" + meeting.getBaodaocount() +
                                "人，请假" + meeting.getQingjiacount() + "人，未到" + (meeting.getRenshu() - meeting.getBaodaocount()) + "人，列席" + meeting.getLiexirenshu() + "人");
                        carryText.setText(meeting.getJiluren() + ",会议主持人:" + meeting.getZhuchiren());
                        contentText.setText(meeting.getContent());
                        picList.setLayoutManager(new GridLayoutManager(activity, 3));
                        BaseQuickAdapter<String, BaseViewHolder> adapter = new ImgListAdapter(activity, meeting.getCover_id());
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // The tapped cell's screen position and size go to
                                // DragPhotoActivity together with the image at the same position
                                // in cover_id, and overridePendingTransition(0, 0) turns off the
                                // default window transition for this launch.
                                Intent intent = new Intent(activity, DragPhotoActivity.class);
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                intent.putExtra("img", meeting.getCover_id().get(position));
                                intent.putExtra("left", location[0]);
                                intent.putExtra("top", location[1]);
                                intent.putExtra("height", view.getHeight());
                                intent.putExtra("width", view.getWidth());
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            }
                        });
                        picList.setAdapter(adapter);
                    } else if (meetingDetailBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(meetingDetailBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
        // Location permission is requested alongside the detail request; on denial no client is
        // created, so inMeetingRange never leaves false and check-in stays blocked.
        PermissionUtils.permission(PermissionConstants.LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                locationClient = new LocationClient(getApplicationContext());
                //注册监听函数
                locationClient.registerLocationListener(locationListener);
                LocationClientOption option = new LocationClientOption();
                // Asks for a fix every 1500 ms with GPS enabled and bd09ll coordinates; the
                // meeting's wei and jing are passed unconverted into the same distance call as
                // these fixes.
                int span = 1500;
                option.setScanSpan(span);
                option.setOpenGps(true);
                option.setCoorType("bd09ll");
                locationClient.setLocOption(option);
                locationClient.start();
            }

            @Override
            public void onDenied() {
                SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
            }
        }).request();
    }

    public LocationClient locationClient = null;
    private MeetingLocationListener locationListener = new MeetingLocationListener();
    /**
     * Written by each location fix and read by the join click; it is never reset, so it keeps the
     * result of the latest fix that arrived with a loaded meeting.
     */
    private boolean inMeetingRange = false;

    // Marks whether the current location lies within the meeting's allowed distance
    public class MeetingLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Fixes that arrive before the detail response are dropped, leaving inMeetingRange
            // unchanged.
            if (meeting != null) {
                // A meeting without coordinates or radius accepts attendance from any location.
                if (meeting.getWei() == null || meeting.getJing() == null || TextUtils.isEmpty(meeting.getJuli())) {
                    inMeetingRange = true;
                } else {
                    // wei is taken as latitude and jing as longitude, in the order LatLng expects;
                    // these and juli are parsed from strings, so a non-numeric value makes
                    // parseDouble throw NumberFormatException inside this callback.
                    double distance = DistanceUtil.getDistance(new LatLng(bdLocation.getLatitude(),
                            bdLocation.getLongitude()), new LatLng(Double.parseDouble(meeting.getWei()), Double.parseDouble(meeting.getJing())));
                    // The comparison is strict: with juli "100", a distance of 80 counts as in
                    // range, while exactly 100 or 120 does not.
                    inMeetingRange = distance < Double.parseDouble(meeting.getJuli());
                }
            }
        }
    }
}
