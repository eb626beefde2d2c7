package tv.lorvenor.ktv.event

import android.support.annotation.Keep
import tv.athena.core.event.Event
import tv.lorvenor.main.bean.MvInfo

/**
 * 通知保存mv录音数据
 */
@Keep
data class SaveMvRecordEvent(val recordFilePath: String, val mvInfo: MvInfo, val recordDuring: Int) : Event
