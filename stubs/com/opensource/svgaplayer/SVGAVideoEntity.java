// Stand-in for the SVGA player (com.opensource.svgaplayer, JitPack only, no Maven registry serves it):
// a parsed animation; here the bytes of the .svga file and its frame count and rate.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    public final byte[] data;
    public final int frames;
    public final int fps;

    public SVGAVideoEntity(byte[] data, int frames, int fps) {
        this.data = data;
        this.frames = frames;
        this.fps = fps;
    }
}
