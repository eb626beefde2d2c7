package tv.athena.service.impl.log

import tv.athena.klog.api.KLog

class BaseServiceLogger : com.yy.platform.baseservice.b.b.a {

    override fun a(msg: String?) {
        // A null message is logged as an empty string under the "Service" tag.
        KLog.info("Service", msg ?: "")
    }
}
