/*
 * Event carrying a server-pushed body of type BODY; data is null until set.
 */
package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.athena.core.event.Event

/**
 *
 * @Description: 下行事件，data 为服务端下发的业务数据
 */
@Keep
open class LorvenorServiceRespEvent<BODY : ILorvenorServiceRespData> : Event {
    var data: BODY? = null
}
