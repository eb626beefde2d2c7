package tv.lorvenor.basesdk.kpi.config

import android.support.annotation.Keep

/**
 * 默认返回的拓展信息
 */
@Keep
data class ConfigExtendInfo(val language:String)
