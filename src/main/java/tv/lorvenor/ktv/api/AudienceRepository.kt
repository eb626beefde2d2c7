/*
 * Singleton repository that hands BaseDataRepository the ServerUrls production and test hosts and
 * the AudienceApi class, and exposes getAudiences so callers pass only the room id.
 */
package tv.lorvenor.ktv.api

import io.reactivex.Observable
import tv.athena.auth.api.AuthManager
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.ktv.data.AudienceList

object AudienceRepository : BaseDataRepository<AudienceApi>() {

    override fun getEnvHost(): EnvHost = object : EnvHost {
        override fun productHost(): String = ServerUrls.getProdBaseUrl()
        override fun developerHost(): String = ServerUrls.getTestBaseUrl()
    }

    override fun getApiClass(): Class<AudienceApi> = AudienceApi::class.java

    fun getAudiences(rid: Long): Observable<AudienceList> {
        // The token is read from AuthManager when getAudiences is called, not when the returned
        // Observable is subscribed.
        return getApi().listAudiencesAndMicReq(AuthManager.getAppToken(""), rid)
    }
}
