// Stand-in for the YY live RTC SDK (com.yy.yylivesdk4cloud), a media engine and audio device that can't be had here.
package com.yy.yylivesdk4cloud;

/** Callbacks of the live RTC engine. */
public interface YYLiveRtcEventHandler {
    class AudioVolumeInfo {
        public String uid;
        public int volume;
        public int pts;
    }

    class RtcStats {
        public int totalDuration;
    }

    void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel);
    void onSendAppMsgDataFailedStatus(int status);
    void onRecvUserAppMsgData(byte[] data, String uid);
    void onAudioPlaySpectrumData(byte[] data);
    void onAudioPlayData(byte[] data, long cpt, long pts, String uid, long duration);
    void onSdkAuthResult(int result);
    void onCaptureVolumeIndication(int volume, int cpt);
    void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume);
    void onConnectionLost();
    void onAudioRouteChanged(int routing);
    void onAudioQuality(String uid, int quality, short delay, short lost);
    void onJoinChannelSuccess(String channel, String uid, int elapsed);
    void onLeaveChannel(RtcStats stats);
    void onBizAuthResult(boolean success, int result);
    void onError(int error);
    void onConnectionInterrupted();
}
