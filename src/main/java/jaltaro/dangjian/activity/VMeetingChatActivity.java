/*
 * Joins an Alibaba Cloud RTC video meeting and shows the local camera preview plus a horizontal
 * list of remote participants. onCreate reads the launch extras and builds the list. Each onResume
 * asks for permissions; on grant it creates the engine once, registers both callback objects, sets
 * up the local canvas, starts preview, and joins the channel only for a new engine. Engine
 * callbacks post work to the UI thread. There, remote online, offline and track changes update
 * remoteVideoTracks and the adapter's ChartItems. leaveMeeting tears the engine down and stops the
 * foreground service started after a successful join.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.p;
import com.gyf.barlibrary.ImmersionBar;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.entity.JoinVMeetingEntity;
import jaltaro.dangjian.extra.rtc.BaseRecyclerViewAdapter;
import jaltaro.dangjian.extra.rtc.ChartItem;
import jaltaro.dangjian.extra.rtc.ChartUserAdapter;
import jaltaro.dangjian.extra.rtc.ForegroundService;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.utils.TransitionUtils;
import jaltaro.dangjian.widget.TitleBar;

/**
 * Every engine-driven step checks engine for null first, because null means either not yet
 * initialised or already left; leaveMeeting resets it to null.
 */
public class VMeetingChatActivity extends BaseActivity {
    private RecyclerView userList;
    ChartUserAdapter userAdapter;
    /**
     * 引擎
     */
    private AliRtcEngine engine = null;
    /**
     * The launch intent's bundle: it supplies channel, data and id, and the whole bundle is
     * forwarded to ForegroundService.
     */
    private Bundle extras;
    /**
     * Built on the first successful join and reused afterwards; leaveMeeting stops the service
     * only when this is non-null.
     */
    private Intent serviceIntent;
    private TitleBar titleBar;
    private View statusBar;
    private SophonSurfaceView localView;
    /**
     * Canvas wrapping localView, handed to the engine once in setupLocalView.
     */
    private AliRtcEngine.AliVideoCanvas localCanvas;
    /**
     * 会议数据
     */
    JoinVMeetingEntity meetingEntity;
    /**
     * Sent to the engine as the conference id in joinChannel.
     */
    String channelName;
    /*************************************
     * RTC Engine Listener
     ************************************/
    private Map<String, AliRtcEngine.AliRtcVideoTrack> remoteVideoTracks;
    private final AliRtcEngineEventListener engineEventListener = new AliRtcEngineEventListener() {
        @Override
        public void onJoinChannelResult(int result) {
            // Posted to the UI thread so that serviceIntent is only touched there; any non-zero
            // result is ignored and no service starts.
            runOnUiThread(() -> {
                if (result == 0) {
                    if (serviceIntent == null) {
                        serviceIntent = new Intent(activity.getApplicationContext(), ForegroundService.class);
                        serviceIntent.putExtras(extras);
                    }
                    // From API 26 a service launched while the app may be in the background must
                    // go through startForegroundService.
                    if (Build.VERSION.SDK_INT >= 26) {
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
        public void onOccurError(int errorCode) {
            // Only codes matched in handleEngineError produce a dialog; all others are dropped.
            handleEngineError(errorCode);
        }

        @Override
        public void onPublishResult(int result, String rtcUrl) {
        }

        @Override
        public void onUnpublishResult(int result) {
        }

        @Override
        public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {
            // Failed subscriptions leave the UI and the track cache untouched.
            if (result == 0) {// 订阅成功
                updateRemoteDisplay(uid, audioTrack, videoTrack);
            }
        }

        @Override
        public void onUnsubscribeResult(int result, String uid) {
            // An unsubscribe is treated like the user having no tracks, so their views are cleared
            // through the same path as an unpublish.
            updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onNetworkQualityChanged(AliRtcEngine.AliRtcNetworkQuality networkQuality) {
        }

        @Override
        public void onOccurWarning(int warnCode) {
        }
    };

    /**
     * 远端用户上下线和推流变化的通知
     */
    private final AliRtcEngineNotify engineNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            addRemoteUser(uid);
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            removeRemoteUser(uid);
        }

        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            updateRemoteDisplay(uid, audioTrack, videoTrack);
        }

        @Override
        public void onRemoteUserUnPublish(AliRtcEngine aliRtcEngine, String uid) {
            updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onBye(int i) {

        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfos, int i) {

        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfos, int i) {

        }

        @Override
        public void onSubscribeChangedNotify(String s, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {

        }

        @Override
        public void onFirstFramereceived(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstPacketSent(String s, String s1, String s2, int i) {

        }
    };

    /**
     * Runs on the engine's callback thread; showErrorDialog moves the dialog onto the UI thread.
     */
    private void handleEngineError(int error) {
        // 只有这两个错误码提示网络超时
        if (error == 16908812 || error == 33620229) {
            showErrorDialog(error);
        }
    }

    private void showErrorDialog(int errorCode) {
        runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle("ErrorCode : " + errorCode).setMessage("网络超时，请退出房间").setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
            // Goes through onBackPressed so the activity finishes and leaveMeeting runs in one
            // step.
            onBackPressed();
        }).create().show());
    }

    /**
     * Adds a placeholder entry with name only; video views are attached later by
     * updateRemoteDisplay when track notifications arrive.
     */
    private void addRemoteUser(String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (engine == null) {
                    return;
                }
                AliRtcRemoteUserInfo remoteUserInfo = engine.getUserInfo(uid);
                if (remoteUserInfo != null) {
                    userAdapter.updateUser(createUserItem(remoteUserInfo), true);
                }
            }
        });
    }

    /**
     * Overwrites the item returned by userAdapter.getUser for this uid and clears its media flags.
     * If a known user comes online again, their views disappear until the next track update.
     */
    private ChartItem createUserItem(AliRtcRemoteUserInfo remoteUserInfo) {
        String uid = remoteUserInfo.getUserID();
        ChartItem user = userAdapter.getUser(uid);
        user.userId = uid;
        user.displayName = remoteUserInfo.getDisplayName();
        user.basicInfoOnly = true;
        user.hasAudio = false;
        user.hasCamera = false;
        user.subCamera = false;
        user.hasScreenSharing = false;
        return user;
    }

    /**
     * Dropping the cached track means that if the same uid returns, its first track notification
     * counts as a change and its canvases are configured again.
     */
    private void removeRemoteUser(String uid) {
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

    /**
     * Applies a video-track change for one user by comparing it with the cached track. Example:
     * cache Camera, new Both, so the Both branch configures both canvases. Cache Both, new Camera,
     * so only the camera canvas is set and screenView becomes null. Cache Camera, new Camera, so
     * it returns with no work. A uid with no cache entry never equals any track, so its first
     * notification always counts as a change.
     */
    private void updateRemoteDisplay(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (engine == null) {
                    return;
                }
                // This local holds the remote camera canvas and hides the field of the same name;
                // leaving either canvas null clears that view in the built item.
                AliRtcEngine.AliVideoCanvas localCanvas = null;
                AliRtcEngine.AliVideoCanvas screenCanvas = null;
                AliRtcEngine.AliRtcVideoTrack trackCache = remoteVideoTracks.get(uid);

                AliRtcRemoteUserInfo remoteUserInfo = engine.getUserInfo(uid);
                // The engine no longer knows this user, so the cache entry is dropped to keep it
                // from suppressing a later update.
                if (remoteUserInfo == null) {
                    LogUtils.a("updateRemoteDisplay remoteUserInfo = null, uid = " + uid);
                    remoteVideoTracks.remove(uid);
                    return;
                }

                // Canvases the engine already holds for this user are reused by ensureCanvas, so
                // existing surfaces are kept rather than recreated.
                AliRtcEngine.AliVideoCanvas localCanvasCache = remoteUserInfo.getCameraCanvas();
                AliRtcEngine.AliVideoCanvas screenCanvasCache = remoteUserInfo.getScreenCanvas();


                // Both canvases stay null, so after the branch the track is recorded as No and the
                // item is rebuilt with no camera or screen view.
                if ((videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo && trackCache != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo)) {
                    // 远端流关闭，更新UI
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && trackCache != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    // 打开摄像头流
                    localCanvas = ensureCanvas(localCanvasCache);
                    engine.setRemoteViewConfig(localCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && trackCache != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    // 打开屏幕共享流
                    screenCanvas = ensureCanvas(screenCanvasCache);
                    engine.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth && trackCache != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                    // 摄像头和屏幕共享，同时订阅
                    localCanvas = ensureCanvas(localCanvasCache);
                    engine.setRemoteViewConfig(localCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    screenCanvas = ensureCanvas(screenCanvasCache);
                    engine.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else {
                    // The track is unchanged from the cache, so neither the engine nor the list is
                    // touched.
                    return;
                }
                // 更新UI
                remoteVideoTracks.put(uid, videoTrack);
                ChartItem user = buildUserItem(remoteUserInfo, localCanvas, screenCanvas);
                userAdapter.updateUser(user, true);
            }
        });
    }

    /**
     * Creates a fresh surface only when the canvas or its view is missing. Remote surfaces are
     * placed on top in z-order, while setupLocalView keeps the local preview below them, so remote
     * tiles draw over it.
     */
    private AliRtcEngine.AliVideoCanvas ensureCanvas(AliRtcEngine.AliVideoCanvas canvas) {
        if (canvas == null || canvas.view == null) {
            canvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(this);
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            canvas.view = surfaceView;
            canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
        return canvas;
    }

    /**
     * Fills the adapter's item for this uid from the engine's user state. Video flags are forced
     * false in audio-only mode. For requestCameraMaster, && binds before ||: with master true and
     * slave false it is true even when isRequestCameraMaster is false. subCamera needs both master
     * and slave cameras.
     */
    private ChartItem buildUserItem(AliRtcRemoteUserInfo user, AliRtcEngine.AliVideoCanvas cameraView, AliRtcEngine.AliVideoCanvas screenView) {
        String uid = user.getUserID();
        ChartItem item = userAdapter.getUser(uid);
        item.userId = user.getUserID();
        item.displayName = user.getDisplayName();
        item.requestSubAudio = user.isRequestSubAudio();
        item.hasAudio = user.isHasAudio();
        item.requestCamera = user.isRequestCamera();
        item.hasCamera = (user.isHasCameraMaster() || user.isHasCameraSlave()) && !engine.isAudioOnly();
        item.requestCameraMaster = user.isRequestCameraMaster() || user.isHasCameraMaster() && !user.isHasCameraSlave();
        item.subCamera = user.isSubCamera() && user.isHasCameraMaster() && user.isHasCameraSlave() && !engine.isAudioOnly();
        item.requestScreenSharing = user.isRequestScreenSharing();
        item.hasScreenSharing = user.isHasScreenSharing() && !engine.isAudioOnly();
        item.muteAudioPlaying = user.isMuteAudioPlaying();
        // A null canvas, meaning this update did not configure that track, yields no view.
        item.cameraView = (cameraView != null ? cameraView.view : null);
        item.screenView = (screenView != null ? screenView.view : null);
        item.basicInfoOnly = false;
        return item;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; leaveMeeting then sets engine to null, so the later
        // onDestroy skips a second leave.
        super.onBackPressed();
        leaveMeeting();
    }

    /**
     * Requires the launching intent to carry extras, since they are read without a null check.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        localView = findViewById(R.id.sf_local_view);
        userList = findViewById(R.id.chart_content_userlist);
        statusBar = findViewById(R.id.status_bar);
        titleBar.setLeftTitleColor(Color.WHITE);
        titleBar.setLeftImageResource(R.drawable.ic_back_w);
        titleBar.setLeftTitle("视频会议");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateUtils.handleClick(v);
                // Leaving before finishing makes onDestroy skip its own leaveMeeting.
                leaveMeeting();
                TransitionUtils.finishWithTransition(activity);
            }
        });
        titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_switch_camera) {
            @Override
            public void performAction(View view) {
                // Ignored until the engine exists, that is before permissions are granted.
                if (engine != null) {
                    engine.switchCamera();
                }
            }
        });

        extras = getIntent().getExtras();
        channelName = extras.getString("channel");
        // meetingEntity supplies every auth field used by joinChannel.
        meetingEntity = extras.getParcelable("data");

        userAdapter = new ChartUserAdapter();
        userList = findViewById(R.id.chart_content_userlist);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        userList.setLayoutManager(manager);
        userList.addItemDecoration(new BaseRecyclerViewAdapter.DividerGridItemDecoration(getResources().getDrawable(R.drawable.chart_content_userlist_item_divider)));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turning off change animations means in-place refreshes from updateUser rebind items
        // without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        userList.setItemAnimator(itemAnimator);
        userList.setAdapter(userAdapter);
        userList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                LogUtils.a("onChildViewAttachedToWindow : " + view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                LogUtils.a("onChildViewDetachedFromWindow : " + view);
            }
        });
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmeeting_chat);
        initViews();

        ImmersionBar.with(activity).statusBarColor(R.color.colorPrimaryDark).navigationBarColor(R.color.mask).statusBarView(statusBar).fullScreen(true).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            leaveMeeting();
        }
        remoteVideoTracks = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 退出应用时停止渲染
        if (engine == null) {
            return;
        }
        try {
            // Pairs with startPreview, which initEngine calls on the next resume's permission
            // grant.
            engine.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are requested on every resume. On each grant the engine is initialised, or
        // reused if it already exists; the channel is joined only when the engine is new.
        PermissionUtils permission = PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.CAMERA", "android.permission-group.MICROPHONE");
        permission.callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                // Checked before initEngine assigns the field, because afterwards engine is never
                // null here.
                boolean firstInit = engine == null;
                initEngine();
                if (firstInit) {
                    joinChannel();
                }
            }

            @Override
            public void onDenied() {
                p.b("功能所需权限被禁用");
            }
        });
        permission.request();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // startPreview sets the view visible again on the next grant after resume.
        localView.setVisibility(View.GONE);
    }

    /**
     * Exceptions from the engine are printed and the view is still made visible.
     */
    private void startPreview() {
        if (engine == null) {
            return;
        }
        try {
            engine.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        localView.setVisibility(View.VISIBLE);
    }

    private void leaveMeeting() {
        // The status request is sent only when the engine was initialised, no remote user has a
        // recorded track, and the id extra is non-empty; the response body is ignored.
        if (remoteVideoTracks != null && remoteVideoTracks.size()==0){
            String id=extras.getString("id");
            if (!TextUtils.isEmpty(id)){
                c request = (c) EasyHttp.c(AppConfig.baseUrl+"/api/huiyi/changestatus");
                ((c)request.b("id",id)).a(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String s) {

                    }
                });
            }
        }
        // 退出渲染和推流
        if (serviceIntent != null && ServiceUtils.isServiceRunning(ForegroundService.class)) {
            stopService(serviceIntent);
        }
        if (engine != null) {  // 退出房间
            // Both callback objects are detached before leaving so no notification reaches this
            // activity during teardown; setting engine to null then makes later calls skip this
            // block.
            engine.setRtcEngineNotify(null);
            engine.setRtcEngineEventListener(null);
            engine.stopPreview();
            engine.leaveChannel();
            engine = null;
        }
    }

    private void setupLocalView() {
        // A translucent format and non-top z-order keep the preview beneath the remote surfaces
        // created in ensureCanvas.
        localView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        localView.setZOrderOnTop(false);
        localView.setZOrderMediaOverlay(false);
        // 推流预览
        localCanvas = new AliRtcEngine.AliVideoCanvas();
        localCanvas.view = localView;
        localCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        // Always true here, because initEngine calls this only after assigning engine.
        if (engine != null) {
            engine.setLocalViewConfig(localCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }
    }

    /**
     * Listeners are registered before joinChannel runs, so the join result reaches
     * engineEventListener. Later calls with an existing engine only restart preview.
     */
    private void initEngine() {
        if (engine == null) {
            engine = AliRtcEngine.getInstance(getApplicationContext());
            // 设置监听回调对象
            engine.setRtcEngineEventListener(engineEventListener);
            engine.setRtcEngineNotify(engineNotify);
            // 记录远端用户的视频流状态
            remoteVideoTracks = new HashMap<>(16);
            // 设置本地预览画布
            setupLocalView();
        }

        // Runs on every grant, undoing the stopPreview done in onPause.
        startPreview();
    }

    private void joinChannel() {
        // Only reachable with a non-null engine from onResume, but the guard keeps other callers
        // from sending an unauthenticated join.
        if (engine == null) {
            return;
        }
        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        authInfo.setAppid(meetingEntity.appId);
        authInfo.setNonce(meetingEntity.nonce);
        authInfo.setTimestamp(meetingEntity.timestamp);
        authInfo.setUserId(meetingEntity.userId);
        authInfo.setGslb(meetingEntity.gslb);
        authInfo.setToken(meetingEntity.token);
        authInfo.setConferenceId(channelName); // channel
        //设置听筒外放
        engine.enableSpeakerphone(true);
        // 自动推流、自动订阅
        engine.setAutoPublish(true, true);
        // The name shown to other participants comes from the logged-in user in AppConfig; success
        // or failure arrives later in onJoinChannelResult.
        engine.joinChannel(authInfo, AppConfig.userInfo.getUser().getName());
    }
}
