/*
 * Stand-in for the YY audio engine (com.yy.audioengine): file length and the wave outline of a
 * recording, read from WAV files (other formats through MediaMetadataRetriever).
 */
package com.yy.audioengine;

import android.media.MediaMetadataRetriever;

public class AudioUtils {
    /** Length of the audio file in ms, or -1 when it can't be read. */
    public static long GetAudioFileTime(String path) {
        Wav wav = Wav.read(path);
        if (wav != null) return wav.durationMs();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** For each of width columns the lowest and highest sample, scaled to +-height/2. */
    public static short[] WavShowInfo(String path, int width, int height) {
        Wav wav = Wav.read(path);
        if (wav == null || width <= 0) return null;
        short[] shows = new short[width * 2];
        int n = wav.samples.length;
        for (int col = 0; col < width; col++) {
            int from = (int) ((long) n * col / width), to = (int) ((long) n * (col + 1) / width);
            int min = 0, max = 0;
            for (int i = from; i < to; i++) {
                min = Math.min(min, wav.samples[i]);
                max = Math.max(max, wav.samples[i]);
            }
            shows[2 * col] = (short) (min * (height / 2) / 32768);
            shows[2 * col + 1] = (short) (max * (height / 2) / 32768);
        }
        return shows;
    }
}
