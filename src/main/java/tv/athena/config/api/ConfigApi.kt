/*
 * Declares the two HTTP calls on the same config path: a POST that sends a raw body with an
 * explicit Content-Type header, and a GET that sends a query map. Both return a ConfigResponse
 * request whose host is taken from AppConfig_EnvHost_Key.
 */
package tv.athena.config.api

import tv.athena.config.manager.data.ConfigResponse
import tv.athena.http.api.IRequest
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParamMap
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.Post

interface ConfigApi {
    @Post(name = "/configs/mob", value = "AppConfig_EnvHost_Key")
    fun postConfig(@Header("Content-Type") contentType: String, @Body post: String): IRequest<ConfigResponse>

    @Get(name = "/configs/mob", value = "AppConfig_EnvHost_Key")
    fun getConfig(@GetParamMap getMap: Map<String, String>): IRequest<ConfigResponse>
}
