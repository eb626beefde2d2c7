/*
 * Stand-in for the maker's breath and noise removal library (com.yy.audiodebreath, native code
 * that can't be had here). It removes nothing: deBreathProcess copies the recording to the output
 * file and reports full progress.
 */
package com.yy.audiodebreath;

import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioDebreathNoiseWrap {
    public interface OnDeBreathProgressListener {
        void onProgressChange(float progress);
    }

    private static OnDeBreathProgressListener listener;

    public static int deBreathInit(AssetManager assets, String modelPath) {
        return 0;
    }

    public static void registerDeBreathCallback(OnDeBreathProgressListener l) {
        listener = l;
    }

    public static int deBreathProcess(String input, String output) {
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (Exception e) {
            return -1;
        }
        OnDeBreathProgressListener l = listener;
        if (l != null) l.onProgressChange(1f);
        return 0;
    }

    public static void deBreathUninit() {
        listener = null;
    }
}
