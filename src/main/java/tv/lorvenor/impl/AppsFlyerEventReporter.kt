package tv.lorvenor.impl

import com.appsflyer.h
import tv.athena.annotations.TypeMarker
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.kpi.IAppflyerEventReporter

@TypeMarker
class AppsFlyerEventReporter : IAppflyerEventReporter {

    override fun reportEvent(event: String, extras: Map<String, String>?) {
        val mAppsFlyerInstance = h.c()
        mAppsFlyerInstance.a(BasicConfig.getInstance().application, event, extras)
    }
}
