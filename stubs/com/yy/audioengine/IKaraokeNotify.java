/* Stand-in for the YY audio engine (com.yy.audioengine): the karaoke engine's listener. */
package com.yy.audioengine;

public interface IKaraokeNotify {
    void OnKaraokeFirstPlayData();

    void OnKaraokeInitError();

    void OnKaraokePlayEnd();

    void OnKaraokeCurrentPlayVolume(long curPlayBackTime, long curPlayBackPos, long soundWaveVolume);

    void OnKaraokeCurrentRecordVolume(long recordSoundWaveVolume, long recordDelayTime);

    void OnKaraokeScore(byte score, long lyricIdx);

    void OnKaraokePitch(byte currentPitch, long pitchMIDI, long pitchX, long lyricIdx);
}
