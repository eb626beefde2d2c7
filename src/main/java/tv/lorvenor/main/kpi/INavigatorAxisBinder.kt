/*
 * Each buildAxisPoint call returns a new NavigatorImpl as the INavigator implementation.
 */
package tv.lorvenor.main.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.impl.NavigatorImpl

class `INavigator$$AxisBinder` : AxisBinder<INavigator> {
    override fun buildAxisPoint(clz: Class<INavigator>): INavigator {
        return NavigatorImpl()
    }
}
