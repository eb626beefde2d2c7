/*
 * Builds the IShareService implementation: each call to buildAxisPoint creates a new ShareService
 * instance.
 */
package tv.athena.share.api

import tv.athena.core.axis.AxisBinder
import tv.athena.share.impl.ShareService

/**
 * <p> 分享接口元绑定
 */
class `IShareService$$AxisBinder` : AxisBinder<IShareService> {
    override fun buildAxisPoint(clazz: Class<IShareService>): IShareService {
        return ShareService()
    }
}
