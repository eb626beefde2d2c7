/*
 * Stand-in for the YY audio engine's file mixer (com.yy.audioengine.KaraokeFileMixer, a native
 * engine that can't be had here). It mixes the voice and instrumental WAV files at their volumes,
 * the voice moved by its offset and the instrumental taken to the voice's rate and channels, into a
 * 16-bit PCM WAV at the output path (no encoder here), on a worker thread that reports progress and
 * the end through the notify. No effect is applied.
 */
package com.yy.audioengine;

import java.io.IOException;

public class KaraokeFileMixer extends EffectChain {
    private IKaraokeFileMixerNotity notify;
    private Wav voice;
    private Wav instrumental;
    private int voiceOffsetMs;
    private volatile boolean stopped;

    public void Init() {
    }

    public void SetKaraokeFileMixerNotify(IKaraokeFileMixerNotity notify) {
        this.notify = notify;
    }

    public boolean Open(String voicePath, String instrumentalPath) {
        voice = Wav.read(voicePath);
        instrumental = Wav.read(instrumentalPath);
        return voice != null && instrumental != null;
    }

    /** The file's samples at the given rate and channels: the nearest frame, its first channels. */
    private static short[] convert(Wav w, int rate, int channels) {
        if (w.sampleRate == rate && w.channels == channels) return w.samples;
        int frames = (int) ((long) (w.samples.length / w.channels) * rate / w.sampleRate);
        short[] out = new short[frames * channels];
        for (int f = 0; f < frames; f++) {
            int from = (int) ((long) f * w.sampleRate / rate) * w.channels;
            for (int c = 0; c < channels; c++) out[f * channels + c] = w.samples[from + Math.min(c, w.channels - 1)];
        }
        return out;
    }

    public boolean Start(final String outputPath) {
        final Wav v = voice;
        if (v == null || instrumental == null || outputPath == null) return false;
        final short[] a = convert(instrumental, v.sampleRate, v.channels);
        stopped = false;
        new Thread("KaraokeFileMixer") {
            @Override
            public void run() {
                int shift = (int) ((long) voiceOffsetMs * v.sampleRate / 1000) * v.channels;
                int n = Math.max(a.length, v.samples.length);
                short[] out = new short[n];
                long totalMs = n * 1000L / ((long) v.sampleRate * v.channels);
                int step = Math.max(1, n / 10);
                for (int i = 0; i < n && !stopped; i++) {
                    int j = i - shift;
                    int s = (i < a.length ? a[i] * accompanyVolume : 0)
                            + (j >= 0 && j < v.samples.length ? v.samples[j] * voiceVolume : 0);
                    out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s / 100));
                    IKaraokeFileMixerNotity nt = notify;
                    if (i % step == 0 && nt != null) nt.OnFileMixerState(i * totalMs / n, totalMs);
                }
                if (stopped) return;
                try {
                    Wav.write(outputPath, out, v.sampleRate, v.channels);
                } catch (IOException e) {
                    new java.io.File(outputPath).delete();
                }
                IKaraokeFileMixerNotity nt = notify;
                if (nt != null) nt.OnFinishMixer();
            }
        }.start();
        return true;
    }

    public void Stop() {
        stopped = true;
    }

    public void Destroy() {
        stopped = true;
        notify = null;
    }

    public void SetVoiceOffset(int offsetMs) {
        voiceOffsetMs = offsetMs;
    }

    public void SetEtbValue(int value) {
    }

    public void EnableDenoise(boolean enable) {
    }
}
