/* Stand-in for the YY audio engine (com.yy.audioengine): one lyric line handed to the engine. */
package com.yy.audioengine;

public class LineInfo {
    public int lineIdx;
    public long lineStartTime;
    public long lineEndTime;
}
