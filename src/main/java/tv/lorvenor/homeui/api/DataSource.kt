package tv.lorvenor.homeui.api

/**
 * One playable sound for the music player. isSame decides whether a new source repeats the
 * previous one.
 */
interface DataSource {

    /**
     * 声音唯一id 示例：
     * 登录用户为录音歌曲：$recordId, 非登录：$songId
     * 歌曲：$songId
     * eg：12412 // 登录登录用户为录音歌曲
     */
    fun getUniqueId(): String

    /**
     * 声音真实地址
     */
    fun getSourcePath(): String

    /**
     * 我唱的歌名
     * eg：我和我的祖国
     */
    fun getMySongName(): String

    /**
     * 歌手名
     */
    fun getMySinger(): String

    /**
     * 声音时长
     * eg：322
     */
    fun getSongDuration(): Int

    /**
     * 已经播放到的时间
     * eg:22
     */
    fun getPlayedTime(): Long

    /**
     * 扩展字段，目前用来存储额外信息
     */
    fun getExtra(): MutableMap<String, String>


    /**
     * 扩展字段的填充
     */
    fun fillExtra(pair: Pair<String, String>)

    /**
     * 开始播放的时间，时间戳
     */
    fun setStartPlayTime(startPlayTime: Long)


    /**
     * 信息是否有效
     */
    fun isValid(): Boolean

    /**
     * 是否为本地音频
     */
    fun isLocal(): Boolean

    /**
     * 本次资源是否和上次重复
     */
    fun isSame(other: DataSource): Boolean

    /**
     * Keys for the map from getExtra, filled through fillExtra. EXTRA_PLAY_TYPE stores under
     * "EXTRA", not under its own name as the others do.
     */
    companion object {
        /** 通用字段 */
        /**扩展字段：上一级的来源*/
        const val EXTRA_FROM = "EXTRA_FROM"

        /**扩展字段：封面图*/
        const val EXTRA_COVER_URL = "EXTRA_COVER_URL"

        /**扩展字段：歌名*/
        const val EXTRA_SONG_NAME = "EXTRA_SONG_NAME"

        /**扩展字段：歌手*/
        const val EXTRA_SINGER_NAME = "EXTRA_SINGER_NAME"

        /**记录播放类型*/
        const val EXTRA_PLAY_TYPE = "EXTRA"
    }
}
