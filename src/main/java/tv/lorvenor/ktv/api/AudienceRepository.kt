package tv.lorvenor.ktv.api

import io.reactivex.Observable
import tv.athena.auth.api.AuthManager
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.ktv.data.AudienceList

/**
 * Single shared repository for AudienceApi. It uses the same ServerUrls hosts as the other
 * repositories.
 */
object AudienceRepository : BaseDataRepository<AudienceApi>() {

    /**
     * Production and test hosts both come from ServerUrls.
     */
    override val envHost: EnvHost get() = object : EnvHost {
        override fun productHost(): String = ServerUrls.getProdBaseUrl()
        override fun developerHost(): String = ServerUrls.getTestBaseUrl()
    }

    override val apiClass: Class<AudienceApi> get() = AudienceApi::class.java

    fun getAudiences(rid: Long): Observable<AudienceList> {
        // The token is fetched on every call.
        return api.listAudiencesAndMicReq(AuthManager.getAppToken(""), rid)
    }
}
