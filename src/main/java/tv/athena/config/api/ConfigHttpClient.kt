/*
 * Builds the config call from a ConfigRequest and hands it to the ConfigApi created by the located
 * HTTP service. It picks POST or GET depending on whether extend info is present.
 */
package tv.athena.config.api

import org.json.JSONObject
import tv.athena.config.manager.data.ConfigRequest
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.util.CollectionUtils

object ConfigHttpClient {
    // Posts the parameters as JSON when extend info is present, otherwise sends them as a GET query.
    fun fetchConfig(request: ConfigRequest): IRequest<ConfigResponse> {
        return if (!CollectionUtils.isEmpty(request.extendInfo())) {
            val jsonObject = JSONObject()
            for ((key, value) in request.params()) {
                jsonObject.put(key, value)
            }
            // Extend info is nested as one JSON object under extendInfo after the flat params are
            // written, so it overwrites any param that is also named extendInfo.
            jsonObject.put("extendInfo", JSONObject(request.extendInfo()))
            // Both branches throw if no IHttpService is registered.
            ServiceLocator.getService(IHttpService::class.java)!!.create<ConfigApi>(ConfigApi::class.java)
                .postConfig("application/json", jsonObject.toString())
        } else {
            ServiceLocator.getService(IHttpService::class.java)!!.create<ConfigApi>(ConfigApi::class.java)
                .getConfig(request.params())
        }
    }
}
