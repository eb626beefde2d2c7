/*
 * Forwards each endpoint result to KLog under the tag Service, logging null as empty.
 */
package tv.athena.service.impl.log

import com.yy.platform.baseservice.env.Endpoint

import tv.athena.klog.api.KLog

class BaseServiceLogger : Endpoint.Listener {

    override fun onResult(msg: String?) {
        KLog.info("Service", msg ?: "")
    }
}
