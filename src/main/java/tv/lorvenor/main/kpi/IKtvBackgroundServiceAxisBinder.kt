/*
 * Binds IKtvBackgroundService through Axis by constructing a fresh KtvBackgroundService each time
 * buildAxisPoint runs; the requested class is not consulted.
 */
package tv.lorvenor.main.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.ktv.service.KtvBackgroundService

class `IKtvBackgroundService$$AxisBinder` : AxisBinder<tv.lorvenor.main.kpi.IKtvBackgroundService> {
    override fun buildAxisPoint(clazz: Class<tv.lorvenor.main.kpi.IKtvBackgroundService>): tv.lorvenor.main.kpi.IKtvBackgroundService? {
        return KtvBackgroundService()
    }
}
