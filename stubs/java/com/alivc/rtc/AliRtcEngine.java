// Stand-in for the Alibaba RTC SDK (com.alivc.rtc, a device and media service, not served and
// can't run here). A plain stand-in: each engine is one participant; joinChannel puts it into the
// channel (conference id) its auth names, kept in this process, and the engines of one channel
// report each other's joining, tracks and leaving through their listeners, on the main thread.
// No camera, microphone or network is used and nothing is drawn. Every getInstance call gives a
// new engine (one more participant).
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.webrtc.sdk.SophonSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliRtcEngine {
    /** onJoinChannelResult code of the stand-in when the auth lacks an app id, user id, token or channel. */
    public static final int ERR_STANDIN_AUTH = 0x01020201;

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth
    }

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo, AliRtcAudioTrackMic
    }

    public enum AliRtcRenderMode {
        AliRtcRenderModeAuto, AliRtcRenderModeStretch, AliRtcRenderModeFill, AliRtcRenderModeCrop
    }

    public enum AliRtcNetworkQuality {
        AliRtcNetworkExcellent, AliRtcNetworkGood, AliRtcNetworkPoor, AliRtcNetworkBad,
        AliRtcNetworkVeryBad, AliRtcNetworkDisconnect, AliRtcNetworkUnknow
    }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
    }

    /** Channel (conference id) -> the engines in it, in the order they joined. */
    private static final Map<String, List<AliRtcEngine>> channels = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AliRtcEngineEventListener eventListener;
    private AliRtcEngineNotify engineNotify;
    private boolean autoPublish = true;
    private boolean autoSubscribe = true;
    private boolean speakerphone;
    private boolean previewing;
    private boolean frontCamera = true;
    private AliVideoCanvas localCanvas;
    private final Map<String, AliVideoCanvas> cameraCanvases = new HashMap<>();
    private final Map<String, AliVideoCanvas> screenCanvases = new HashMap<>();
    private String channel;
    private String userId;
    private String displayName;

    private AliRtcEngine() {
    }

    public static AliRtcEngine getInstance(Context context) {
        return new AliRtcEngine();
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        eventListener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        engineNotify = notify;
    }

    public void setAutoPublish(boolean autoPub, boolean autoSub) {
        autoPublish = autoPub;
        autoSubscribe = autoSub;
    }

    public void enableSpeakerphone(boolean enable) {
        speakerphone = enable;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public boolean isAudioOnly() {
        return false;
    }

    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
        localCanvas = canvas;
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        if (track == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            screenCanvases.put(uid, canvas);
        } else {
            cameraCanvases.put(uid, canvas);
        }
    }

    /**
     * Joins the auth's channel as its user. The result comes to onJoinChannelResult (0, or
     * ERR_STANDIN_AUTH); the participants already there come as online users with their tracks,
     * and they are told of this one.
     */
    public int joinChannel(AliRtcAuthInfo authInfo, String displayName) {
        if (channel != null) return -1;
        if (authInfo == null || TextUtils.isEmpty(authInfo.getAppid()) || TextUtils.isEmpty(authInfo.getUserId())
                || TextUtils.isEmpty(authInfo.getToken()) || TextUtils.isEmpty(authInfo.getConferenceId())) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) eventListener.onJoinChannelResult(ERR_STANDIN_AUTH);
                }
            });
            return 0;
        }
        channel = authInfo.getConferenceId();
        userId = authInfo.getUserId();
        this.displayName = displayName;
        final List<AliRtcEngine> others;
        synchronized (channels) {
            List<AliRtcEngine> members = channels.get(channel);
            if (members == null) channels.put(channel, members = new ArrayList<>());
            others = new ArrayList<>(members);
            members.add(this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) eventListener.onJoinChannelResult(0);
            }
        });
        for (AliRtcEngine other : others) {
            announce(other, this);
            announce(this, other);
        }
        return 0;
    }

    /** Leaves the channel: the others are told that this participant's tracks and it are gone. */
    public int leaveChannel() {
        if (channel == null) return 0;
        final List<AliRtcEngine> others;
        synchronized (channels) {
            List<AliRtcEngine> members = channels.get(channel);
            members.remove(this);
            others = new ArrayList<>(members);
            if (members.isEmpty()) channels.remove(channel);
        }
        final String uid = userId;
        final boolean published = autoPublish;
        channel = null;
        cameraCanvases.clear();
        screenCanvases.clear();
        for (final AliRtcEngine other : others) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    if (other.engineNotify == null) return;
                    if (published) {
                        other.engineNotify.onRemoteTrackAvailableNotify(uid, AliRtcAudioTrack.AliRtcAudioTrackNo,
                                AliRtcVideoTrack.AliRtcVideoTrackNo);
                    }
                    other.engineNotify.onRemoteUserOffLineNotify(uid);
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) eventListener.onLeaveChannelResult(0);
            }
        });
        return 0;
    }

    /** The participant uid of this engine's channel (not this engine's own user), or null. */
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        AliRtcEngine remote = null;
        synchronized (channels) {
            List<AliRtcEngine> members = channel == null ? null : channels.get(channel);
            if (members != null) {
                for (AliRtcEngine m : members) {
                    if (m != this && m.userId.equals(uid)) remote = m;
                }
            }
        }
        if (remote == null) return null;
        return new AliRtcRemoteUserInfo(remote.userId, remote.displayName, remote.autoPublish, remote.autoPublish,
                false, autoSubscribe, autoSubscribe, cameraCanvases.get(uid), screenCanvases.get(uid));
    }

    /** Tells listener's engine that participant is online, and of the tracks it publishes. */
    private static void announce(final AliRtcEngine listener, final AliRtcEngine participant) {
        final String uid = participant.userId;
        final boolean published = participant.autoPublish;
        listener.post(new Runnable() {
            @Override
            public void run() {
                if (listener.engineNotify == null) return;
                listener.engineNotify.onRemoteUserOnLineNotify(uid);
                if (published) {
                    listener.engineNotify.onRemoteTrackAvailableNotify(uid, AliRtcAudioTrack.AliRtcAudioTrackMic,
                            AliRtcVideoTrack.AliRtcVideoTrackCamera);
                }
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
