// Stand-in for the Alibaba RTC SDK (com.alivc.rtc, not served): what an engine knows of another
// participant of its channel, as AliRtcEngine.getUserInfo reports it.
package com.alivc.rtc;

public class AliRtcRemoteUserInfo {
    private final String userID;
    private final String displayName;
    private final boolean hasAudio;
    private final boolean hasCameraMaster;
    private final boolean hasScreenSharing;
    private final boolean requestSubAudio;
    private final boolean requestCamera;
    private final AliRtcEngine.AliVideoCanvas cameraCanvas;
    private final AliRtcEngine.AliVideoCanvas screenCanvas;

    AliRtcRemoteUserInfo(String userID, String displayName, boolean hasAudio, boolean hasCameraMaster,
                         boolean hasScreenSharing, boolean requestSubAudio, boolean requestCamera,
                         AliRtcEngine.AliVideoCanvas cameraCanvas, AliRtcEngine.AliVideoCanvas screenCanvas) {
        this.userID = userID;
        this.displayName = displayName;
        this.hasAudio = hasAudio;
        this.hasCameraMaster = hasCameraMaster;
        this.hasScreenSharing = hasScreenSharing;
        this.requestSubAudio = requestSubAudio;
        this.requestCamera = requestCamera;
        this.cameraCanvas = cameraCanvas;
        this.screenCanvas = screenCanvas;
    }

    public String getUserID() {
        return userID;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The canvas this engine set for the participant's camera track, or null. */
    public AliRtcEngine.AliVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }

    /** The canvas this engine set for the participant's screen track, or null. */
    public AliRtcEngine.AliVideoCanvas getScreenCanvas() {
        return screenCanvas;
    }

    public boolean isRequestSubAudio() {
        return requestSubAudio;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public boolean isRequestCamera() {
        return requestCamera;
    }

    public boolean isHasCameraMaster() {
        return hasCameraMaster;
    }

    /** The stand-in's participants send one camera stream, the master. */
    public boolean isHasCameraSlave() {
        return false;
    }

    public boolean isRequestCameraMaster() {
        return requestCamera;
    }

    public boolean isSubCamera() {
        return false;
    }

    public boolean isRequestScreenSharing() {
        return requestCamera && hasScreenSharing;
    }

    public boolean isHasScreenSharing() {
        return hasScreenSharing;
    }

    /** Nothing is played here, so no participant's audio is muted. */
    public boolean isMuteAudioPlaying() {
        return false;
    }
}
