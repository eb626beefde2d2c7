/* Stand-in for the YY audio engine (com.yy.audioengine): the playback engine's listener. */
package com.yy.audioengine;

public interface IKaraokePlaybackNotify {
    void OnKaraokePlayBackTimeInfo(long nCurrentTimeMs, long nTotalTimeMs);

    void OnKaraokePlayBackEnd();
}
