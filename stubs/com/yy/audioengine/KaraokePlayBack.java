/*
 * Stand-in for the YY audio engine's playback of a recording over its instrumental
 * (com.yy.audioengine.KaraokePlayBack, a native engine and audio device that can't be had here).
 * It plays no sound: the position advances with time and is reported through the notify.
 */
package com.yy.audioengine;

public class KaraokePlayBack extends EffectChain {
    private IKaraokePlaybackNotify notify;
    private long totalMs;
    private boolean loop;

    private final Clock clock = new Clock() {
        @Override
        void onTick(long positionMs) {
            IKaraokePlaybackNotify n = notify;
            if (positionMs >= totalMs) {
                if (loop) {
                    moveTo(0);
                } else {
                    moveTo(totalMs);
                    run(false);
                }
            }
            if (n == null) return;
            n.OnKaraokePlayBackTimeInfo(Math.min(positionMs, totalMs), totalMs);
            if (!loop && positionMs >= totalMs) n.OnKaraokePlayBackEnd();
        }
    };

    public void Init() {
    }

    public void SetKaraokePlaybackNotify(IKaraokePlaybackNotify notify) {
        this.notify = notify;
    }

    public boolean Open(String recordPath, String instrumentalPath) {
        totalMs = Math.max(Math.max(0, AudioUtils.GetAudioFileTime(recordPath)), AudioUtils.GetAudioFileTime(instrumentalPath));
        clock.moveTo(0);
        return totalMs > 0;
    }

    public void EnableLoopPlay(boolean loop) {
        this.loop = loop;
    }

    public void Play() {
        if (clock.position() >= totalMs) clock.moveTo(0);
        clock.run(true);
    }

    public void Pause() {
        clock.run(false);
    }

    public void Stop() {
        clock.run(false);
        clock.moveTo(0);
    }

    public void Destroy() {
        Stop();
        notify = null;
    }

    public void Seek(long positionMs) {
        clock.moveTo(Math.min(positionMs, totalMs));
    }

    public long GetTotalPlayBackTimeMs() {
        return totalMs;
    }

    public long GetCurrentPlayBackTimeMs() {
        return clock.position();
    }

    public void SetVoiceOffset(int offsetMs) {
    }

    public void SetEtbValue(int value) {
    }

    public void EnableDenoise(boolean enable) {
    }

    public void EnableDrc(boolean enable) {
    }

    public void OpenAutoToneFilePlayer(String path) {
    }

    public void ChooseAutoToneFilePlayer(boolean choose) {
    }
}
