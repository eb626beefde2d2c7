/*
 * Adapts the HTTP client helpers to the service interface. Initialization goes to HttpClientSetup,
 * and clients come from the HttpClientManager singleton by integer type. release holds nothing and
 * does nothing.
 */
package tv.lorvenor.basesdk.serviceimpl

import android.content.Context
import okhttp3.OkHttpClient
import tv.athena.annotations.TypeMarker
import tv.athena.core.service.ServiceLifecycle
import tv.lorvenor.basesdk.http.HttpClientManager
import tv.lorvenor.basesdk.http.HttpClientSetup
import tv.lorvenor.basesdk.kpi.IOkHttpClientMgrService

/**
 * HttpClient相关类，导出到各模块使用
 */
@TypeMarker
internal class OkHttpClientMgrServiceImpl : ServiceLifecycle, IOkHttpClientMgrService {
    override fun okHttpClientMgrInit(context: Context) {
        HttpClientSetup.setUp(context)
    }

    override fun getOkHttpClient(type: Int): OkHttpClient {
        return HttpClientManager.getInstance().getClient(type)
    }

    override fun release() {}
}
