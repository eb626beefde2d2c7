/*
 * Playback contract resolved through Axis. Callers hand in a DataSource to play, pause, stop or
 * toggle, and read back the current source, progress and state. Progress also arrives through
 * listeners, which callers must unregister themselves.
 */
package tv.lorvenor.homeui.api

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.homeui.musicplayer.MusicPlayer

/**
 * 音频播放, IAxis写法
 */
interface IMusicPlayerService {
    /**
     * 播放
     */
    fun play(dataSource: DataSource)

    /**
     * 暂停播放
     */
    fun stop()

    fun stop(dataSource: DataSource)

    /**
     * 切换播放状态（播放和暂停）
     */
    fun togglePlay()

    /**
     * 切换播放状态（播放和暂停）
     */
    fun toggleMusic(dataSource: DataSource)

    /**
     * 注册播放进度监听器
     */
    fun registerProgress(l: OnProgressListener)

    /**
     * 销毁播放器
     */
    fun releasePlayer()

    /**
     * 移除播放进度监听器
     */
    fun unregisterProgress(l: OnProgressListener)

    fun getIsClosedBar(): Boolean

    fun setIsClosedBar(isClosedBar: Boolean)

    val dataSource: DataSource

    val progress: PlayProgress

    /**
     * PlayState has source retention, so nothing checks this value at runtime.
     */
    @Player.Companion.PlayState
    val playState: Int

    /**
     * 恢复播放,播放到上次暂停的进度
     */
    fun recoveryPlay()

    /**
     * 重新开始播放,播放到进度0
     */
    fun restartPlay()

    /**
     * 暂停播放
     */
    fun pause()

    fun pause(dataSource: DataSource)

    /**
     * 设置音量
     */
    fun setVolume(left: Float, right: Float)

    fun sendMessageForSync()
}

/**
 * Axis binder that creates a new MusicPlayer each time buildAxisPoint is called.
 */
class `IMusicPlayerService$$AxisBinder` : AxisBinder<IMusicPlayerService> {
    override fun buildAxisPoint(clazz: Class<IMusicPlayerService>): IMusicPlayerService {
        return MusicPlayer()
    }
}
