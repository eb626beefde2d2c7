/*
 * Stand-in for the YY audio engine's karaoke recorder (com.yy.audioengine.Karaoke, a native engine
 * and audio device that can't be had here). It plays no sound and hears no voice: the play
 * position advances with time, and on Stop the output files get a WAV of silence as long as the
 * part that was sung. It computes no score or pitch.
 */
package com.yy.audioengine;

import java.io.IOException;

public class Karaoke extends EffectChain {
    private IKaraokeNotify notify;
    private long accompanyMs;
    private String recordFile;
    private String instrumentalFile;
    private boolean started;
    private boolean firstData;
    private long recordedMs;

    private final Clock clock = new Clock() {
        @Override
        void onTick(long positionMs) {
            IKaraokeNotify n = notify;
            if (n == null) return;
            if (!firstData) {
                firstData = true;
                n.OnKaraokeFirstPlayData();
            }
            n.OnKaraokeCurrentPlayVolume(positionMs, positionMs, 0);
            n.OnKaraokeCurrentRecordVolume(0, 0);
            long total = GetPlayerTime();
            if (total > 0 && positionMs >= total) {
                moveTo(total);
                run(false);
                n.OnKaraokePlayEnd();
            }
        }
    };

    public void Init() {
    }

    public void SetKaraokeListener(IKaraokeNotify notify) {
        this.notify = notify;
    }

    public boolean OpenAccompanyFile(String path) {
        accompanyMs = Math.max(0, AudioUtils.GetAudioFileTime(path));
        return new java.io.File(path).isFile();
    }

    public boolean OpenMixFile(String path) {
        return path != null && new java.io.File(path).isFile();
    }

    public boolean OpenOutputFile(String recordPath, String instrumentalPath) {
        recordFile = recordPath;
        instrumentalFile = instrumentalPath;
        return true;
    }

    public void SetLyricPauseTime(int ms) {
    }

    public void SetLineInfo(LineInfo[] lines, int count) {
    }

    public void SetDisplayTolerate(float low, float high) {
    }

    /** One id per scored note, in the order given. */
    public int[] SetScoreTimeRange(TimeRange[] ranges, int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) ids[i] = i;
        return ids;
    }

    public void SetChooseMixFilePlay(boolean mix) {
    }

    public void Start() {
        started = true;
        firstData = false;
        recordedMs = 0;
        clock.moveTo(0);
        clock.run(true);
    }

    public void Pause() {
        clock.run(false);
    }

    public void Resume() {
        if (started) clock.run(true);
    }

    public void Seek(long positionMs) {
        recordedMs = Math.max(recordedMs, clock.position());
        clock.moveTo(positionMs);
    }

    public void SeekToEnd(long positionMs) {
        Seek(positionMs);
    }

    public void Stop() {
        if (!started) return;
        started = false;
        recordedMs = Math.max(recordedMs, clock.position());
        clock.run(false);
        clock.moveTo(0);
        try {
            if (recordFile != null) Wav.writeSilence(recordFile, recordedMs);
            if (instrumentalFile != null) Wav.writeSilence(instrumentalFile, recordedMs);
        } catch (IOException e) {
            if (notify != null) notify.OnKaraokeInitError();
        }
    }

    public void Destroy() {
        clock.run(false);
        notify = null;
    }

    /** Length of the accompaniment in ms. */
    public long GetPlayerTime() {
        return accompanyMs;
    }

    public long GetCurrentPlayerTime() {
        return clock.position();
    }
}
