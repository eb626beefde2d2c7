/*
 * Exposes the melody race endpoints through a singleton repository that supplies the production
 * and test hosts and creates the service from MelodyRaceService. Eight methods fetch the app token
 * from AuthManager on every call and pass it as sign. addFreeGift, sendGift and reportUser instead
 * take the token from the caller. Each method returns the service's Single or Observable as it is,
 * so subscribing, threading and error handling are left to callers.
 */
package tv.lorvenor.melody.race

import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import tv.athena.auth.api.AuthManager
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls

object MelodyRaceRepository : BaseDataRepository<MelodyRaceService>() {

    private class HostConfig : EnvHost {
        override fun productHost() = ServerUrls.getProdBaseUrl()

        override fun developerHost() = ServerUrls.getTestBaseUrl()
    }

    override fun getEnvHost(): EnvHost = HostConfig()

    override fun getApiClass(): Class<MelodyRaceService> = MelodyRaceService::class.java

    fun queryMatch(mode: Int, type: Int) = api.match(AuthManager.getAppToken(""), mode, type)

    fun queryLastMatch() = api.queryLastMatch(AuthManager.getAppToken(""))

    fun heartbeat(rid: Long) = api.heartbeat(AuthManager.getAppToken(""), rid)

    fun enterRoom(rid: Long) = api.enterRoom(AuthManager.getAppToken(""), rid)

    fun getMyCurrentRoomInfo() = api.getMyCurrentRoomInfo(AuthManager.getAppToken(""))

    fun leaveRoom(rid: Long) = api.leaveRoom(AuthManager.getAppToken(""), rid)

    fun rob(rid: Long, round: Int, mrsId: Long) = api.rob(AuthManager.getAppToken(""), rid, round, mrsId)

    /**
     * A null bytes value still sends a request, with an empty body and no media type, because the
     * service's body parameter is non-null. Otherwise the raw bytes go out as
     * application/octet-stream.
     */
    fun recognize(rid: Long, round: Int, mrsId: Long, bytes: ByteArray?): Observable<ApiResponse<Any>> {
        val token = AuthManager.getAppToken("")
        val body = bytes?.let { RequestBody.create(MediaType.parse("application/octet-stream"), it) }
                ?: RequestBody.create(null, "")

        // The rid is passed twice, once for the rid header and once for the rid path segment.
        return api.recognize(rid, rid, round, mrsId, token, body)
    }

    fun addFreeGift(rid: Long, token: String) = api.addFreeGift(rid, token)
    fun sendGift(rid: Long, targetUid: Long, giftId: Int, giftAmount: Int, token: String) = api.sendGift(rid, targetUid, giftId, giftAmount, token)
    fun reportUser(target: Long, reason: String, type: Int, token: String) = api.reportUser(target, reason, type, token)

}
