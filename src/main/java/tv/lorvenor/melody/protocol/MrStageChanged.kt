package tv.lorvenor.melody.protocol

import android.support.annotation.Keep

import tv.lorvenor.homeui.bean.melody.Stage
import tv.lorvenor.main.service.ILorvenorServiceRespData

/**
 *@Description: 舞台变更信息
 */
@Keep
data class MrStageChanged(val stage: Stage) : ILorvenorServiceRespData
