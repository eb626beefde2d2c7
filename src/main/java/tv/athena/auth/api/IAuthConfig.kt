/*
 * Configuration contract whose setters return the config itself, so calls can be chained.
 */
package tv.athena.auth.api

interface IAuthConfig {

   fun setAppId(appId: String): IAuthConfig

   fun setServerUrl(serverUrl: String): IAuthConfig

   fun isLogEnabled(): Boolean


}
