package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience

// 首位点歌: 没有X准备好X表态播放
@Keep
data class NotReadyToSingRespData(
    val requestedSong: RequestedSong,
    val audience: Audience
) : ILorvenorServiceRespData
