// Stand-in for the YY live RTC SDK (com.yy.yylivesdk4cloud), a media engine and audio device that can't be had here.
package com.yy.yylivesdk4cloud;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * File player: plays no sound, but its position advances with time while playing, and it reports
 * the end of the file when the file's duration is known (from the media's metadata, or a WAV file's header).
 */
public class YYLiveAudioFilePlayer {
    public interface IYYLiveAudioFilePlayerCallback {
        void onAudioFilePlayEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            playing = false;
            positionMs = durationMs;
            if (callback != null) {
                callback.onAudioFilePlayEnd();
            }
        }
    };
    private IYYLiveAudioFilePlayerCallback callback;
    private String path;
    private long durationMs;
    private long positionMs;
    private long startedAt;
    private boolean playing;
    private int volume = 100;
    private int semitone;
    private int compensateValue;

    public boolean open(String filePath) {
        close();
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        path = filePath;
        durationMs = readDuration(filePath);
        return true;
    }

    private static long readDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? wavDuration(filePath) : Long.parseLong(value);
        } catch (RuntimeException e) {
            return wavDuration(filePath);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** A plain PCM WAV file's duration from its header (byte rate, data size), or 0 for any other file. */
    private static long wavDuration(String filePath) {
        byte[] header = new byte[44];
        try (RandomAccessFile in = new RandomAccessFile(filePath, "r")) {
            in.readFully(header);
        } catch (IOException e) {
            return 0;
        }
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        if (b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157 || b.getInt(36) != 0x61746164 || b.getInt(28) <= 0) {
            return 0;
        }
        return (b.getInt(40) & 0xFFFFFFFFL) * 1000 / b.getInt(28);
    }

    public void close() {
        pause();
        path = null;
        positionMs = 0;
        durationMs = 0;
    }

    public void play() {
        if (path == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public void pause() {
        if (playing) {
            positionMs = getCurrentPlayTimeMS();
            playing = false;
        }
        handler.removeCallbacks(endRunnable);
    }

    public void seek(long ms) {
        positionMs = Math.max(0, ms);
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEnd();
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (durationMs > 0) {
            handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
        }
    }

    public long getCurrentPlayTimeMS() {
        long position = playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public void setPlayVolume(int volume) {
        this.volume = volume;
    }

    public void setSemitone(int semitone) {
        this.semitone = semitone;
    }

    public void setKaraokeCompensateValue(int value) {
        compensateValue = value;
    }

    public void setPlayerNotify(IYYLiveAudioFilePlayerCallback callback) {
        this.callback = callback;
    }
}
