/*
 * Runs one video meeting screen: it reads the channel name, join credentials and an optional
 * meeting id from the intent extras, creates an RTC engine once runtime permissions are granted,
 * previews the local camera and joins the channel. Engine callbacks are posted to the UI thread,
 * where remoteVideoTracks records each remote user's last video track, so render views are
 * attached only when that track changes and the horizontal participant list is refreshed. A
 * successful join starts a foreground service that carries the same extras. leaveMeeting undoes
 * all of this: it stops the service, detaches the callbacks, leaves the channel and clears
 * rtcEngine, which every other method checks before touching the engine.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.HashMap;
import java.util.Map;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.JoinVMeetingEntity;
import mg.dangjian.extra.rtc.BaseRecyclerViewAdapter;
import mg.dangjian.extra.rtc.ChartUserAdapter;
import mg.dangjian.extra.rtc.ChartUserInfo;
import mg.dangjian.extra.rtc.ForegroundService;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.utils.TransitionUtils;
import mg.dangjian.widget.TitleBar;

import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;
import android.os.Build;

@Route("vmeeting_chat")
public class VMeetingChatActivity extends BaseActivity {

    private TitleBar titleBar;
    private SophonSurfaceView localView;
    private RecyclerView userList;
    private View statusBarView;

    /*阿里云rtc*/
    private AliRtcEngine rtcEngine;
    /**
     * Binds localView to the local camera track; built once per engine in setupLocalView.
     */
    private AliRtcEngine.AliVideoCanvas localCanvas;
    /**
     * Maps remote uid to the video track last applied for that user, so updateRemoteDisplay can
     * skip repeated notifications. It is created together with the engine in initEngine and set to
     * null in onDestroy, and leaveMeeting only sends its status request while this map exists and
     * is empty.
     */
    private Map<String, AliRtcEngine.AliRtcVideoTrack> remoteVideoTracks;
    /**
     * Filled in initViews and read again by leaveMeeting and by the foreground service intent, so
     * initViews must run before either.
     */
    private Bundle extras;
    ChartUserAdapter userAdapter;
    /**
     * Created on the first successful join and reused on later joins, so the same service is
     * started and later stopped.
     */
    private Intent serviceIntent;
    JoinVMeetingEntity meetingEntity;
    String channelName;

    /**
     * Wires the title bar, reads the intent extras and sets up the participant list; it runs in
     * onCreate before any engine exists.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        localView = findViewById(R.id.sf_local_view);
        userList = findViewById(R.id.chart_content_userlist);

        statusBarView = findViewById(R.id.status_bar);

        titleBar.setLeftTitleColor(Color.WHITE);
        titleBar.setLeftImageResource(R.drawable.ic_back_w);
        titleBar.setLeftTitle("视频会议");

        titleBar.setLeftClickListener(new View.OnClickListener() { // 左边的监听器
            @Override
            public void onClick(View view) {
                // Leaves the meeting before finishing, so the engine and the foreground service
                // are released even though onBackPressed is bypassed.
                ClickUtils.handleClick(view);
                leaveMeeting();
                TransitionUtils.finishWithTransition(activity);
            }
        });

        titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_switch_camera) {
            @Override
            public void performAction(View view) {
                // rtcEngine is null until permissions are granted and again after leaving, so a
                // tap then does nothing.
                if (null != rtcEngine){
                    rtcEngine.switchCamera();
                }
            }
        });

        // The intent must carry extras: "channel" becomes the conference id, "data" holds the join
        // credentials, and "id" (optional) drives the status request in leaveMeeting.
        extras = getIntent().getExtras();
        channelName = extras.getString("channel");
        meetingEntity = extras.getParcelable("data");

        userAdapter = new ChartUserAdapter();

        userList = findViewById(R.id.chart_content_userlist);
        // The list scrolls sideways with one entry per remote participant.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        userList.setLayoutManager(llm);

        userList.addItemDecoration(new BaseRecyclerViewAdapter.DividerGridItemDecoration(getResources().getDrawable(R.drawable.chart_content_userlist_item_divider)));

        SimpleItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, updateUser(info, true) rebinds a row in place instead of
        // cross-fading, which matters because rows hold live video surfaces.
        animator.setSupportsChangeAnimations(false);
        userList.setItemAnimator(animator);

        userList.setAdapter(userAdapter);

        // Only logs attach and detach events.
        userList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                LogUtils.d("onChildViewAttachedToWindow : " + view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                LogUtils.d("onChildViewDetachedFromWindow : " + view);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, then the meeting is left. The error dialog also
        // routes through here, and because leaveMeeting nulls rtcEngine, onDestroy does not leave
        // a second time.
        super.onBackPressed();
        leaveMeeting();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmeeting_chat);

        initViews();

        // Full-screen layout; statusBarView is the placeholder that ImmersionBar sizes to the
        // status bar height.
        ImmersionBar immersionBar = ImmersionBar.with(activity);
        immersionBar.statusBarColor(R.color.colorPrimaryDark)
                .navigationBarColor(R.color.mask)
                .statusBarView(statusBarView)
                .fullScreen(true).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped when the back button or title bar has already left the meeting.
        if (null != rtcEngine) {
            leaveMeeting();
        }

        // Runnables still queued after this are harmless, because updateRemoteDisplay and
        // addRemoteUser first see the null engine and return.
        remoteVideoTracks = null;
    }

    private void leaveMeeting(){
        // The status request is sent only when the map exists, holds no remote users and an id was
        // passed. Example: if permissions were never granted, the map is null and nothing is sent;
        // the response is ignored and errors are only printed.
        if (remoteVideoTracks != null && remoteVideoTracks.size() == 0 && !TextUtils.isEmpty(extras.getString("id"))){
            String id = extras.getString("id");
            GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/huiyi/changestatus");
            request.params("id", id);
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(String response) {

                }
            });
        }

        // Stops the service only while it is running, so leaving twice is harmless.
        if (null != serviceIntent && ServiceUtils.isServiceRunning(ForegroundService.class)){
            stopService(serviceIntent);
        }

        if (null != rtcEngine) {
            // Listeners are cleared before the channel is left, so callbacks raised during
            // teardown do not reach this activity's handlers.
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();

            // A null engine marks the meeting as left; a later permission grant in onResume would
            // then create a fresh engine and join again.
            rtcEngine = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null == rtcEngine){
            return;
        }

        try {
            // Paired with startPreview in the next resume grant; failures are printed rather than
            // thrown, so the pause lifecycle continues.
            rtcEngine.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Permissions are requested on every resume. Each grant runs initEngine; the channel is joined
     * only by the grant that created the engine.
     */
    @Override
    protected void onResume() {
        super.onResume();

        PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA,
                PermissionConstants.MICROPHONE).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                // 同意按钮
                boolean firstInit = rtcEngine == null;
                initEngine();
                if (firstInit) {
                    joinChannel();
                }
            }

            @Override
            public void onDenied() {
                // 拒绝按钮
                ToastUtils.showShort("功能所需权限被禁用");
            }
        }).request();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hidden while stopped; startPreview makes it visible again.
        localView.setVisibility(View.GONE);
    }

    private void setupLocalView() {
        // The local surface stays below other surfaces, while ensureCanvas puts remote surfaces on
        // top, so remote video draws above the local preview.
        localView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        localView.setZOrderOnTop(false);
        localView.setZOrderMediaOverlay(false);
        localCanvas = new AliRtcEngine.AliVideoCanvas();
        localCanvas.view = localView;
        localCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        if (null != rtcEngine) {
            // Only attaches when the engine exists; initEngine calls this right after creating it.
            rtcEngine.setLocalViewConfig(localCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }
    }


    private void initEngine() {
        // The engine, listeners, track map and local view are set up only once per engine, but
        // startPreview runs on every call, so each resume grant restarts the preview that onPause
        // stopped.
        if (rtcEngine == null) {
            rtcEngine = AliRtcEngine.getInstance(getApplicationContext());
            rtcEngine.setRtcEngineEventListener(engineEventListener);
            rtcEngine.setRtcEngineNotify(engineNotify);
            remoteVideoTracks = new HashMap<>(16);
            setupLocalView();
        }
        startPreview();
    }

    private void startPreview() {
        if (null == rtcEngine) {
            return;
        }
        try {
            rtcEngine.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shown even when startPreview throws, undoing onStop.
        localView.setVisibility(View.VISIBLE);
    }

    /**
     * 退出房间
     */
    private void removeRemoteUser(final String uid) {
        // Runs on the UI thread so that the map and the adapter are only touched there. Dropping
        // the uid means the user's next track notification is treated as a change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteVideoTracks != null) {
                    remoteVideoTracks.remove(uid);
                }
                userAdapter.removeUser(uid, true);
            }
        });
    }

    private void addRemoteUser(final String uid){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Guards against callbacks that arrive after leaveMeeting.
                if (rtcEngine == null) {
                    return;
                }

                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);
                // If the engine has no info for the uid, no row is added.
                if (null != remoteUserInfo) {
                    ChartUserInfo info = createUserItem(remoteUserInfo);
                    userAdapter.updateUser(info, true);
                }
            }
        });

    }

    /**
     * Requires meetingEntity from the extras and a logged-in AppConfig user, whose username is
     * sent as the display name; the conference id is the channel name.
     */
    private void joinChannel() {

        if (rtcEngine == null) {
            return;
        }

        final AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        authInfo.setAppid(meetingEntity.appid);
        authInfo.setNonce(meetingEntity.nonce);
        authInfo.setTimestamp(meetingEntity.timestamp);
        authInfo.setUserId(meetingEntity.userid);
        authInfo.setGslb(meetingEntity.gslb);
        authInfo.setToken(meetingEntity.token);
        authInfo.setConferenceId(channelName);
        rtcEngine.enableSpeakerphone(true);
        // Both flags are on, so local media goes out after joining without further calls.
        rtcEngine.setAutoPublish(true, true);
        rtcEngine.joinChannel(authInfo, AppConfig.userInfo.getInfo().getUsername());

    }

    private void handleEngineError(int error) {
        // Only these two codes open the dialog; all other errors are ignored.
        if (error == 16908812) {
            showErrorDialog(error);
        } else if (error == 33620229) {
            showErrorDialog(error);
        }
    }

    private void showErrorDialog(final int error) {
        // Built on the UI thread because engine errors come from the listener; OK dismisses the
        // dialog and goes through onBackPressed, which finishes and leaves.
        runOnUiThread(()-> new AlertDialog.Builder(activity)
                    .setTitle("ErrorCode : " + error)
                    .setMessage("网络超时，请退出房间").
                    setPositiveButton("确定", (dialog1, which) -> {
                        dialog1.dismiss();
                        onBackPressed();
                    }).create().show());
    }



    /*阿里云rtc回调*/
    private AliRtcEngineEventListener engineEventListener = new AliRtcEngineEventListener() {
        @Override
        public void onOccurError(final int error) {
            handleEngineError(error);
        }

        @Override
        public void onOccurWarning(int warn) {

        }

        @Override
        public void onJoinChannelResult(final int result) {

            runOnUiThread(() -> {
                // Only result 0 starts the service, with the activity's extras attached; other
                // results are ignored.
                if (result == 0){
                    if (null == serviceIntent){
                        serviceIntent = new Intent(activity.getApplicationContext(), ForegroundService.class);
                        serviceIntent.putExtras(extras);
                    }
                    // From API 26, startForegroundService is used to start a foreground service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
            });
        }

        @Override
        public void onLeaveChannelResult(int result) {

        }

        @Override
        public void onPublishResult(int result, String s) {

        }

        @Override
        public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {
            // Failed subscriptions leave the display unchanged.
            if (result == 0) {
                updateRemoteDisplay(uid, audioTrack, videoTrack);
            }
        }

        @Override
        public void onUnpublishResult(int result) {

        }

        @Override
        public void onUnsubscribeResult(int i, String s) {
            // Treated as the user losing every track, which clears their views through the normal
            // update path.
            updateRemoteDisplay(s, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo,
                    AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onNetworkQualityChanged(AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality) {

        }
    };


    private AliRtcEngineNotify engineNotify = new AliRtcEngineNotify() {

        @Override
        public void onSubscribeChangedNotify(String s, AliRtcEngine.AliRtcAudioTrack AliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack AliRtcVideoTrack) {

        }

        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            // Track availability goes through the same change-detection path as subscription
            // results.
            updateRemoteDisplay(uid, audioTrack, videoTrack);
        }

        @Override
        public void onBye(int i) {

        }

        @Override
        public void onRemoteUserOnLineNotify(String uid) {

            // Adds a row with media flags cleared; video views come later through
            // updateRemoteDisplay.
            addRemoteUser(uid);
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            // Removes both the row and the recorded track.
            removeRemoteUser(uid);
        }

        @Override
        public void onRemoteUserUnPublish(AliRtcEngine engine, String s) {
            // An unpublish is handled like an unsubscribe: no audio, no video.
            updateRemoteDisplay(s, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo,
                    AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfos, int i) {

        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfos, int i) {

        }

        @Override
        public void onFirstPacketSent(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstFramereceived(String s, String s1, String s2, int i) {

        }
    };

    /**
     * Compares the new video track with preTrack and acts only on a change. Example: preTrack
     * null, then Camera, attaches a camera view and records Camera; a repeated Camera hits the
     * final else and returns; a later No takes the first branch, attaches nothing and rebuilds the
     * row with null views; Both, then Camera, reattaches only the camera view.
     */
    private void updateRemoteDisplay(final String uid, final AliRtcEngine.AliRtcAudioTrack audioTrack, final AliRtcEngine.AliRtcVideoTrack videoTrack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (null == rtcEngine) {
                    return;
                }

                AliRtcEngine.AliRtcVideoTrack preTrack = remoteVideoTracks.get(uid);
                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);

                // The user is gone from the engine, so only the record is dropped and the row is
                // left as it is.
                if (null == remoteUserInfo){
                    LogUtils.d("updateRemoteDisplay remoteUserInfo = null, uid = "+uid);
                    remoteVideoTracks.remove(uid);
                    return;
                }

                AliRtcEngine.AliVideoCanvas newCameraCanvas = remoteUserInfo.getCameraCanvas();
                AliRtcEngine.AliVideoCanvas newScreenCanvas = remoteUserInfo.getScreenCanvas();

                AliRtcEngine.AliVideoCanvas cameraCanvas = null;
                AliRtcEngine.AliVideoCanvas screenCanvas = null;

                if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo && preTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    // 有流-->没流
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera
                        && preTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    // 没camera流-->camera流
                    cameraCanvas = ensureCanvas(newCameraCanvas);
                    rtcEngine.setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen
                        && preTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    // 没screen流-->screen流
                    screenCanvas = ensureCanvas(newScreenCanvas);
                    rtcEngine.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth
                        && preTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                    // 没both流-->both流
                    cameraCanvas = ensureCanvas(newCameraCanvas);
                    rtcEngine.setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

                    screenCanvas = ensureCanvas(newScreenCanvas);
                    rtcEngine.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else {
                    //视频流不变，不做处理
                    return;
                }
                // Recorded before the row is rebuilt, so the next identical notification is
                // skipped.
                remoteVideoTracks.put(uid, videoTrack);

                ChartUserInfo info = buildUserItem(remoteUserInfo, cameraCanvas, screenCanvas);
                userAdapter.updateUser(info, true);
            }
        });
    }

    /**
     * Fills the adapter's entry for uid as online, with every media flag cleared, for a user who
     * has just joined.
     */
    private ChartUserInfo createUserItem(AliRtcRemoteUserInfo remoteUserInfo) {
        final String uid = remoteUserInfo.getUserID();
        ChartUserInfo userInfo = userAdapter.getUser(uid);
        userInfo.userId = uid;
        userInfo.displayName = remoteUserInfo.getDisplayName();
        userInfo.online = true;

        userInfo.hasAudio = false;
        userInfo.hasCamera = false;
        userInfo.subCamera = false;
        userInfo.hasScreen = false;

        return userInfo;
    }

    /**
     * Copies the remote user's state into the adapter's entry. Video flags are forced false when
     * the engine is audio-only. cameraMaster holds when master is requested or only the master
     * stream exists, and subCamera needs both streams. A null canvas gives a null view.
     */
    private ChartUserInfo buildUserItem(AliRtcRemoteUserInfo remoteUserInfo,
                                        AliRtcEngine.AliVideoCanvas cameraCanvas,
                                        AliRtcEngine.AliVideoCanvas screenCanvas) {
        final String uid = remoteUserInfo.getUserID();
        ChartUserInfo userInfo = userAdapter.getUser(uid);
        userInfo.userId = remoteUserInfo.getUserID();
        userInfo.displayName = remoteUserInfo.getDisplayName();

        userInfo.requestSubAudio = remoteUserInfo.isRequestSubAudio();
        userInfo.hasAudio = remoteUserInfo.isHasAudio();
        userInfo.requestCamera = remoteUserInfo.isRequestCamera();
        // rtcEngine is non-null here because updateRemoteDisplay checks it on the same UI-thread
        // pass.
        userInfo.hasCamera = (remoteUserInfo.isHasCameraMaster() || remoteUserInfo.isHasCameraSlave()) && !rtcEngine.isAudioOnly();
        userInfo.cameraMaster = remoteUserInfo.isRequestCameraMaster() || (remoteUserInfo.isHasCameraMaster() && !remoteUserInfo.isHasCameraSlave());
        userInfo.subCamera = remoteUserInfo.isSubCamera() &&
                remoteUserInfo.isHasCameraMaster() && remoteUserInfo.isHasCameraSlave() && !rtcEngine.isAudioOnly();

        userInfo.requestScreen = remoteUserInfo.isRequestScreenSharing();
        userInfo.hasScreen = remoteUserInfo.isHasScreenSharing() && !rtcEngine.isAudioOnly();

        userInfo.muteAudio = remoteUserInfo.isMuteAudioPlaying();

        userInfo.cameraView = cameraCanvas != null ? cameraCanvas.view : null;
        userInfo.screenView = screenCanvas != null ? screenCanvas.view : null;
        // Unlike createUserItem, a row rebuilt here ends with online set to false.
        userInfo.online = false;
        return userInfo;
    }

    /**
     * Reuses the engine's canvas only if it already has a view; otherwise it creates a new surface
     * placed on top with automatic render mode. Example: a user's first camera track usually has
     * no canvas view yet, so a new surface is created.
     */
    private AliRtcEngine.AliVideoCanvas ensureCanvas(AliRtcEngine.AliVideoCanvas canvas) {
        AliRtcEngine.AliVideoCanvas newCanvas = canvas;
        if (newCanvas == null || newCanvas.view == null) {
            newCanvas = new AliRtcEngine.AliVideoCanvas();

            SophonSurfaceView rtcSurfaceView = new SophonSurfaceView(this);

            rtcSurfaceView.setZOrderOnTop(true);
            rtcSurfaceView.setZOrderMediaOverlay(true);

            newCanvas.view = rtcSurfaceView;
            newCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
        return newCanvas;
    }


}
