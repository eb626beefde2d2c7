package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience

/**
 *
 * @Description: 请求切歌服务器返回Body
 */
@Keep
data class CutSongRespData(
        /**
         * 申请切歌观众信息
         */
        val audience: Audience,
        val requestedSong: RequestedSong
) : ILorvenorServiceRespData
