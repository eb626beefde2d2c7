package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

/**
 * avatarUrl and yob are the only nullable fields, so callers must null-check just these.
 */
@Keep
data class Singer(
    val singerId: Long, // 歌手id
    val name: String, // 名字
    val avatarUrl: String?, // 头像地址
    val type: Int, // 歌手类型
    val area: Int, // 地域
    val language: Int, // 歌的语言类型
    val yob: String?, // 出生年代
    val origin: Int, // 内容来源
    val award: Int, // 获奖数量
    val letterOfFirstChar: String = "" // 首字母归类
)
