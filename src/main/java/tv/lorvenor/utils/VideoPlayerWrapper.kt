/*
 * A single SimpleExoPlayer is built lazily by load and reused until release. Its listener feeds
 * buffering start and end to VideoAutoSelector and triggers quality drops. prepare or preloadMedia
 * loads without playing, and play or startPlayback then sets playWhenReady. attachView and
 * detachView only bind a PlayerView to whatever player exists.
 */
package tv.lorvenor.utils

import android.content.Context
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import tv.athena.klog.api.KLog
import tv.lorvenor.main.bean.Marker
import tv.lorvenor.main.bean.MvInfo

/**
 * Plays the MV of the KTV stage: a local file (VideoInfo with its path) or an online MvInfo, whose
 * quality VideoAutoSelector picks. Stalls and errors drop to a lower quality at the same position;
 * when no lower quality is left the callback hears it.
 */
class VideoPlayerWrapper(private val context: Context) {

    interface PlayerCallback {
        fun onLowerQualityUnavailable()
        fun onRetry()
    }

    interface PreloadCallback {
        fun onPreloadCompleted()
    }

    private var player: SimpleExoPlayer? = null
    private var playerView: PlayerView? = null
    private var callback: PlayerCallback? = null
    private var preloadCallback: PreloadCallback? = null
    private var source: Marker? = null
    private var quality: MvInfo.VideoInfo? = null

    val currentPosition: Long
        get() = player?.currentPosition ?: 0L

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_BUFFERING -> VideoAutoSelector.onBufferingStart()
                Player.STATE_READY -> {
                    VideoAutoSelector.onBufferingEnd()
                    // One-shot: the preload callback is cleared before it runs, so it fires only
                    // on the first READY after prepare.
                    preloadCallback?.let {
                        preloadCallback = null
                        it.onPreloadCompleted()
                    }
                }
            }
            // Quality drops on buffering only for an MvInfo source and only when
            // VideoAutoSelector.isCaton() holds; a local VideoInfo never drops.
            if (state == Player.STATE_BUFFERING && source is MvInfo && VideoAutoSelector.isCaton()) {
                lowerQuality()
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            KLog.error(TAG, "play error type = ${error.type}", error)
            // Errors on a source that is not MvInfo go straight to onLowerQualityUnavailable.
            if (source is MvInfo) lowerQuality() else callback?.onLowerQualityUnavailable()
        }
    }

    fun setCallback(callback: PlayerCallback?) {
        this.callback = callback
    }

    fun prepare(video: Marker, preloadCallback: PreloadCallback) {
        this.preloadCallback = preloadCallback
        preloadMedia(video)
    }

    /** Loads the source without starting playback. */
    fun preloadMedia(video: Marker) {
        source = video
        // Any other Marker type leaves quality null, so an empty URL is loaded.
        quality = when (video) {
            is MvInfo -> VideoAutoSelector.selectStartQuality(video)
            is MvInfo.VideoInfo -> video
            else -> null
        }
        load(quality?.url ?: "", 0L, false)
    }

    fun play(video: Marker) {
        preloadMedia(video)
        startPlayback()
    }

    private fun load(url: String, position: Long, playWhenReady: Boolean) {
        KLog.info(TAG, "load url = $url, position = $position")
        // The first load builds the player, adds the listener and binds any view attached earlier.
        val exoPlayer = player ?: SimpleExoPlayer.Builder(context).build().also {
            it.addListener(listener)
            player = it
            playerView?.player = it
        }
        exoPlayer.setMediaItem(MediaItem.fromUri(url), position)
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.prepare()
        // Caton records are reset on every load, so those of the previous source or quality do not
        // carry over.
        VideoAutoSelector.resetCatonRecords()
    }

    private fun lowerQuality() {
        val current = quality
        val lower = VideoAutoSelector.selectLowerQuality()
        // Gives up unless a strictly lower bitrate exists: with current 800, an offered 800
        // reports unavailable, while an offered 500 switches.
        if (lower == null || current == null || lower.bitrate >= current.bitrate) {
            callback?.onLowerQualityUnavailable()
            return
        }
        quality = lower
        callback?.onRetry()
        // currentPosition is read before the reload, so playback resumes at the same point and
        // keeps its play or pause state.
        load(lower.url, currentPosition, player?.playWhenReady ?: false)
    }

    fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    fun attachView(view: PlayerView) {
        playerView = view
        view.player = player
    }

    fun detachView(view: PlayerView) {
        // Clears the stored view only if it is the attached one, but always unbinds the given
        // view.
        if (playerView == view) {
            playerView = null
        }
        view.player = null
    }

    fun startPlayback() {
        VideoAutoSelector.onStartPlay()
        player?.playWhenReady = true
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun stop() {
        player?.stop()
        VideoAutoSelector.finishPlayback()
    }

    fun release() {
        // stop also ends the selector's playback. The player is set to null so the next load
        // builds a new one.
        stop()
        player?.removeListener(listener)
        player?.release()
        player = null
        playerView?.player = null
        playerView = null
    }

    companion object {
        private const val TAG = "VideoPlayerWrapper"
    }
}
