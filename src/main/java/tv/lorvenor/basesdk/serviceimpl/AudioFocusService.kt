/*
 * Requests and releases media audio focus for a listener the caller supplies. On Android O and
 * later it uses AudioFocusRequest, and below that it uses the stream-type API. On O and later,
 * each built request is stored in a synchronized map keyed by listener, so abandonAudioFocus must
 * receive the same listener instance that requested focus. A granted request immediately notifies
 * the listener with AUDIOFOCUS_GAIN.
 */
package tv.lorvenor.basesdk.serviceimpl

import android.annotation.TargetApi
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.media.AudioAttributesCompat
import android.support.v4.util.ArrayMap
import android.util.Log
import java.util.Collections
import tv.athena.annotations.TypeMarker
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.IAudioFocusService

@TypeMarker
class AudioFocusService : IAudioFocusService {

    private val audioManager: AudioManager =
            AppContext.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Filled only on Android O and later; the pre-O abandon path goes through the legacy call and
     * never touches it. Requesting twice with one listener replaces the earlier stored request.
     */
    private val listenerRequests: MutableMap<AudioManager.OnAudioFocusChangeListener, AudioFocusRequest>

    /**
     * Music content with media usage; the pre-O path uses only its legacy stream type, while the
     * O+ path unwraps the full platform attributes.
     */
    private val audioAttributes: AudioAttributesCompat = AudioAttributesCompat.Builder()
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .build()

    init {
        // synchronizedMap serializes each put and remove on the underlying ArrayMap.
        listenerRequests = Collections.synchronizedMap(ArrayMap())
    }

    override fun requestAudioFocus(audioFocusListener: AudioManager.OnAudioFocusChangeListener) {
        val requestResult: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestFocusRequest(audioFocusListener)
        } else {
            audioManager.requestAudioFocus(
                    audioFocusListener,
                    audioAttributes.legacyStreamType,
                    AudioManager.AUDIOFOCUS_GAIN)
        }
        // Because delayed gain is accepted, O+ can also return AUDIOFOCUS_REQUEST_DELAYED, which
        // takes the log branch; the system calls the listener itself once focus arrives.
        if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // The listener runs synchronously on the calling thread, so whatever it starts happens
            // before this method returns.
            audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        } else {
            Log.i(TAG, "Playback not started: Audio focus request denied")
        }
    }

    override fun abandonAudioFocus(audioFocusListener: AudioManager.OnAudioFocusChangeListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            abandonFocusRequest(audioFocusListener)
        } else {
            audioManager.abandonAudioFocus(audioFocusListener)
        }
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private fun requestFocusRequest(listener: AudioManager.OnAudioFocusChangeListener): Int {
        return audioManager.requestAudioFocus(buildFocusRequest(listener))
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun abandonFocusRequest(listener: AudioManager.OnAudioFocusChangeListener): Int {
        // A listener that never requested focus here, or was already abandoned, yields
        // AUDIOFOCUS_REQUEST_FAILED without calling the AudioManager.
        val request = listenerRequests.remove(listener) ?: return AudioManager.AUDIOFOCUS_REQUEST_FAILED
        return audioManager.abandonAudioFocusRequest(request)
    }

    @TargetApi(26)
    private fun buildFocusRequest(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusRequest {
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes.unwrap() as AudioAttributes)
                .setOnAudioFocusChangeListener(listener)
                .setAcceptsDelayedFocusGain(true)
                .build()
        // Remembered so the same request can be abandoned later
        listenerRequests[listener] = request
        return request
    }

    companion object {
        private const val TAG = "AudioFocusService"
    }
}
