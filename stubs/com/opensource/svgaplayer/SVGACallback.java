// Stand-in for the SVGA player (com.opensource.svgaplayer, JitPack only, no Maven registry serves it):
// SVGACallback, with the members the app overrides.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onFinished();

    void onStep(int frame, double percentage);

    void onRepeat();
}
