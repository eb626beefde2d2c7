/*
 * Fetches daily or weekly melody-race ranking pages by HTTP GET from a base URL that follows the
 * environment setting. Each instance registers itself with EnvChangeDispatcher, so later
 * environment switches change the URL of subsequent requests. Both public loaders pass only a
 * different rank key to requestRanking, which builds the query and hands the callbacks to the
 * request builder.
 */
package tv.lorvenor.melody.ranking.repository

import tv.athena.auth.api.AccountManager
import tv.athena.http.api.IRequest
import tv.athena.httpadapter.request
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeDispatcher
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeListener
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.melody.ranking.bean.MelodyRankingResult

class MelodyRankingRepository : EnvChangeListener {

    init {
        // Kotlin runs initializers in declaration order, so this registration happens before
        // baseUrl is set.
        EnvChangeDispatcher.addListener(this)
    }

    // baseurl
    private var baseUrl =
            if (BasicConfig.getInstance().isDebuggable && EnvSetting.getCurrentEnv() == EnvSetting.Developer) {
                // The test URL is chosen only when the build is debuggable and Developer is
                // selected; otherwise production is used.
                ServerUrls.getTestBaseUrl()
            } else ServerUrls.getProdBaseUrl()

    override fun changeEnvHost(env: EnvSetting) {
        // Unlike the initial choice, this does not check debuggability: Developer always maps to
        // the test URL.
        baseUrl = when (env) {
            EnvSetting.Product -> ServerUrls.getProdBaseUrl()
            EnvSetting.Developer -> ServerUrls.getTestBaseUrl()
        }
    }


    /**
     *  加载日排行榜列表
     */
    fun loadDailyRanking(offset: Int, limit: Int,
                         success: (MelodyRankingResult) -> Unit,
                         onError: (IRequest<MelodyRankingResult>, Throwable) -> Unit) {
        requestRanking("melodyRace_singSuccess_user_day", offset, limit, success, onError)
    }

    /**
     * 加载周排行榜列表
     */
    fun loadWeeklyRanking(offset: Int, limit: Int,
                          success: (MelodyRankingResult) -> Unit,
                          onError: (IRequest<MelodyRankingResult>, Throwable) -> Unit) {
        requestRanking("melodyRace_singSuccess_user_week", offset, limit, success, onError)
    }


    private fun requestRanking(key: String, offset: Int, limit: Int,
                               success: (MelodyRankingResult) -> Unit,
                               onError: (IRequest<MelodyRankingResult>, Throwable) -> Unit) {
        request(MelodyRankingResult::class.java) {
            // Reads baseUrl when the request is built. For example, offset 20 and limit 10 give
            // ...getRankingList?rankKey=<key>&offset=20&limit=10.
            val sb = StringBuilder("$baseUrl/lorvenor-rank/getRankingList?rankKey=$key&offset=$offset&limit=$limit")
            // loginUid is appended only for a logged-in account; anonymous requests omit it.
            if (AccountManager.isLoggedIn()) {
                sb.append("&loginUid=${AccountManager.getUserId()}")
            }
            url = sb.toString()
            method = "GET"
            onSuccess = success
            // "this." is needed because the parameter onError shadows the builder property.
            this.onError = onError
        }

    }

    companion object
}
