/*
 * Supplies IAppflyerEventReporter through the Axis binder, building a new AppsFlyerEventReporter
 * on each call and ignoring the class argument.
 */
package tv.lorvenor.main.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.impl.AppsFlyerEventReporter

class `IAppflyerEventReporter$$AxisBinder` : AxisBinder<IAppflyerEventReporter> {
    override fun buildAxisPoint(c: Class<IAppflyerEventReporter>): IAppflyerEventReporter? {
        return AppsFlyerEventReporter()
    }

}
