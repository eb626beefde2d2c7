/*
 * Axis binder for the log service: every buildAxisPoint call returns a new LogServiceImpl
 * instance.
 */
package tv.athena.klog.api

import tv.athena.core.axis.AxisBinder
import tv.athena.klog.hide.LogServiceImpl

class `ILogService$$AxisBinder` : AxisBinder<ILogService> {
    override fun buildAxisPoint(clazz: Class<ILogService>): ILogService? {
        return LogServiceImpl()
    }
}
