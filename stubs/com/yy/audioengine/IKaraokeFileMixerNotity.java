/* Stand-in for the YY audio engine (com.yy.audioengine): the file mixer's listener. */
package com.yy.audioengine;

public interface IKaraokeFileMixerNotity {
    void OnFileMixerState(long time, long durationTime);

    void OnFinishMixer();
}
