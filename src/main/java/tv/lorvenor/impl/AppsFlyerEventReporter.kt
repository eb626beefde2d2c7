/*
 * Forwards an analytics event name and its optional string extras to the AppsFlyer SDK singleton,
 * using the application object held by BasicConfig.
 */
package tv.lorvenor.impl

import com.appsflyer.AppsFlyerLib
import tv.athena.annotations.TypeMarker
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.kpi.IAppflyerEventReporter

@TypeMarker
class AppsFlyerEventReporter : IAppflyerEventReporter {

    override fun reportEvent(event: String, extras: Map<String, String>?) {
        val mAppsFlyerInstance = AppsFlyerLib.getInstance()
        mAppsFlyerInstance.trackEvent(BasicConfig.getInstance().application, event, extras)
    }
}
