/*
 * Shows one meeting's details, lets the user report attendance or ask for leave, and lists the
 * meeting's log comments. initViews binds the views, then sends a detail request for the meeting
 * id taken from the intent and, in parallel, asks for location permission before starting periodic
 * location fixes. The detail response fills meetingDetail and status; refreshActionButtons uses
 * them to choose between the attendance buttons and the comment list, which loadComments fetches.
 * The location listener compares each fix with the meeting's stored point and range, and only the
 * resulting inMeetingRange flag lets the join button send an attendance report.
 */
package jaltaro.dangjian.activity;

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
import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.i;
import com.google.gson.Gson;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.adapter.ImgListAdapter;
import jaltaro.dangjian.adapter.MeetingCommentAdapter;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.fragment.AddCommentDialogFragment;
import jaltaro.dangjian.fragment.LeaveDialogFragment;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.CommentListResponse;
import jaltaro.dangjian.net.MeetingDetailResponse;
import jaltaro.dangjian.widget.TitleBar;

/**
 * Each network callback below checks the response code the same way: 1 means success, -1 means the
 * identity has expired and the user is sent to the "login" route, and any other value shows the
 * server's msg.
 */
public class MeetingDetailActivity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private View statusBarView;

    private TextView titleView;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView createTimeView;

    private TextView startTimeView;
    private TextView endTimeView;
    private TextView addressView;
    private TextView personStateView;
    private TextView meetingContentView;
    private RecyclerView picRecyclerView;
    private Button leaveButton;
    private Button joinButton;
    private RecyclerView commentRecyclerView;
    private TextView releaseView;
    private TextView carryView;
    /**
     * Stays -1 when the launching intent has no "id" extra, and that -1 is still sent as the id in
     * every request.
     */
    int meetingId = -1;
    /**
     * Copied from meetingDetail when the detail loads; refreshActionButtons reads it to pick the
     * layout.
     */
    int status;
    /**
     * Null until the detail request succeeds; the location listener and the join callback both
     * read it.
     */
    MeetingDetailResponse.MeetingDetail meetingDetail;
    BaseQuickAdapter commentAdapter;
    List<CommentListResponse.Comment> comments;
    /**
     * Formats the server's timestamps once they have been converted from seconds to milliseconds.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Created only after location permission is granted, so it stays null if the permission is
     * refused.
     */
    public LocationClient locationClient = null;
    private MyBDAbstractLocationListener locationListener = new MyBDAbstractLocationListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews must run before initTitleBarWithTitle because it is what assigns titleBar and
        // statusBarView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        initViews();
        initTitleBarWithTitle(titleBar, "会议");
        setStatusBarView(statusBarView, false);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a refused or still pending permission, when no client was ever
        // created.
        if(locationClient != null && locationListener != null){
            // Stopping and unregistering here keeps fixes, which arrive about every 1.5 s, from
            // reaching an activity that has been destroyed.
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_leave:
                // The leave dialog receives the meeting id under "id" and handles the leave
                // request itself.
                LeaveDialogFragment fragment = new LeaveDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id", meetingId);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), null);
                break;
            case R.id.btn_join:
                // Stays false until the first location fix arrives after the detail has loaded, so
                // a tap made before then is refused with the out-of-range message.
                if (inMeetingRange) {
                    a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibuhuodong/addbaodao");
                    request.b("id", meetingId + "");
                    ((c) request).a(new f<String>() {

                        @Override
                        public void a(ApiException e) {
                            e.printStackTrace();
                            SnackbarUtils utils = SnackbarUtils.a(titleBar);
                            utils.a("服务器错误!错误代码:" + e.getCode());
                            utils.b();
                        }

                        @Override
                        public void a(String s) {
                            try {
                                EmptyResultBean emptyResultBean = gson.fromJson(s, EmptyResultBean.class);
                                if (emptyResultBean.getCode() == 1) {
                                    p.b("已参会");
                                    // RESULT_OK lets the caller know that attendance changed.
                                    setResult(RESULT_OK);
                                    // Only the local count is increased; the status stays the
                                    // same, so refreshActionButtons reapplies the same visibility
                                    // as before.
                                    meetingDetail.setActualCount(meetingDetail.getActualCount() + 1);
                                    refreshActionButtons();
                                } else {
                                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                    utils.a(emptyResultBean.getMsg());
                                    utils.a();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                utils.a("服务器竟然出错了!");
                                utils.b();
                            }
                        }
                    });
                } else {
                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                    utils.a("未进入会议室范围");
                    utils.a();
                }
                break;
            case R.id.tv_release:
                // The comment dialog gets the meeting id under "id"; after a comment is posted, a
                // "refresh_comment" event reloads the list through onMessageEvent.
                AddCommentDialogFragment addCommentDialogFragment = new AddCommentDialogFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("id", meetingId);
                addCommentDialogFragment.setArguments(bundle1);
                addCommentDialogFragment.show(getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * Fetches the meeting's log entries and replaces the list with a new adapter on each call, so
     * repeated calls do not add duplicate rows.
     */
    private void loadComments() {
        // The meeting id is the only parameter sent to the log endpoint.
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibuhuodong/rizhi");
        request.b("id", meetingId + "");
        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                utils.a("服务器错误!错误代码:" + e.getCode());
                utils.b();
            }

            @Override
            public void a(String s) {
                try {
                    CommentListResponse commentListResponse = new Gson().fromJson(s, CommentListResponse.class);
                    if (commentListResponse.getCode() == 1) {
                        // The comments field keeps the latest list and is passed to the new
                        // adapter.
                        comments = commentListResponse.getData();
                        commentAdapter = new MeetingCommentAdapter(activity, comments);
                        commentRecyclerView.setAdapter(commentAdapter);
                    } else if (commentListResponse.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        p.b(commentListResponse.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                    utils.a("服务器竟然出错了!");
                    utils.b();
                }
            }
        });
    }

    /**
     * Statuses 0 and 1 show the leave and join buttons, and status 2 shows the log section
     * instead; any other value leaves the visibility exactly as the layout set it.
     */
    private void refreshActionButtons() {
        switch (status) {
            //参会
            case 0:
            case 1:
                leaveButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.VISIBLE);
                releaseView.setVisibility(View.GONE);
                commentRecyclerView.setVisibility(View.GONE);
                break;
            //日志
            case 2:
                leaveButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                // Only a user whose attendState is above 0 may post a log entry, so the release
                // link stays hidden for everyone else.
                releaseView.setVisibility((meetingDetail.getAttendState() > 0 ? View.VISIBLE : View.GONE));
                commentRecyclerView.setVisibility(View.VISIBLE);
                // The comments are fetched only in the log state, and again every time this method
                // runs while the status is 2.
                loadComments();
                break;
        }
    }

    private void initViews() {
        ImageView topBgView = findViewById(R.id.iv_top_bg);
        statusBarView = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        titleView = findViewById(R.id.tv_title);
        CardView cardTop = findViewById(R.id.card_top);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        createTimeView = findViewById(R.id.tv_create_time);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        addressView = findViewById(R.id.tv_address);
        personStateView = findViewById(R.id.tv_person_state);
        meetingContentView = findViewById(R.id.tv_hynr);
        picRecyclerView = findViewById(R.id.rv_pic);
        leaveButton = findViewById(R.id.btn_leave);
        leaveButton.setOnClickListener(this);
        joinButton = findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);
        commentRecyclerView = findViewById(R.id.rv_comment);
        releaseView = findViewById(R.id.tv_release);
        releaseView.setOnClickListener(this);
        carryView = findViewById(R.id.tv_carry);

        // The id must be read before the detail request below, because the request sends it.
        meetingId = getIntent().getIntExtra("id", -1);
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibuhuodong/detail");
        request.b("id", meetingId + "");
        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                utils.a("服务器错误!错误代码:" + e.getCode());
                utils.b();
            }

            @Override
            public void a(String s) {
                try {
                    MeetingDetailResponse meetingDetailResponse = gson.fromJson(s, MeetingDetailResponse.class);
                    // Every view is filled only on code 1; on any other code the page keeps the
                    // layout defaults and meetingDetail stays null.
                    if (meetingDetailResponse.getCode() == 1) {
                        meetingDetail = meetingDetailResponse.getData();
                        // status must be set before refreshActionButtons, which switches on it.
                        status = meetingDetail.getStatus();
                        refreshActionButtons();
                        titleView.setText(meetingDetail.getTitle());
                        nameView.setText(meetingDetail.getName());
                        // The avatar path is relative, so it is joined to baseUrl before Glide
                        // loads it into the circular view.
                        com.bumptech.glide.b_2.a(activity)
                                .a(AppConfig.baseUrl + meetingDetail.getAvatar())
                                .a(avatarView);
                        // The server sends seconds, and multiplying by 1000L makes the product a
                        // long: 1,000,000,000 s becomes 1,000,000,000,000 ms, which would overflow
                        // an int.
                        createTimeView.setText(o.a(meetingDetail.getCreateTime() * 1000L, dateFormat));
                        startTimeView.setText(o.a(meetingDetail.getStartTime() * 1000L, dateFormat));
                        endTimeView.setText(o.a(meetingDetail.getEndTime() * 1000L, dateFormat));
                        // The address is set only when a location object is present; otherwise the
                        // layout's own text remains.
                        if (meetingDetail.getLocation() != null) {
                            addressView.setText(meetingDetail.getLocation().getAddress());
                        }
                        // "Not arrived" is shouldAttend minus actual and does not subtract the
                        // leave count. For example, 10 expected, 6 present and 2 on leave shows 4
                        // not arrived.
                        personStateView.setText("应到" + meetingDetail.getShouldAttendCount() + "人，实到" + meetingDetail.getActualCount() + "人，请假"
                                + meetingDetail.getLeaveCount() + "人，未到" + (meetingDetail.getShouldAttendCount() - meetingDetail.getActualCount()) + "人，列席" +
                                meetingDetail.getObserverCount() + "人");
                        carryView.setText(meetingDetail.getCarry() + ",会议主持人:" + meetingDetail.getHost());
                        meetingContentView.setText(meetingDetail.getContent());
                        // The images are laid out in a grid of three columns.
                        picRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                        BaseQuickAdapter<String, BaseViewHolder> imgListAdapter2 = new ImgListAdapter(activity,
                                meetingDetail.getImages());
                        imgListAdapter2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // The tapped cell's position and size on screen are passed along
                                // with the image so that DragPhotoActivity can open the picture
                                // from where it was tapped.
                                Intent intent = new Intent(activity, DragPhotoActivity.class);
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                intent.putExtra("img", meetingDetail.getImages().get(position));
                                intent.putExtra("left", location[0]);
                                intent.putExtra("top", location[1]);
                                intent.putExtra("height", view.getHeight());
                                intent.putExtra("width", view.getWidth());
                                startActivity(intent);
                                // Passing zero for both animations turns off the default
                                // transition, so only DragPhotoActivity's own animation is seen.
                                overridePendingTransition(0, 0);
                            }
                        });
                        picRecyclerView.setAdapter(imgListAdapter2);
                    } else if (meetingDetailResponse.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                        utils.a(meetingDetailResponse.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                    utils.a("服务器竟然出错了!");
                    utils.b();
                }
            }
        });
        // Permission is asked for at the same time as the detail request, so a fix can arrive
        // before meetingDetail exists; the listener ignores such fixes.
        PermissionUtils utils = PermissionUtils.a(new String[]{"android.permission-group.LOCATION"});
        utils.a(new PermissionUtils.d() {
            @Override
            public void a() {
                locationClient = new LocationClient(getApplicationContext());
                locationClient.registerLocationListener(locationListener);
                LocationClientOption option = new LocationClientOption();
                // A fix is requested every 1500 ms, so inMeetingRange keeps up with the user's
                // movement while the page is open.
                option.setScanSpan(1500);
                option.setOpenGps(true);
                // Fixes come as bd09ll latitude and longitude, and those values are compared
                // directly with the meeting's stored coordinates.
                option.setCoorType("bd09ll");
                locationClient.setLocOption(option);
                locationClient.start();
            }

            @Override
            public void b() {
                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                // When the permission is refused, no client is created and inMeetingRange stays
                // false, so joining stays blocked unless a fix somehow arrives.
                utils.a("功能所需权限被禁用");
                utils.b();
            }
        });
        utils.a();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent3 event) {
        // Any message other than "refresh_comment" is ignored.
        if (event.getMessage().equals("refresh_comment")) {
            loadComments();
        }
    }

    /**
     * Recomputes inMeetingRange on every fix; this flag is the only input the join button checks.
     */
    public class MyBDAbstractLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Fixes that arrive before the detail has loaded change nothing, so the flag keeps its
            // previous value.
            if(meetingDetail != null) {
                if (meetingDetail.getLatitude() != null && meetingDetail.getLongitude() != null
                        && !TextUtils.isEmpty(meetingDetail.getRange())) {
                    // DistanceUtil gives the straight-line distance in metres between the fix and
                    // the meeting's point, which is stored as a pair of strings.
                    double pointDistance = DistanceUtil.getDistance(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()),
                            new LatLng(Double.parseDouble(meetingDetail.getLatitude()), Double.parseDouble(meetingDetail.getLongitude())));
                    // Range is a metre radius held as a string and compared strictly: a distance
                    // of 80 with a range of "100" gives true, and exactly 100 gives false.
                    inMeetingRange = pointDistance < Double.parseDouble(meetingDetail.getRange());
                } else {
                    // A meeting without stored coordinates or range lets any location fix unlock
                    // joining.
                    inMeetingRange = true;
                }
            }
        }
    }

    /**
     * Written by the location listener and read in onClick; it starts false so joining is blocked
     * until a fix has been checked.
     */
    private boolean inMeetingRange = false;

}
