package tv.lorvenor.melody.protocol

import tv.lorvenor.main.service.KrEventName
import tv.lorvenor.main.service.LorvenorServiceRespEvent

/**
 *@Description: 唱歌匹配结果
 */

@KrEventName("commMatchResult")
class MatchResultEvent : LorvenorServiceRespEvent<MrMatchResult>()
