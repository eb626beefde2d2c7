// Stand-in for the SVGA player (com.opensource.svgaplayer, JitPack only, no Maven registry serves it):
// reads a .svga file from the app's assets and hands it on as an SVGAVideoEntity (no vector decoding).
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {
    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public void parse(String assetsName, ParseCompletion callback) {
        try (InputStream in = context.getAssets().open(assetsName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            callback.onComplete(new SVGAVideoEntity(out.toByteArray(), 20, 20));
        } catch (IOException e) {
            callback.onError();
        }
    }
}
