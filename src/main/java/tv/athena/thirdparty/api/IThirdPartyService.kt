/*
 * Service contract that exposes the third-party IThirdPartyConfig through getConfig.
 */
package tv.athena.thirdparty.api

interface IThirdPartyService {
    fun getConfig(): IThirdPartyConfig
}
