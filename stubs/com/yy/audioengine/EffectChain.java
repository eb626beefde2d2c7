/*
 * Stand-in for the YY audio engine (com.yy.audioengine): the voice effect settings that the
 * karaoke, playback and mixer engines take. The stand-in keeps them; it applies no effect.
 */
package com.yy.audioengine;

public abstract class EffectChain {
    boolean reverbEnabled, compressorEnabled, equalizerEnabled, limiterEnabled;
    float[] reverbParam, eqGains, limiterParam;
    int[] compressorParam;
    int accompanyVolume = 100, voiceVolume = 100, tone;

    public void EnableReverbNew(boolean enable) {
        reverbEnabled = enable;
    }

    public void EnableCompressor(boolean enable) {
        compressorEnabled = enable;
    }

    public void EnableEqualizer(boolean enable) {
        equalizerEnabled = enable;
    }

    public void EnableLimiter(boolean enable) {
        limiterEnabled = enable;
    }

    public void SetReverbNewParam(float[] param) {
        reverbParam = param;
    }

    public void SetEqGains(float[] gains) {
        eqGains = gains;
    }

    public void SetCompressorParam(int[] param) {
        compressorParam = param;
    }

    public void SetLimiterParam(float[] param) {
        limiterParam = param;
    }

    public void SetAccompanyVolume(int volume) {
        accompanyVolume = volume;
    }

    public void SetVoiceVolume(int volume) {
        voiceVolume = volume;
    }

    public void SetTone(int tone) {
        this.tone = tone;
    }
}
