/*
 * Builds the IThirdPartyService implementation: each buildAxisPoint call creates a fresh
 * ThirdPartyService instance.
 */
package tv.athena.thirdparty.api

import tv.athena.core.axis.AxisBinder
import tv.athena.thirdparty.impl.ThirdPartyService

/**
 * <p> 第三方登录接口元绑定
 */
class `IThirdPartyService$$AxisBinder` : AxisBinder<IThirdPartyService> {
    override fun buildAxisPoint(clazz: Class<IThirdPartyService>): IThirdPartyService {
        return ThirdPartyService()
    }
}
