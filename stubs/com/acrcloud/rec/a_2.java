// Stand-in for the ACRCloud Android SDK (com.acrcloud.rec, no Maven registry serves it): its PCM resample
// helper under the short name the app calls. a(pcm, len, sampleRate, channels) turns 16-bit little-endian
// PCM into 8000 Hz mono 16-bit PCM (channels averaged, samples picked by linear interpolation).
package com.acrcloud.rec;

public class a_2 {
    private static final int TARGET_RATE = 8000;

    public static byte[] a(byte[] pcm, int len, int sampleRate, int channels) {
        if (pcm == null || len <= 0 || sampleRate <= 0 || channels <= 0) return null;
        int frames = Math.min(len, pcm.length) / (2 * channels);
        short[] mono = new short[frames];
        for (int f = 0; f < frames; f++) {
            int sum = 0;
            for (int ch = 0; ch < channels; ch++) {
                int i = (f * channels + ch) * 2;
                sum += (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            }
            mono[f] = (short) (sum / channels);
        }
        int outFrames = (int) ((long) frames * TARGET_RATE / sampleRate);
        byte[] out = new byte[outFrames * 2];
        for (int o = 0; o < outFrames; o++) {
            double pos = (double) o * sampleRate / TARGET_RATE;
            int i = (int) pos;
            double frac = pos - i;
            int next = Math.min(i + 1, frames - 1);
            int v = (int) Math.round(mono[i] * (1 - frac) + mono[next] * frac);
            out[o * 2] = (byte) v;
            out[o * 2 + 1] = (byte) (v >> 8);
        }
        return out;
    }
}
