/*
 * Stand-in for the maker's one-key voice tuner SDK (com.yy.android.ai.audiodsp, a native model that
 * can't be had here). It does not change the voice: the worker thread copies the recording to the
 * output file, and the progress reaches 100 (or -1 when the copy fails).
 */
package com.yy.android.ai.audiodsp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class IOneKeyTunerApi {
    private static volatile int progress;

    public static int CreateOneKeyTuner(String modelPath) {
        progress = 0;
        return 0;
    }

    public static int SetRefLyricFile(String path) {
        return 0;
    }

    public static int SetRefPitchFile(String path) {
        return 0;
    }

    public static int SetRefMfccFile(String path) {
        return 0;
    }

    public static int SetOrigLyricFile(String path) {
        return 0;
    }

    public static int SetRefAccWavFile(String path) {
        return 0;
    }

    public static int GetTunerModeVal(String name) {
        return "TuneTmVol".equals(name) ? 1 : 0;
    }

    public static void OneKeyTuneStartThread(int mode, final String input, final String output) {
        progress = 0;
        new Thread("OneKeyTuner") {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                    long size = Math.max(1, new File(input).length()), done = 0;
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        progress = (int) Math.min(99, done * 100 / size);
                    }
                    progress = 100;
                } catch (Exception e) {
                    progress = -1;
                }
            }
        }.start();
    }

    public static int GetProgress() {
        return progress;
    }

    public static void Destroy() {
    }
}
