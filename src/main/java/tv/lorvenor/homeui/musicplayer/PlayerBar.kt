/*
 * A bottom bar view that shows the current song as "name - singer", a play/pause icon, a close
 * button and a progress bar, all driven by IMusicPlayerService. Construction registers the view on
 * EventBus and inflates the layout. bindListeners then reads the service's play state, data
 * source, closed flag and progress to set the initial look, and registers a progress listener that
 * animates the bar through the shared valueAnimator. SourceState and ToggleState bus events later
 * update the text, icon and visibility. The closed flag is kept in the service, so a newly built
 * bar starts hidden if an earlier one was closed.
 */
package tv.lorvenor.homeui.musicplayer

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.OnProgressListener
import tv.lorvenor.homeui.api.PlayProgress
import tv.lorvenor.homeui.musicplayer.event.SourceState
import tv.lorvenor.homeui.musicplayer.event.ToggleState

/**
 * description: 播放条控件
 */
class PlayerBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0
                                          ) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * 播放状态图标
     */
    var play_status_f: ImageView? = null
    /**
     * 歌曲信息
     */
    var song_info_tv_f: TextView? = null
    /**
     * 播放关闭按钮
     */
    var play_close_f: ImageView? = null
    /**
     * 播放进度条
     */
    var play_music_pb_f: ProgressBar? = null

    /**
     * Looked up once at construction; bindListeners dereferences it with !!, so a bar can only be
     * built while the service is registered.
     */
    val playerService: IMusicPlayerService? = ServiceLocator.getService(IMusicPlayerService::class.java)

    /**
     * 滑入面板动画
     */
    private var slideInAnimation: TranslateAnimation? = null
    /**
     * 滑出面板动画
     */
    private var slideOutAnimation: TranslateAnimation? = null
    /**
     * 歌曲信息文本
     */
    private var songInfoText: String? = null
    /**
     * 播放进度监听
     */
    var progressListener: OnProgressListener? = null
    /**
     * 上一首播放歌曲ID
     */
    var lastSongId: String = ""

    /**
     * 平滑改变歌曲播放进度的动画器
     */
    val valueAnimator = ValueAnimator()

    /**
     * 监听是否已在脱离窗口时解除
     */
    private var listenersReleased = false

    /**
     * Registration happens before the views exist, and onAttachedToWindow skips re-registering on
     * the first attach because listenersReleased starts false.
     */
    init {
        EventBus.register(this)
        initViews()
        lastSongId = ""
    }

    fun initViews() {
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_player_bar, this)
        play_status_f = root.findViewById(R.id.play_status_f)
        song_info_tv_f = root.findViewById(R.id.song_info_tv_f)
        play_close_f = root.findViewById(R.id.play_close_f)
        play_music_pb_f = root.findViewById(R.id.play_music_pb_f)
        loadAnimations()
        bindListeners()
    }

    private fun bindListeners() {
        play_status_f!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The icon shows the state after the toggle: if playback is stopped or paused, the
                // pause icon is set because togglePlay is about to start it.
                if (playerService?.playState == MusicPlayerConfig.PlayerState.STOPPED || playerService?.playState == MusicPlayerConfig.PlayerState.PAUSED)
                    play_status_f!!.setImageResource(R.drawable.icon_song_pause_bar)
                else
                    play_status_f!!.setImageResource(R.drawable.icon_song_play_bar)
                playerService?.togglePlay()
            }
        })
        play_close_f!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Setting the closed flag on the service makes bars built later start hidden (see
                // the getIsClosedBar check below).
                visibility = View.GONE
                animation = slideOutAnimation
                //关闭播放
                playerService?.stop()
                playerService?.setIsClosedBar(true)
            }
        })
        if (songInfoText != null) {
            song_info_tv_f!!.text = songInfoText
        }
        if (playerService?.playState == MusicPlayerConfig.PlayerState.STOPPED || playerService?.playState == MusicPlayerConfig.PlayerState.PAUSED) {
            play_status_f!!.setImageResource(R.drawable.icon_song_play_bar)
        } else {
            play_status_f!!.setImageResource(R.drawable.icon_song_pause_bar)
        }
        val source = playerService!!.dataSource
        var songName = source.getMySongName()
        // An empty field becomes "unknown", so an empty name with singer "A" shows "unknown - A".
        if (songName == "")
            songName = "unknown"
        var singer = source.getMySinger()
        if (singer == "")
            singer = "unknown"
        songInfoText = songName + " - " + singer
        song_info_tv_f!!.text = songInfoText

        if (playerService!!.getIsClosedBar()) {
            visibility = View.GONE
            animation = slideOutAnimation
        } else {
            visibility = View.VISIBLE
            animation = slideInAnimation
        }
        // Percent values are scaled by 100, so a percent of 37 maps to 3700 of 10000, giving the
        // animation finer steps.
        play_music_pb_f!!.max = 10000
        val progressInfo = ServiceLocator.getService(IMusicPlayerService::class.java)?.progress!!
        // Captured by the listener closure and updated on every callback, so it always holds the
        // previous percent.
        var lastPercent = progressInfo.percent
        play_music_pb_f!!.progress = lastPercent * 100
        progressListener = object : OnProgressListener {
            override fun onProgress(progress: PlayProgress) {
                // post runs the update on the view's UI thread, where the animator and ProgressBar
                // must be touched.
                post { //新的任务播放前，进度会90%多，然后突变到0%
                    // A drop in percent means a new track, so the animation starts from 0 instead
                    // of running backwards; last 95 and new 2 animates 0 to 200.
                    if (lastPercent > progress.percent) {
                        lastPercent = 0
                    }
                    valueAnimator.setIntValues(lastPercent * 100, progress.percent * 100)
                    // After the reset above, this holds for any non-negative percent, so the
                    // animator is started on every callback.
                    if (progress.percent >= lastPercent)
                        valueAnimator.start()
                    lastPercent = progress.percent
                }
            }
        }
        // Adds the single update listener; releaseListeners removes all of them and reattaching
        // adds it again, so there is one listener per attach.
        setupValueAnimator()
        ServiceLocator.getService(IMusicPlayerService::class.java)?.registerProgress(progressListener!!)
    }

    /**
     * 设置值动画
     */
    private fun setupValueAnimator() {
        // Each progress step is spread linearly over 1200 ms.
        valueAnimator.duration = 1200
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {
                // The cast holds because the values are only ever set with setIntValues.
                val animatedValue = valueAnimator!!.animatedValue as Int
                play_music_pb_f!!.progress = animatedValue
            }
        })
    }

    /**
     * Called by PlayerBar$$SlyBinder when a SourceState message arrives.
     */
    @RuntimeMethodAnnotation
    fun onMusicPlayStateChange(playStateChangeEvent: SourceState) {
        val source = playStateChangeEvent.getDataSource()
        var songName = source.getMySongName()
        if (songName == "")
            songName = "unknown"
        var singer = source.getMySinger()
        if (singer == "")
            singer = "unknown"
        songInfoText = songName + " - " + singer
        song_info_tv_f!!.text = songInfoText
        // The pause icon is shown while playing and the play icon otherwise, matching the initial
        // setup in bindListeners.
        if (playStateChangeEvent.isPlaying()) {
            play_status_f!!.setImageResource(R.drawable.icon_song_pause_bar)
        } else {
            play_status_f!!.setImageResource(R.drawable.icon_song_play_bar)
        }
        // The reopen below needs the playing state and a set closed flag, and clears that flag. The clear
        // is posted to the main thread, so every bar gets this event while the flag is still set.
        lastSongId = source.getUniqueId()
        //重新显示已关闭的播放条
        if (playStateChangeEvent.isPlaying() && playerService != null && playerService!!.getIsClosedBar()) {
            visibility = View.VISIBLE
            animation = slideInAnimation
            Handler(Looper.getMainLooper()).post { playerService!!.setIsClosedBar(false) }
        }

    }

    /**
     * 处理PlayBar关闭和显示事件
     *
     * @param closeStateChangeEvent 关闭和显示的事件携带的布尔值
     */
    @RuntimeMethodAnnotation
    fun onClosingPlayBar(closeStateChangeEvent: ToggleState) {
        // isEnabled true means close the bar; false means show it. The flag is stored in the
        // service either way, so later bars follow it.
        if (closeStateChangeEvent.isEnabled) {
            visibility = View.GONE
            animation = slideOutAnimation
            //下次打开的时候同样隐藏，阻止打开
            ServiceLocator.getService(IMusicPlayerService::class.java)!!.setIsClosedBar(true)
        } else {
            visibility = View.VISIBLE
            animation = slideInAnimation
            //下次打开的时候默认显示
            ServiceLocator.getService(IMusicPlayerService::class.java)!!.setIsClosedBar(false)
        }
    }

    /**
     * 加载动画
     */
    private fun loadAnimations() {
        // The casts require both animation resources to be translate animations.
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom) as TranslateAnimation
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom) as TranslateAnimation
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseListeners()
        // The flag is set after the release, so only an attach that follows a real detach
        // re-registers.
        listenersReleased = true
    }

    /**
     * 重新附着窗口时恢复事件监听
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (listenersReleased) {
            listenersReleased = false
            EventBus.register(this)
            setupValueAnimator()
            // Reuses the same progressListener, so its captured lastPercent continues from before
            // the detach.
            ServiceLocator.getService(IMusicPlayerService::class.java)?.registerProgress(progressListener!!)
        }
    }

    /**
     * 解除事件监听
     */
    private fun releaseListeners() {
        ServiceLocator.getService(IMusicPlayerService::class.java)?.unregisterProgress(progressListener!!)
        valueAnimator.removeAllUpdateListeners()
        EventBus.unregister(this)
    }

}
