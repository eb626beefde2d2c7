package tv.lorvenor.melody.protocol

import tv.lorvenor.main.service.KrEventName
import tv.lorvenor.main.service.LorvenorServiceRespEvent

/**
 *@Description: 舞台变更信息
 */

@KrEventName("mrStageChanged")
class StageChangedEvent : LorvenorServiceRespEvent<MrStageChanged>()
