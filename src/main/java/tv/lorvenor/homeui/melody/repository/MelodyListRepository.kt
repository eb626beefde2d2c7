/*
 * Fetches the song type configuration over HTTP from a base URL picked by the environment setting.
 * Construction registers the repository with EnvChangeDispatcher and computes the first baseUrl.
 * After that, changeEnvHost overwrites it, and each loadMrSongTypes call builds its URL from
 * whatever baseUrl holds at that moment.
 */
package tv.lorvenor.homeui.melody.repository

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import tv.athena.auth.api.AuthManager
import tv.athena.http.api.IRequest
import tv.athena.httpadapter.request
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeDispatcher
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeListener
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.homeui.melody.bean.MelodyListResult

/**
 * Loads the MR song type configuration; the base url follows the environment setting.
 */
class MelodyListRepository : EnvChangeListener {

    init {
        EnvChangeDispatcher.addListener(this)
    }

    private var baseUrl: String

    init {
        val basicConfig = BasicConfig.getInstance()
        // Only debuggable builds honour the Developer environment; a release build always starts
        // on the production URL.
        baseUrl = if (basicConfig.isDebuggable) {
            if (EnvSetting.getCurrentEnv() == EnvSetting.Developer) {
                ServerUrls.getTestBaseUrl()
            } else {
                ServerUrls.getProdBaseUrl()
            }
        } else {
            ServerUrls.getProdBaseUrl()
        }
    }

    override fun changeEnvHost(env: EnvSetting) {
        // Used as an expression without `else`, so this `when` must cover every EnvSetting value
        // to compile.
        baseUrl = when (env) {
            EnvSetting.Product -> {
                ServerUrls.getProdBaseUrl()
            }
            EnvSetting.Developer -> {
                ServerUrls.getTestBaseUrl()
            }
        }
    }

    fun loadMrSongTypes(success: (MelodyListResult) -> Unit, onError: (req: IRequest<MelodyListResult>, error: Throwable) -> Unit) {
        request(MelodyListResult::class.java) {
            // The sign token is fetched anew for every request and appended unencoded.
            this.url = "$baseUrl/lorvenor-singing/melody-race/getMrSongTypesConfig?sign=" + AuthManager.getAppToken("")
            this.method = "GET"
            // Both callbacks are relaunched on the UI dispatcher, so callers can touch views
            // directly in them.
            this.onSuccess = {
                launch(UI) { success(it) }
            }
            this.onError = { req, ex -> launch(UI) { onError(req, ex) } }
        }
    }
}
