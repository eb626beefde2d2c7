/*
 * Playlist cursor: a named source that returns the current, next or previous DataSource and can
 * jump to an index.
 */
package tv.lorvenor.homeui.api

interface ISourceFetcher {

    /**
     * 获取fetcher的名称
     */
    fun getName(): String

    /**
     * 获取当前播放资源
     */
    fun getCurrent(): DataSource

    /**
     * 获取下一个播放资源
     */
    fun onGetNext(): DataSource

    /**
     * 获取上一个播放资源
     */
    fun onGetPreview(): DataSource

    /**
     * 跳转到指定位置
     */
    fun jump2Index(index: Int)
}
