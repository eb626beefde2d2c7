/*
 * Stand-in for the maker's AI audio alignment SDK (com.yy.android.ai.audioalign, a native model
 * that can't be had here). It finds no alignment: AutoAudioAlign answers false, the offset is 0.
 */
package com.yy.android.ai.audioalign;

public class IAudioAlignApi {
    private static int seekFrame;

    public static int CreateAudioAlign(String modelPath) {
        seekFrame = 0;
        return 0;
    }

    public static void SetSeekFrame(int frame) {
        seekFrame = frame;
    }

    public static void SetMode(int mode) {
    }

    public static void SetLyricFile(String path) {
    }

    public static boolean AutoAudioAlign(String recordPath, String instrumentalPath) {
        return false;
    }

    public static int GetOffsetFrame() {
        return 0;
    }

    public static void Destroy() {
        seekFrame = 0;
    }
}
