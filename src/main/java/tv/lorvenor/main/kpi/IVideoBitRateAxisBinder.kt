/*
 * Binds IVideoBitRate to VideoBitRateProvider, and each buildAxisPoint call builds a new provider.
 */
package tv.lorvenor.main.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.utils.VideoBitRateProvider

class `IVideoBitRate$$AxisBinder` : AxisBinder<IVideoBitRate> {

    override fun buildAxisPoint(clz: Class<IVideoBitRate>): IVideoBitRate {
        return VideoBitRateProvider()
    }

}
