/*
 * Plays one music source at a time through an Android MediaPlayer. It is driven by a single
 * PlayerThread that init() must start before play, pause, setVolume or releasePlayer are called,
 * because those calls use it with !!. Public calls post their work to that thread. There,
 * resetPlayer, doPlayMusic and the MediaPlayer callbacks change playState, through applyPlayState
 * except for initial assignment. Each real change is passed on to an EventBus SourceState event, a
 * bound notification service and a ProgressTimer that pushes PlayProgress to registered listeners
 * once per second. The current track is always read from sourceFetcher, and audio focus is
 * requested when playback starts and abandoned on pause or stop.
 */
package tv.lorvenor.homeui.musicplayer

import android.annotation.TargetApi
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.IBinder
import android.support.annotation.RequiresApi
import android.support.v4.media.AudioAttributesCompat
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.annotations.TypeMarker
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.IService
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.homeui.IMusicNotification
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.DataSource
import tv.lorvenor.homeui.api.EmptySource
import tv.lorvenor.homeui.api.EmptySourceFetcher
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.ISourceFetcher
import tv.lorvenor.homeui.api.OnProgressListener
import tv.lorvenor.homeui.api.PlayProgress
import tv.lorvenor.homeui.api.SingleCycleFetcher
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig.Companion.TAG
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig.PlayerState
import tv.lorvenor.homeui.musicplayer.event.SourceState

@TypeMarker
class MusicPlayer : MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, IService, IMusicPlayerService {

    private var playerThread: PlayerThread? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Holds one of the PlayerState codes. It starts as IDLE and goes back to IDLE only through
     * stopAndRelease.
     */
    override var playState = PlayerState.IDLE
    /**
     * Set only by onPrepared for the current track and cleared by resetPlayer; until then, the
     * flag that progress reports stays false.
     */
    private var prepared = false

    /**
     * Last buffering percentage, 0..100. doPlayMusic seeds it with 100 for local files and with 0
     * for remote ones, and onBufferingUpdate then raises it.
     */
    private var bufferPercent = 0

    override fun setIsClosedBar(isClosedBar: Boolean) {
        KLog.debug(TAG, "setIsClosedBar")
        closedBar = isClosedBar
    }

    /**
     * 为UI同步数据
     */
    override fun sendMessageForSync() {
        // 同步通知音乐播放状态
        EventBus.post(SourceState(playState, dataSource))
    }

    override fun init() {
        playerThread = PlayerThread("MusicPlayer")
        playerThread!!.start()
    }

    override fun releasePlayer() {
        playerThread!!.post { stopAndRelease() }
    }

    /**
     * Releases the MediaPlayer and sets the field to null, so the next doPlayMusic builds a new
     * one with all four listeners attached again. The state ends as IDLE.
     */
    private fun stopAndRelease() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        applyPlayState(PlayerState.IDLE)
    }

    /**
     * Starts empty, so until the first play dataSource is whatever this empty fetcher returns;
     * doPlayMusic replaces it.
     */
    private var sourceFetcher: ISourceFetcher =
            EmptySourceFetcher()

    private fun isCurrentSource(source: DataSource): Boolean {
        return source.isSame(dataSource)
    }

    /**
     * For the same source, PLAYING pauses and returns without requesting focus, PAUSED resumes
     * through recoveryPlay, and any other state replays from a fresh fetcher. A remote source with
     * no network is refused with a toast. In the same-source case the current playback is stopped
     * first, while a different source leaves the current track playing.
     */
    override fun toggleMusic(source: DataSource) {
        if (isCurrentSource(source)) {
            when (playState) {
                PlayerState.PLAYING -> {
                    pause()
                    return
                }
                PlayerState.PAUSED -> recoveryPlay()
                else -> {
                    if (!source.isLocal() && !NetworkUtil.instance.isNetworkAvailable(AppContext.getContext())) {
                        stop()
                        ToastUtils.show(R.string.songs_preview_error)
                        return
                    } else {
                        play(source)
                    }
                }
            }
        } else {
            if (!source.isLocal() && !NetworkUtil.instance.isNetworkAvailable(AppContext.getContext())) {
                ToastUtils.show(R.string.songs_preview_error)
                return
            }
            play(source)
        }
        // Reached on every path that plays or resumes. The recoveryPlay path has already requested
        // focus once.
        requestAudioFocus()
    }

    /**
     * Defaults to true, and stop() sets it back to true; only setIsClosedBar can clear it.
     */
    private var closedBar = true

    override fun getIsClosedBar(): Boolean {
        KLog.debug(TAG, "getIsClosedBar")
        return closedBar
    }

    private fun createFetcher(source: DataSource): ISourceFetcher {
        return SingleCycleFetcher(source)
    }


    /**
     * Runs on the player thread right after resetPlayer. An invalid source is logged and dropped,
     * which leaves the previous fetcher and state in place.
     */
    private fun doPlayMusic(fetcher: ISourceFetcher) {
        val source = fetcher.getCurrent()
        if (!source.isValid()) {
            KLog.error(TAG, "source ${source.getSourcePath()} is not valid")
            return
        }
        KLog.info(TAG, "doPlayMusic source=%s", fetcher.getCurrent().getSourcePath())
        if (sourceFetcher !== fetcher) {
            sourceFetcher = fetcher
        }
        try {
            // Created lazily and reused across tracks; reset() returns it to the idle state so
            // setDataSource can be called again.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                mediaPlayer!!.setOnPreparedListener(this)
                mediaPlayer!!.setOnCompletionListener(this)
                mediaPlayer!!.setOnErrorListener(this)
                mediaPlayer!!.setOnBufferingUpdateListener(this)
            }
            mediaPlayer!!.reset()
            // dataSource reads sourceFetcher.getCurrent(), so the fetcher must be swapped in above
            // before this line. Otherwise the player would load the previous track.
            mediaPlayer!!.setDataSource(dataSource.getSourcePath())
            // prepare() blocks the player thread for local files, while prepareAsync() returns at
            // once and playback begins in onPrepared.
            if (source.isLocal()) {
                bufferPercent = 100
                mediaPlayer!!.prepare()
            } else {
                bufferPercent = 0
                mediaPlayer!!.prepareAsync()
            }
            // The state becomes PLAYING before preparation finishes. A pause or stop queued in the
            // meantime turns it into PAUSED or STOPPED, and onPrepared then follows that state.
            applyPlayState(PlayerState.PLAYING)
            source.setStartPlayTime(System.currentTimeMillis())
            reportPlayStats(source)
        } catch (e: Throwable) {
            KLog.error(TAG, "playMusic MediaPlayer exception =", e)
        }
    }

    override fun setVolume(left: Float, right: Float) {
        playerThread!!.post {
            if (mediaPlayer != null) mediaPlayer!!.setVolume(left, right)
        }
    }

    private fun resetPlayer() {
        // Acts only when the state is PLAYING or PAUSED, so after the first stop() further stop()
        // calls do nothing here.
        if (playState == PlayerState.PLAYING || playState == PlayerState.PAUSED) {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
            }
            // A paused track already reported its stats in pauseMedia, so only a stop from PLAYING
            // reports here.
            val relay = playState == PlayerState.PAUSED
            applyPlayState(PlayerState.STOPPED)
            if (!relay) {
                reportPlayStats(dataSource)
            }
            prepared = false
        }
    }

    /**
     * Starts playback, then pauses or stops it again if the state changed while preparing. Setting
     * prepared and posting one notify gives listeners an immediate progress update.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        if (mediaPlayer != null) {
            KLog.info(TAG, "onPrepared : " + playState + ", pauseMusic : ")
            mediaPlayer!!.start()
            if (playState == PlayerState.PAUSED) {
                KLog.warn(TAG, "playState == PAUSED pause music.")
                mediaPlayer!!.pause()
                applyPlayState(PlayerState.PAUSED)
            } else if (playState == PlayerState.STOPPED) {
                KLog.warn(TAG, "playState == STOPPED stop music.")
                mediaPlayer!!.stop()
                applyPlayState(PlayerState.STOPPED)
            }
            prepared = true
            progressTimer.postNotify()
        }
    }

    /**
     * Asks the fetcher for the next source. The empty source ends playback as STOPPED. The same
     * source is replayed with start(), which begins a completed MediaPlayer from the start again.
     * Any other source goes through play().
     */
    override fun onCompletion(mp: MediaPlayer?) {
        val source = sourceFetcher.onGetNext()
        if (source != EmptySource.instance) {
            if (source == dataSource) {
                resumeMedia()
                KLog.info(TAG, "restart same song onCompletion")
            } else {
                play(source)
                KLog.info(TAG, "play next onCompletion")
            }
        } else {
            applyPlayState(PlayerState.STOPPED)
        }
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        KLog.error(
                TAG,
                "play music path: " + dataSource.getSourcePath() + ", error what: " + what + ", extra : " + extra
        )
        // Only these two codes stop playback. A toast is shown only for remote sources, and which
        // toast depends on whether the network is up; other codes are only logged.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 100) {
            if (!dataSource.isLocal()) {
                if (NetworkUtil.instance.isNetworkAvailable(AppContext.getContext())) {
                    ToastUtils.show(R.string.songs_preview_player_error)
                } else {
                    ToastUtils.showFor(R.string.songs_preview_error, 0)
                }
            }
            stop()
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        bufferPercent = percent
        KLog.debug(TAG, "mBufferPercent : %d", bufferPercent)
    }

    /**
     * @return 进度(0-1.0f),-1为播放器未初始化或时长未知
     */
    private fun getPlaybackProgress(): Float {
        // The duration is not positive while no duration is known, and then the result is -1. For
        // example, position 30000 ms of 120000 ms gives 0.25.
        if (mediaPlayer != null) {
            var totalDuration = mediaPlayer!!.duration
            if (totalDuration > 0) {
                return mediaPlayer!!.currentPosition.toFloat() / totalDuration
            }
        }
        return -1F
    }


    /**
     * The percentage is clamped at 0, so -1 becomes 0 and 0.25 becomes 25. The last flag needs
     * prepared, a known duration and the buffer covering the position: at 25% it is true with
     * bufferPercent 40, false with 20, and always true at 100.
     */
    override val progress: PlayProgress get() {
        val playbackProgress = getPlaybackProgress()
        return PlayProgress(dataSource.getUniqueId(), playState,
                Math.max(0, (100 * playbackProgress).toInt()),
                prepared && playbackProgress >= 0 && (bufferPercent >= 100 * playbackProgress || bufferPercent == 100)
        )
    }

    /**
     * Builds a fresh fetcher on the calling thread. On the player thread, resetPlayer and
     * doPlayMusic then run back to back, so the old track is stopped and reported before the new
     * one loads.
     */
    override fun play(source: DataSource) {
        val fetcher =
                createFetcher(source)
        playerThread!!.post {
            resetPlayer()
            doPlayMusic(fetcher)
        }
    }

    override fun pause() {
        // Only the pause itself is queued; audio focus is abandoned at once on the calling thread.
        playerThread!!.post { pauseMedia() }
        abandonAudioFocus()
    }

    private fun pauseMedia() {
        // Does nothing unless the state is PLAYING, so pausing twice reports stats only once.
        if (playState == PlayerState.PLAYING) {
            if (mediaPlayer != null) {
                mediaPlayer!!.pause()
            }
            applyPlayState(PlayerState.PAUSED)
            reportPlayStats(dataSource)
        }
    }

    override fun pause(source: DataSource) {
        if (source.isSame(dataSource)) {
            pause()
        }
    }

    override fun togglePlay() {
        // STOPPED replays the fetcher's current source through toggleMusic, which also checks the
        // network; IDLE does nothing.
        if (playState == PlayerState.PLAYING) {
            pause()
        } else if (playState == PlayerState.PAUSED) {
            resumeMedia()
            requestAudioFocus()
        } else if (playState == PlayerState.STOPPED) {
            toggleMusic(sourceFetcher.getCurrent())
        }
    }

    /**
     * Resets the start timestamp, so the played-time stats for this stretch of playback count from
     * now.
     */
    private fun resumeMedia() {
        playerThread!!.post {
            if (mediaPlayer != null) mediaPlayer!!.start()
            applyPlayState(PlayerState.PLAYING)
            val source = dataSource
            if (source != null) {
                source.setStartPlayTime(System.currentTimeMillis())
                reportPlayStats(source)
            }
        }
    }

    /**
     * Seeks back to 0 and replays the current track. recoveryPlay uses this for any state other
     * than PAUSED.
     */
    private fun restartMedia() {
        playerThread!!.post {
            if (mediaPlayer != null) {
                mediaPlayer!!.seekTo(0)
                mediaPlayer!!.start()
            }
            applyPlayState(PlayerState.PLAYING)
            dataSource.setStartPlayTime(System.currentTimeMillis())
            reportPlayStats(dataSource)
        }
    }

    override fun restartPlay() {
        restartMedia()
    }

    override fun recoveryPlay() {
        // Refuses remote sources while offline. Otherwise a paused track continues from its
        // position and any other state starts again from the beginning.
        if (!dataSource.isLocal() && !NetworkUtil.instance.isNetworkAvailable(AppContext.getContext())) {
            ToastUtils.show(R.string.songs_preview_error)
            return
        }
        if (playState == PlayerState.PAUSED) {
            resumeMedia()
        } else {
            restartMedia()
        }
        requestAudioFocus()
    }

    override fun stop() {
        // The reset is queued on the player thread, where it acts only when something is playing
        // or paused. The bar flag and audio focus are updated in every case.
        playerThread?.post { resetPlayer() }
        closedBar = true
        abandonAudioFocus()
    }

    override fun stop(source: DataSource) {
        if (isCurrentSource(source)) {
            stop()
        }
    }

    /**
     * Set when the bind connects and cleared on disconnect. notificationBound stops further bind
     * attempts while a bind is pending or active.
     */
    private var notification: IMusicNotification? = null
    private var notificationBound = false
    private val notificationConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            notification = IMusicNotification.Stub.asInterface(binder)
            // Pushes the current state on connect, because changes made before the connection
            // could not reach the service.
            notification?.updateNotificationWithCover(playState, dataSource.getMySongName(), dataSource.getMySinger(), null)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            notification = null
            notificationBound = false
        }
    }

    /**
     * Only a real change posts the event and updates the notification; the first change made with
     * no service bound calls bindService. The timer start or stop runs on every call, so applying
     * PLAYING again also posts another tick.
     */
    private fun applyPlayState(state: Int) {
        if (playState == state) {
            KLog.info(TAG, "play state not change as:%d", state)
        } else {
            playState = state
            KLog.info(TAG, "post:%d, id:%s", playState, dataSource.getUniqueId())
            EventBus.post(SourceState(playState, dataSource))
            val service = notification
            if (service != null) {
                service.updateNotificationWithCover(playState, dataSource.getMySongName(), dataSource.getMySinger(), null)
            } else if (!notificationBound) {
                val context = AppContext.getContext()
                notificationBound = context.bindService(Intent(context, MusicNotificationService::class.java), notificationConnection, Context.BIND_AUTO_CREATE)
            }
        }
        if (state == PlayerState.PLAYING) {
            startProgressTimer()
        } else {
            stopProgressTimer()
        }
    }

    /**
     * Derived on every read and never stored, so it always follows whatever fetcher doPlayMusic
     * last installed.
     */
    override val dataSource: DataSource get() = sourceFetcher.getCurrent()

    /**
     * Copy-on-write, so notifyListeners can iterate on the player thread while other threads
     * register or unregister.
     */
    private val progressListeners =
            CopyOnWriteArrayList<OnProgressListener>()

    /**
     * A new listener gets the current progress at once on the calling thread, unless the player is
     * IDLE.
     */
    override fun registerProgress(listener: OnProgressListener) {
        progressListeners.add(listener)
        if (playState != PlayerState.IDLE) {
            listener.onProgress(progress)
        }
    }

    override fun unregisterProgress(listener: OnProgressListener) {
        progressListeners.remove(listener)
    }

    /**
     * Runs on the player thread. tickRunnable notifies and re-posts itself every 1000 ms until
     * stopTimer removes the pending tick; notifyRunnable sends a single update.
     */
    inner class ProgressTimer {

        private var lastProgress: PlayProgress? = null

        private val tickRunnable: Runnable = Runnable {
            scheduleTick()
        }

        fun postNotify() {
            if (playerThread != null) {
                playerThread!!.post(notifyRunnable)
            } else {
                KLog.error(TAG, "invoke mPlayerThread null")
            }
        }

        fun startTimer() {
            if (playerThread != null) {
                playerThread!!.post(tickRunnable)
            } else {
                KLog.error(TAG, "startRegister mPlayerThread null")
            }
        }

        fun stopTimer() {
            if (playerThread != null) {
                playerThread!!.remove(tickRunnable)
            } else {
                KLog.error(TAG, "stopRegister mPlayerThread null")
            }
        }

        private fun scheduleTick() {
            notifyListeners()
            if (playerThread != null) {
                playerThread!!.postDelayed(tickRunnable, 1000)
            } else {
                KLog.error(TAG, "doTimerTask mPlayerThread null")
            }
        }

        private val notifyRunnable: Runnable = Runnable {
            notifyListeners()
        }

        /**
         * Skips sending when nobody listens or when progress equals the last value sent, so a
         * paused track produces no repeated updates.
         */
        private fun notifyListeners() {
            if (progressListeners.isEmpty()) {
                return
            }
            val progress = this@MusicPlayer.progress
            if (progress == lastProgress) {
                return
            }
            lastProgress = progress
            for (listener in progressListeners) {
                listener.onProgress(progress)
            }
        }
    }

    private val progressTimer = ProgressTimer()

    private fun startProgressTimer() {
        progressTimer.startTimer()
    }

    private fun stopProgressTimer() {
        progressTimer.stopTimer()
    }

    /**
     * Parameter values are read from playState at the time of the call, which is why callers
     * change state first. key3 and key6 are "0" and "1" while PLAYING, and the played time and "2"
     * otherwise. Without an extras map the extra fields default to "0" and "1".
     */
    private fun reportPlayStats(source: DataSource?) {
        if (source == null) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        var extraMap = source.getExtra() as Map<String, Any>?
        val param = mapOf(
                "key1" to (if (extraMap != null) extraMap["EXTRA_FROM"].toString() else "0"),
                "key2" to source.getUniqueId(),
                "key3" to (if (playState == PlayerState.PLAYING) "0" else source.getPlayedTime().toString()),
                "key4" to source.getSongDuration().toString(),
                "key5" to if (extraMap != null) extraMap["EXTRA"].toString() else "1",
                "key6" to if (playState == PlayerState.PLAYING) "1" else "2"
        )
        HiidoReporter.reportEvent("7002", "0004", param)
    }

    private val audioManager =
            AppContext.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Shared by the legacy stream-type request below API 26 and by the AudioFocusRequest on API 26
     * and above.
     */
    private val audioAttributes = AudioAttributesCompat.Builder()
        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
        .build()

    private val audioFocusListener =
            object : AudioManager.OnAudioFocusChangeListener {
                override fun onAudioFocusChange(focusChange: Int) {
                    // Only a permanent loss pauses; gain and transient loss leave playback
                    // unchanged.
                    when (focusChange) {
                        AudioManager.AUDIOFOCUS_GAIN -> {
                            // no action on focus gain
                        }
                        AudioManager.AUDIOFOCUS_LOSS -> {
                            // Lost focus for an unbounded amount of time: pause playback
                            pause()
                        }
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                            // no action on transient focus loss
                        }
                    }
                }
            }

    /**
     * Built lazily, so the AudioFocusRequest is created only on API 26+ paths.
     */
    private val audioFocusRequestLazy: Lazy<AudioFocusRequest> = lazy { createAudioFocusRequest() }

    private fun requestAudioFocus() {
        // Request audio focus for playback
        val result = if (SDK_INT >= Build.VERSION_CODES.O) {
            requestAudioFocusApi26()
        } else {
            audioManager.requestAudioFocus(audioFocusListener, audioAttributes.legacyStreamType, AudioManager.AUDIOFOCUS_GAIN)
        }
        // On a grant the listener gets GAIN, which it ignores; a denial is only logged and
        // playback goes on.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Notify the listener that focus was gained
            audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        } else {
            // Failed to gain audio focus
            Log.i(TAG, "Playback not started: Audio focus request denied")
        }
    }

    private fun abandonAudioFocus() {
        // Uses the same API split as requestAudioFocus; on API 26+ the same lazily built request
        // object is passed to abandon.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            abandonAudioFocusApi26()
        } else {
            audioManager.abandonAudioFocus(audioFocusListener)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun requestAudioFocusApi26() = audioManager.requestAudioFocus(audioFocusRequest)

    @RequiresApi(Build.VERSION_CODES.O)
    private fun abandonAudioFocusApi26() = audioManager.abandonAudioFocusRequest(audioFocusRequest)


    @TargetApi(Build.VERSION_CODES.O)
    private fun createAudioFocusRequest(): AudioFocusRequest {
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes.unwrap() as AudioAttributes)
            .setOnAudioFocusChangeListener(audioFocusListener)
            .build()
    }

    /**
     * Restricted to API 26+ callers, matching requestAudioFocusApi26 and abandonAudioFocusApi26.
     */
    @get:RequiresApi(Build.VERSION_CODES.O)
    private val audioFocusRequest: AudioFocusRequest
        get() = audioFocusRequestLazy.value
}
