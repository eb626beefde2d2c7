/*
 * Event carrying a player state code and its data source; isPlaying is true only when that code
 * equals MusicPlayerConfig.PlayerState.PLAYING.
 */
package tv.lorvenor.homeui.musicplayer.event

import tv.athena.core.event.Event
import tv.lorvenor.homeui.api.DataSource
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig

/**
 * <p> 携带播放状态与数据源的事件
 */
class SourceState(val playState: Int, private val dataSource: DataSource) : Event {
    fun getDataSource(): DataSource {
        return dataSource
    }

    fun isPlaying(): Boolean {
        return playState == MusicPlayerConfig.PlayerState.PLAYING
    }
}
