/*
 * Builds the IPushService axis point: each buildAxisPoint call returns a new PushServiceImpl.
 */
package tv.lorvenor.pushui.api

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.pushui.PushServiceImpl

class `IPushService$$AxisBinder` : AxisBinder<IPushService> {
    override fun buildAxisPoint(clazz: Class<IPushService>): IPushService {
        return PushServiceImpl()
    }

}
