// Stand-in for the SVGA player (com.opensource.svgaplayer, JitPack only, no Maven registry serves it):
// SVGACallback under its short name. a() = onFinished, a(frame, percentage) = onStep, b() = onRepeat.
package com.opensource.svgaplayer;

public interface c {
    void a();

    void a(int frame, double percentage);

    void b();
}
