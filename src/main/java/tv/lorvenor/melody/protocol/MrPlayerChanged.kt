package tv.lorvenor.melody.protocol

import android.support.annotation.Keep

import tv.lorvenor.homeui.bean.melody.RankPlayer
import tv.lorvenor.main.service.ILorvenorServiceRespData

/**
 *@Description: 唱歌选手发生了变更
 */
@Keep
data class MrPlayerChanged(val rankPlayers: List<RankPlayer>?) : ILorvenorServiceRespData
