package mg.dangjian.extra.rtc;

import org.webrtc.sdk.SophonSurfaceView;

/**
 * One remote participant of a video meeting as the user grid shows it: who it is, which of its
 * tracks exist and are asked for, and the surfaces its camera and screen tracks are drawn on (null
 * when that track is not shown).
 */
public class ChartUserInfo {
    public String userId;
    public String displayName;
    /** Set when the participant has just come online and no track of it is known yet. */
    public boolean online;

    public boolean requestSubAudio;
    public boolean hasAudio;
    public boolean muteAudio;

    public boolean requestCamera;
    public boolean hasCamera;
    public boolean cameraMaster;
    public boolean subCamera;

    public boolean requestScreen;
    public boolean hasScreen;

    public SophonSurfaceView cameraView;
    public SophonSurfaceView screenView;
}
