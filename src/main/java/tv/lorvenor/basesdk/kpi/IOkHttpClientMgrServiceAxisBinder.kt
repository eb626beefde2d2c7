/*
 * Maps IOkHttpClientMgrService to OkHttpClientMgrServiceImpl for lookup through the axis binder.
 */
package tv.lorvenor.basesdk.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.basesdk.serviceimpl.OkHttpClientMgrServiceImpl

class `IOkHttpClientMgrService$$AxisBinder`: AxisBinder<IOkHttpClientMgrService> {
    /**
     * Each call constructs a new instance and does not read clazz.
     */
    override fun buildAxisPoint(clazz: Class<IOkHttpClientMgrService>): IOkHttpClientMgrService {
        return OkHttpClientMgrServiceImpl()
    }
}
