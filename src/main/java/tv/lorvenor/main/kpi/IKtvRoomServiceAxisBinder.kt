/*
 * Binds IKtvRoomService through Axis by returning a new KtvRoomServiceImpl for every
 * buildAxisPoint call; the class argument goes unused.
 */
package tv.lorvenor.main.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.impl.KtvRoomServiceImpl

class `IKtvRoomService$$AxisBinder` : AxisBinder<tv.lorvenor.main.kpi.IKtvRoomService> {
    override fun buildAxisPoint(clazz: Class<tv.lorvenor.main.kpi.IKtvRoomService>): tv.lorvenor.main.kpi.IKtvRoomService? {
        return KtvRoomServiceImpl()
    }
}
