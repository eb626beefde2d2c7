/*
 * On application create, logs the event and looks up the IHagoAdService from ServiceLocator; the
 * result is discarded, so the call matters only for resolving the service early.
 */
package tv.lorvenor.hago

import com.tv.lorvenor.hago.api.IHagoAdService

import tv.athena.core.app.IApplicationLifecycle
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog

/**
 * @Description: 广告应用初始化类
 */
class HagoAdAppInitializer : IApplicationLifecycle {

    /**
     * 初始化任务
     */
    override fun onCreate() {
        KLog.info("HagoAdApplication", "onCreate")
        ServiceLocator.getService(IHagoAdService::class.java)
    }
}
