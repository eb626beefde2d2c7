/*
 * Wraps one ExoPlayer instance that preloads and plays music, streaming through a cache shared by
 * every instance in the process. Construction creates the shared caching data source factory if it
 * does not exist yet, attaches listeners and sets music audio attributes, and leaves the player
 * paused. Callers prepare a URL with preloadMusic and then call play. stop halts playback and
 * leaves the player reusable, while release frees it. The listener callbacks only write logs,
 * apart from tracking the last playback state for the transition log.
 */
package tv.lorvenor.utils

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.IOkHttpClientMgrService

class MusicPlayerWrapper(private val context: Context) : AnalyticsListener, Player.EventListener {

    /**
     * The player is built from the application context held by BasicConfig.
     */
    private val player: SimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
        BasicConfig.getInstance().appContext
    )
    /**
     * Set by release. stop checks it so that it does not call into a freed player.
     */
    private var released = false
    /**
     * The value -1 matches no Player state, so the first transition logs "NULL?" as the previous
     * state.
     */
    private var playerState = -1

    init {
        // The getter is read only for its side effect: it creates the shared cache factory before
        // the first preload.
        defaultCacheFactory

        player.addAnalyticsListener(this)
        player.addListener(this)
        // The player stays paused after prepare until play sets this to true.
        player.playWhenReady = false
        player.addAnalyticsListener(object : EventLogger(null) {
            override fun logd(msg: String) {
                KLog.debug(TAG, msg.toString())
            }

            override fun loge(msg: String) {
                KLog.error(TAG, "Msg: $msg")
            }

        })
        // The false argument means the player does not manage audio focus itself.
        player.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(Util.getAudioUsageForStreamType(AudioManager.STREAM_MUSIC))
            .setContentType(Util.getAudioContentTypeForStreamType(AudioManager.STREAM_MUSIC))
            .build(), false)

        KLog.debug(TAG, "Init VideoPlayer  " + player.hashCode())
    }

    fun preloadMusic(musicUrl: String) {
        KLog.debug(TAG, "preloadMusic: ${musicUrl}")

        val mediaSrc = ProgressiveMediaSource.Factory(defaultCacheFactory).createMediaSource(Uri.parse(musicUrl))
        // Passing true to reset both position and state discards whatever was loaded before, so
        // each preload starts fresh.
        player.prepare(mediaSrc, true, true)
        player.seekTo(0L)
    }

    fun play() {
        KLog.debug(TAG, "play")
        // play may be called before the media is ready, and playback then begins once enough is
        // buffered.
        player.playWhenReady = true
    }

    fun stop() {
        KLog.debug(TAG, "stop")
        if (!released) {
            player.playWhenReady = false
            // stop keeps the player instance, so another preloadMusic can follow it.
            player.stop()
        }
    }

    fun release() {
        // After release, stop becomes a no-op because of the released flag.
        player.release()
        released = true
        KLog.debug(TAG, "release VideoPlayer " + player.hashCode())
    }

    override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long
    ) {
        // Bytes per millisecond divided by 1.024 gives KiB per second. For example, 2048 bytes in
        // 2 ms gives 2048 / 1.024 / 2 = 1000. A load time of 0 yields Infinity or NaN rather than
        // an exception.
        KLog.debug(
            TAG,
            """onBandwidthEstimate! Bitrate: $bitrateEstimate Speed: ${totalBytesLoaded.toDouble() / 1.024 / totalLoadTimeMs.toDouble()}"""
        )
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        // The error is only logged. Playback is not retried and no state here changes.
        KLog.error(TAG, "onPlayerError: ${error?.type} -> ${error?.cause} ${error?.rendererIndex}", error?.cause)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        KLog.debug(TAG, "onLoadingChanged $isLoading ${player.bufferedPosition} / ${player.duration}")
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        KLog.debug(
            TAG,
            "onPlayerStateChanged $playWhenReady ${stateName(playerState)} -> ${stateName(playbackState)}"
        )
        // The state is recorded after logging, so the message shows the old state followed by the
        // new one.
        playerState = playbackState
    }

    private fun stateName(state: Int): String {
        // Any value outside the four Player states, including the initial -1, maps to "NULL?".
        return when (state) {
            Player.STATE_READY -> "Ready"
            Player.STATE_BUFFERING -> "Buffering"
            Player.STATE_ENDED -> "Ended"
            Player.STATE_IDLE -> "Idle"
            else -> "NULL?"
        }
    }

    companion object {

        private const val TAG = "MelodyMusicPlayerWrapper"

        /**
         * Public and settable. A factory assigned here before first use is returned in place of
         * the default one, and every instance reuses whatever is stored.
         */
        var cacheFactory: DataSource.Factory? = null

        // Creates the shared cached data source factory on first use
        private val defaultCacheFactory: DataSource.Factory
            get() {
                if (cacheFactory == null) {
                    val context = BasicConfig.getInstance().appContext
                    val cacheDirectory =
                        BasicConfig.getInstance().getCacheFile(context, "exo_melody_cache/")
                    // NoOpCacheEvictor never evicts entries, so cached music stays in this
                    // directory.
                    val cache = SimpleCache(cacheDirectory, NoOpCacheEvictor())

                    // The !! throws NullPointerException if no IOkHttpClientMgrService is
                    // registered with ServiceLocator.
                    val okhttpDataSourceFactory = OkHttpDataSourceFactory(
                        ServiceLocator.get(IOkHttpClientMgrService::class.java)!!.getOkHttpClient(
                            6
                        ) as okhttp3.Call.Factory, Util.getUserAgent(context, "LorvenorVideoPlayer")
                    )

                    // Network URIs go through the OkHttp factory, and DefaultDataSourceFactory
                    // also handles local schemes such as files and assets.
                    val upstreamDataSourceFactory = DefaultDataSourceFactory(context, okhttpDataSourceFactory)

                    // Cache hits are read as files through FileDataSourceFactory. Misses are
                    // fetched upstream and written into the same cache through the sink.
                    cacheFactory =
                        CacheDataSourceFactory(
                            cache, upstreamDataSourceFactory, FileDataSourceFactory(),
                            CacheDataSinkFactory(cache, CacheDataSink.DEFAULT_FRAGMENT_SIZE), 2, null
                        )
                }
                return cacheFactory!!
            }

    }

}
