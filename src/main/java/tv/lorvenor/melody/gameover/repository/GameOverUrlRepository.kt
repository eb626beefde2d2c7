/*
 * Holds the server base URL that matches the app environment. It is set once at construction from
 * the debug flag and the current environment. The object then registers with the dispatcher, so
 * each later environment switch rewrites it. Callers read baseUrl when they build requests.
 */
package tv.lorvenor.melody.gameover.repository

import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeDispatcher
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeListener
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting

class GameOverUrlRepository : EnvChangeListener {

    internal var baseUrl: String
        private set

    init {
        EnvChangeDispatcher.addListener(this)
        // The test URL is used only when the build is debuggable and the environment is Developer.
        // Every other combination starts on production.
        baseUrl = if (BasicConfig.getInstance().isDebuggable && EnvSetting.getEnv() == EnvSetting.Developer) {
            ServerUrls.getTestBaseUrl()
        } else {
            ServerUrls.getProdBaseUrl()
        }
    }

    override fun changeEnvHost(env: EnvSetting) {
        baseUrl = when (env) {
            EnvSetting.Product -> {
                ServerUrls.getProdBaseUrl()
            }
            EnvSetting.Developer -> {
                ServerUrls.getTestBaseUrl()
            }
        }
    }

}
