/*
 * Holds login settings in one shared object and feeds them to the login core; the chained setters
 * must run before isLogEnabled, which reads appId, env, language and bizId.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.AuthCore
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.IAuthConfig
import tv.athena.auth.impl.log.LoginLiteLogger
import tv.athena.util.AppContext

object AuthConfigImpl : IAuthConfig {

    private var appId = ""

    private var env = ""

    private var language: String = "en-ww"
    private var bizId = 50132

    override fun setAppId(appId: String): IAuthConfig {
        this.appId = appId
        return this
    }

    override fun setServerUrl(length: String): IAuthConfig {
        env = length
        return this
    }

    override fun isLogEnabled(): Boolean {
        val core = AuthCore.init(
            AppContext.getContext(),
            appId,
            language,
            LoginLiteLogger()
        )
        // Login and model registration run even when AuthCore.init returned null; only the
        // returned value reflects that.
        AuthImpl.login(appId, core, env, bizId)
        AccountManager.setAuthModel(AuthModelImpl)
        return core != null
    }

}
