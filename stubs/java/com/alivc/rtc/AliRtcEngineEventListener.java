// Stand-in for the Alibaba RTC SDK (com.alivc.rtc, not served): results of the engine's own
// actions. Every callback does nothing unless overridden.
package com.alivc.rtc;

public abstract class AliRtcEngineEventListener {
    public void onJoinChannelResult(int result) {
    }

    public void onLeaveChannelResult(int result) {
    }

    public void onOccurError(int error) {
    }

    public void onOccurWarning(int warn) {
    }

    public void onPublishResult(int result, String publishId) {
    }

    public void onUnpublishResult(int result) {
    }

    public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack,
                                  AliRtcEngine.AliRtcAudioTrack audioTrack) {
    }

    public void onUnsubscribeResult(int result, String uid) {
    }

    public void onNetworkQualityChanged(AliRtcEngine.AliRtcNetworkQuality quality) {
    }
}
