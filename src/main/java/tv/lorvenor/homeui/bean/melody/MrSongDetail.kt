package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep
import tv.lorvenor.main.service.UserInfo

/**
 *@Description mr详情
 */
@Keep
data class MrSongDetail(
    val mrsId: Long,
    //歌曲名
    val prettySongName: String,
    //演唱者
    val singers: MutableList<Singer>,

    val leadUserInfo:  UserInfo,
    //原唱歌词
    val leadLyrics: String,
    //原唱url
    val leadSongUrl: String,
    //伴唱歌词
    val singLyrics: String
)
