/*
 * Bundles a reverb choice with equalizer, extended-reverb and compressor settings; each gain array
 * is nullable beside its enable flag.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

@Keep
data class KtvAudioEffect(
    //reverb
    val mReverbId: Int,
    val mReverbName: String,
    // EQ
    val mEnableEqualizer: Boolean,
    val mEqGains: IntArray?,
    // ReverbEx
    val mEnableReverbEx: Boolean,
    val mReverbExGains: FloatArray?,
    //压缩
    val mEnableCompressor: Boolean,
    val mCompressorGains: IntArray?
)
