// Stand-in for the YY live RTC SDK (com.yy.yylivesdk4cloud), a media engine and audio device that can't be had here.
package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Live RTC engine: keeps the media room it joined, the publish mode and the audio switches, and
 * reports join and leave to its handler on the main thread. It sends and captures no audio, so it
 * raises no speaking events: while in a room it reports the capture clock (ms since the join) at a
 * level of 0, at the interval asked for; the audio saver records silence (AAC frames in ADTS, 44.1 kHz
 * mono) for as long as it runs, into the file named.
 */
public class YYLiveRtcEngine {
    private final YYLiveRtcEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String channel;
    private String uid;
    private boolean audioEnabled = true;
    private int publishMode;
    private int micVolume;
    private int captureInterval;
    private long joinedAt;
    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (channel != null && captureInterval > 0) {
                handler.onCaptureVolumeIndication(0, (int) (android.os.SystemClock.uptimeMillis() - joinedAt));
                mainHandler.postDelayed(this, captureInterval);
            }
        }
    };
    private String saverPath;
    private long saverStartedAt;
    /** One silent AAC-LC frame (1024 samples) behind its 7-byte ADTS header. */
    private static final byte[] SILENT_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, (byte) 0xBF, (byte) 0xFC,
            0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};

    private YYLiveRtcEngine(YYLiveRtcEventHandler handler) {
        this.handler = handler;
    }

    public static YYLiveRtcEngine create(Context context, String appId, int area, YYLiveRtcEventHandler handler) {
        YYLiveAPI.log(2, "YYLiveRtcEngine", "create appId " + appId);
        return new YYLiveRtcEngine(handler);
    }

    public void setArea(int area) {
    }

    public void setChannelProfile(int profile) {
    }

    public void setAudioProfile(int profile, int scenario, int mode) {
    }

    public void enableAudioVolumeIndication(int interval, int smooth, int peak, int report) {
    }

    public void enableCaptureVolumeIndication(int interval, int smooth, int peak, int report) {
        captureInterval = interval;
    }

    public void enableCapturePcmDataCallBack(boolean enable, int sampleRate, int channel) {
    }

    public void setMicVolume(int volume) {
        micVolume = volume;
    }

    public int joinChannel(byte[] token, final String channelName, String info, final String userId, boolean publish) {
        if (channelName == null || channelName.isEmpty()) {
            return -1;
        }
        channel = channelName;
        uid = userId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onJoinChannelSuccess(channelName, userId, 0);
                    mainHandler.removeCallbacks(capture);
                    joinedAt = android.os.SystemClock.uptimeMillis();
                    capture.run();
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return -1;
        }
        channel = null;
        publishMode = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onLeaveChannel(new YYLiveRtcEventHandler.RtcStats());
                }
            }
        });
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    /** 1 publishes with the mic closed, 2 with the mic open. */
    public void publishByMode(int mode) {
        publishMode = mode;
    }

    public int setEnableSpeakerphone(boolean enable) {
        return 0;
    }

    public YYLiveAudioFilePlayer createAudioFilePlayer() {
        return new YYLiveAudioFilePlayer();
    }

    public void destroyAudioFilePlayer(YYLiveAudioFilePlayer player) {
        if (player != null) {
            player.close();
        }
    }

    public boolean startAudioSaver(String path, int mode, int type) {
        File file = new File(path);
        File dir = file.getParentFile();
        try {
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            saverPath = path;
            saverStartedAt = System.currentTimeMillis();
            return file.isFile() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public boolean stopAudioSaver() {
        boolean wasSaving = saverPath != null;
        if (wasSaving) {
            long frames = (System.currentTimeMillis() - saverStartedAt) * 44100 / 1024 / 1000;
            try (FileOutputStream out = new FileOutputStream(saverPath, true)) {
                for (long i = 0; i < frames; i++) {
                    out.write(SILENT_FRAME);
                }
            } catch (IOException e) {
                wasSaving = false;
            }
        }
        saverPath = null;
        return wasSaving;
    }
}
