/*
 * Turns each KtvRoomService call into a one-line method on a singleton. Most methods first fetch
 * an app token from AuthManager and pass it as the sign parameter. exposureRooms is the only one
 * sent without a token. The base class picks the host from getEnvHost, builds the API from
 * getApiClass and exposes it as api.
 */
package tv.lorvenor.homeui.ktvlist.data

import io.reactivex.Observable
import tv.athena.auth.api.AuthManager
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls

/**
 * Des: ktv room repository
 */
object KtvRoomRepository : BaseDataRepository<KtvRoomService>() {

    /**
     * The production and test base URLs both come from ServerUrls, so switching environments needs
     * no change here.
     */
    override fun getEnvHost(): EnvHost = object : EnvHost {
        override fun productHost(): String = ServerUrls.getProdBaseUrl()

        override fun developerHost(): String = ServerUrls.getTestBaseUrl()
    }

    override fun getApiClass(): Class<KtvRoomService> = KtvRoomService::class.java

    fun createRoom(name: String, type: String): Observable<CreateRoomResult> {
        return api.createRoom(AuthManager.getAppToken(""), name, type)
    }

    fun queryAccess(): Observable<CreateLimit> {
        return api.queryAccess(AuthManager.getAppToken(""))
    }

    /**
     * from defaults to 0, so callers that omit it still send from=0.
     */
    fun listRooms(offset: Int, limit: Int, from: Int = 0): Observable<KtvListResult> {
        return api.listRooms(AuthManager.getAppToken(""), offset, limit, from)
    }

    /**
     * Sends only the room ids string, with no sign. Its body is left untyped as Any.
     */
    fun exposureRooms(rids: String): Observable<Any> {
        return api.exposureRooms(rids)
    }

    fun clearSeconds(): Observable<ApiResponse<Any>> {
        return api.clearSeconds(AuthManager.getAppToken(""))
    }

    fun listFollowRooms(offset: Int, limit: Int):Observable<KtvFolloeResult> {
        return api.listFollowRooms(AuthManager.getAppToken(""), offset, limit)
    }
}
