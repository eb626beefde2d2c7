/*
 * An endpoint with an empty id whose listener is a new BaseServiceLogger on each call.
 */
package tv.athena.service.impl.log

import com.yy.platform.baseservice.env.Endpoint

class BaseServiceConfig : Endpoint {

    override fun getId(): String {
        return ""
    }

    override fun getListener(): Endpoint.Listener {
        return BaseServiceLogger()
    }

}
