/*
 * Builds the ILorvenorHomService axis point as a new HomeServiceImpl on every buildAxisPoint call.
 */
package tv.lorvenor.homeui.api

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.homeui.service.HomeServiceImpl

class `ILorvenorHomService$$AxisBinder` : AxisBinder<ILorvenorHomService> {
    override fun buildAxisPoint(clazz: Class<ILorvenorHomService>): ILorvenorHomService {
        return HomeServiceImpl()
    }
}
