package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 *
 * @Description: 结束演唱服务器返回的Body
 */
@Keep
data class EndSingRespData(
        /**
         * 请求申请
         */
        val requestedSong: RequestedSong,

        /**
         * 演唱本歌曲的时间
         */
        val duration: Long,
        /**
         * 观众给出的鲜花数
         */
        val receiveCount: Long,
        /**
         * 演唱者信息
         */
        val userInfo: UserInfo
) : ILorvenorServiceRespData
