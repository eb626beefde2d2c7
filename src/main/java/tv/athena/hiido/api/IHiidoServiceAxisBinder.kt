/*
 * Binder that builds a new HiidoServiceImpl for each requested IHiidoService axis point.
 */
package tv.athena.hiido.api

import tv.athena.core.axis.AxisBinder
import tv.athena.hiido.impl.HiidoServiceImpl

class `IHiidoService$$AxisBinder` : AxisBinder<IHiidoService> {
    override fun buildAxisPoint(c: Class<IHiidoService>): IHiidoService? {
        return HiidoServiceImpl()
    }
}
