/*
 * Declares requesting and abandoning audio focus through an
 * AudioManager.OnAudioFocusChangeListener.
 */
package tv.lorvenor.basesdk.kpi

import android.media.AudioManager

/**
 * 音频焦点处理
 */
interface IAudioFocusService {
    fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener)

    fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener)
}
