/*
 * Maps IKtvFloatingWindowService to KtvFloatingWindowServiceImpl for lookup through the axis
 * binder.
 */
package tv.lorvenor.basesdk.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.basesdk.serviceimpl.KtvFloatingWindowServiceImpl

class `IKtvFloatingWindowService$$AxisBinder`: AxisBinder<IKtvFloatingWindowService> {

    /**
     * Each call returns a new instance, and the clazz argument is not read.
     */
    override fun buildAxisPoint(clazz: Class<IKtvFloatingWindowService>): IKtvFloatingWindowService {
        return KtvFloatingWindowServiceImpl()
    }
}
