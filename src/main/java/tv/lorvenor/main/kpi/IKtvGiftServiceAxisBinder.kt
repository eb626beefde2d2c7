/*
 * Binds IKtvGiftService through Axis, returning a new KtvFreeGiftService on each buildAxisPoint
 * call regardless of the class passed.
 */
package tv.lorvenor.main.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.ktv.service.KtvFreeGiftService

class `IKtvGiftService$$AxisBinder` : AxisBinder<tv.lorvenor.main.kpi.IKtvGiftService> {
    override fun buildAxisPoint(clazz: Class<tv.lorvenor.main.kpi.IKtvGiftService>): tv.lorvenor.main.kpi.IKtvGiftService? {
        return KtvFreeGiftService()
    }
}
