/* Stand-in for the YY audio engine (com.yy.audioengine): one scored note (MIDI value and times in ms). */
package com.yy.audioengine;

public class TimeRange {
    public float beginTime;
    public float endTime;
    public int midiValue;
}
