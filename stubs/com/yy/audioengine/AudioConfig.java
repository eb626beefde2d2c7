/* Stand-in for the YY audio engine (com.yy.audioengine): the engine's global audio settings. */
package com.yy.audioengine;

public class AudioConfig {
    private static boolean lowLatencyPlayBack;

    public static void EnableLowLatencyPlayBack(boolean enable) {
        lowLatencyPlayBack = enable;
    }

    public static boolean IsEnableLowLatencyPlayBack() {
        return lowLatencyPlayBack;
    }
}
