/*
 * Supplies a new HagoAdServiceImp each time the axis asks for IHagoAdService.
 */
package com.tv.lorvenor.hago.api

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.hago.HagoAdServiceImp

class `IHagoAdService$$AxisBinder` : AxisBinder<IHagoAdService> {
    override fun buildAxisPoint(axis: Class<IHagoAdService>): IHagoAdService {
        return HagoAdServiceImp()
    }
}
