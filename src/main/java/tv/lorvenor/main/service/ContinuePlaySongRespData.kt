package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 *
 * @Description: 获取服务器继续播放歌曲接口返回的Body数据
 */
@Keep
data class ContinuePlaySongRespData(
        val requestedSong: RequestedSong
) : ILorvenorServiceRespData
