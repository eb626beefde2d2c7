/*
 * Exposes SongApi through BaseDataRepository, which creates the API from getApiClass and
 * getEnvHost. Each method reads the token and passes it first, followed by its own arguments in
 * their given order, to match the SongApi signatures. It returns the Observable as it is, with no
 * added threading or error handling.
 */
package tv.lorvenor.ktv.api

import io.reactivex.Observable
import tv.athena.auth.api.AuthManager
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.homeui.bean.SingModeRange

/**
 * Song and sing-mode operations of a KTV room; every request is signed with the current app token.
 */
object SongRepository : BaseDataRepository<SongApi>() {

    /**
     * Returns a new SongEnvHost on each call; the host keeps no state, so any instance gives the
     * same URLs.
     */
    override fun getEnvHost(): EnvHost {
        return SongEnvHost()
    }

    override fun getApiClass(): Class<SongApi> {
        return SongApi::class.java
    }

    /**
     * singMode carries the SingModeRange annotation, but this method passes the value on without
     * checking it.
     */
    fun switchSingMode(rid: Long, @SingModeRange singMode: Int): Observable<ApiResponse<Any>> {
        // The token goes first here, matching SongApi, while SeatRepository passes it last.
        return getApi().switchSingMode(AuthManager.getAppToken(""), rid, singMode)
    }

    fun requestSong(rid: Long, mvId: Long): Observable<ApiResponse<Any>> {
        return getApi().requestSong(AuthManager.getAppToken(""), rid, mvId)
    }
    /**
     * currentSongTime is passed through unchanged, so its unit is whatever the caller supplies.
     */
    fun pauseSong(rid: Long, currentSongTime: Long, songid: Long): Observable<ApiResponse<Any>> {
        return getApi().pauseSong(AuthManager.getAppToken(""), rid, currentSongTime, songid)
    }

    fun readyToSing(rid: Long, songid: Long): Observable<ApiResponse<Any>> {
        return getApi().readyToSing(AuthManager.getAppToken(""), rid, songid)
    }
    fun cutSong(rid: Long, songid: Long): Observable<ApiResponse<Any>> {
        return getApi().cutSong(AuthManager.getAppToken(""), rid, songid)
    }
    /**
     * Takes only the room and songid; the resume position is not sent, unlike pauseSong, which
     * sends currentSongTime.
     */
    fun continuePlaySong(rid: Long, songid: Long): Observable<ApiResponse<Any>> {
        return getApi().continuePlaySong(AuthManager.getAppToken(""), rid, songid)
    }

    fun endSing(rid: Long, songid: Long): Observable<ApiResponse<Any>> {
        return getApi().endSing(AuthManager.getAppToken(""), rid, songid)
    }
}
