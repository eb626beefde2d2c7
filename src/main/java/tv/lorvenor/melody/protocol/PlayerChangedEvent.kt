package tv.lorvenor.melody.protocol

import tv.lorvenor.main.service.KrEventName
import tv.lorvenor.main.service.LorvenorServiceRespEvent

/**
 *@Description: 唱歌选手发生了变更
 */

@KrEventName("mrPlayerChanged")
class PlayerChangedEvent : LorvenorServiceRespEvent<MrPlayerChanged>()
