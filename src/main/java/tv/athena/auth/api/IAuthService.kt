/*
 * Service contract that exposes the authentication configuration through getConfig.
 */
package tv.athena.auth.api

interface IAuthService {
   fun getConfig(): IAuthConfig
}
