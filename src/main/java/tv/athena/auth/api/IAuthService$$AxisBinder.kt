/*
 * ServiceLocator loads this class by name to create IAuthService, always as a new AuthServiceImpl.
 */
package tv.athena.auth.api

import tv.athena.auth.impl.AuthServiceImpl
import tv.athena.core.axis.AxisBinder

class `IAuthService$$AxisBinder` : AxisBinder<IAuthService> {
    override fun buildAxisPoint(c: Class<IAuthService>): IAuthService {
        return AuthServiceImpl()
    }
}
