/*
 * Builds the crash service for the axis lookup: each buildAxisPoint call creates a new
 * CrashServiceImpl.
 */
package tv.athena.crash.api

import tv.athena.core.axis.AxisBinder
import tv.athena.crash.internal.CrashServiceImpl

class `ICrashService$$AxisBinder` : AxisBinder<ICrashService> {
    override fun buildAxisPoint(c: Class<ICrashService>): ICrashService? {
        return CrashServiceImpl()
    }
}
