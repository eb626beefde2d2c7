package tv.lorvenor.homeui.musicplayer.event

import tv.athena.core.event.Event
import tv.lorvenor.homeui.api.DataSource

/**
 * <p> 携带模式与数据源的事件
 */
class SourceState(val mode: Int, private val dataSource: DataSource) : Event {
    /**
     * The data source stays private, so this getter is the only way to read it.
     */
    fun getDataSource(): DataSource {
        return dataSource
    }

    // 模式值 1 表示单一模式
    fun isSingleMode(): Boolean {
        return mode == 1
    }
}
