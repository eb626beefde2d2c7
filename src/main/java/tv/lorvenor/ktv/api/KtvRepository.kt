/*
 * Singleton repository that gives BaseDataRepository the ServerUrls production and test hosts and
 * the KtvApi class, then exposes one method per KtvApi call. Each method that needs the sign
 * parameter fetches it from AuthManager at the moment it is called, so callers pass only ids,
 * paging values or keywords. getRoomConfig and ackMsg forward their arguments with no token,
 * matching KtvApi. Nothing is cached here: every method goes straight to getApi().
 */
package tv.lorvenor.ktv.api

import io.reactivex.Single
import io.reactivex.Observable
import retrofit2.http.Query
import tv.athena.auth.api.AuthManager
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.ktv.data.CurrentKtvRoomInfo
import tv.lorvenor.ktv.data.Data
import tv.lorvenor.ktv.data.KtvRoomConfig
import tv.lorvenor.ktv.data.KtvRoomPerformance
import tv.lorvenor.ktv.data.songselection.MvList
import tv.lorvenor.ktv.data.songselection.RequestedSongsList
import tv.lorvenor.ktv.data.songselection.SearchAssociationResult
import tv.lorvenor.ktv.data.songselection.SearchResult
import tv.lorvenor.ktv.data.songselection.SingerList

object KtvRepository : BaseDataRepository<KtvApi>() {

    /**
     * This object only supplies the two hosts; it makes no choice between them.
     */
    override fun getEnvHost(): EnvHost = object : EnvHost {
        override fun productHost(): String = ServerUrls.getProdBaseUrl()
        override fun developerHost(): String = ServerUrls.getTestBaseUrl()
    }

    override fun getApiClass(): Class<KtvApi> = KtvApi::class.java

    // 心跳
    fun sendHeartbeat(rid: Long): Single<ApiResponse<Int>> {
        // Returns a Single, so each subscription yields one ApiResponse or an error; nothing here
        // repeats the heartbeat, so any schedule must come from the caller.
        return getApi().sendHeartbeat(AuthManager.getAppToken(""), rid)
    }

    // 热点歌曲列表
    fun listHotMvs(offset: Int, limit: Int): Observable<MvList> {
        // offset and limit are passed through unchecked; no range or page size is enforced here.
        return getApi().listHotMvs(AuthManager.getAppToken(""), offset, limit)
    }

    fun listHotSingers(): Observable<SingerList> {
        return getApi().listHotSingers(AuthManager.getAppToken(""))
    }

    fun listMvsBySingerId(singerId: Long): Observable<MvList> {
        // The singerId is passed unchanged, with the token added in front.
        return getApi().listMvsBySingerId(AuthManager.getAppToken(""), singerId)
    }

    // 搜索
    fun searchMvs(keyWord: String, type: String, targetId: Long): Observable<SearchResult> {
        // type is handed to KtvApi.doSearch as its uid argument, which fills the type query
        // parameter; keyWord and targetId pass through unchanged.
        return getApi().doSearch(AuthManager.getAppToken(""), keyWord, type, targetId)
    }

    fun listSearchHints(keyWord: String): Observable<SearchAssociationResult> {
        return getApi().listSearchHints(AuthManager.getAppToken(""), keyWord)
    }

    // 已点列表
    fun listRequestedSongs(rid: Long): Observable<RequestedSongsList> {
        // Reads the queue for the room given by rid, with the current token.
        return getApi().listRequestedSongs(AuthManager.getAppToken(""), rid)
    }

    // 置顶歌曲
    fun upSong(rid: Long, songId: Long): Observable<RequestedSongsList> {
        // Returns the queue type rather than an ApiResponse, the same as deleteSong and
        // listRequestedSongs.
        return getApi().upSong(AuthManager.getAppToken(""), rid, songId)
    }

    // 删除歌曲
    fun deleteSong(rid: Long, songId: Long): Observable<RequestedSongsList> {
        return getApi().deleteSong(AuthManager.getAppToken(""), rid, songId)
    }

    // 进、出房间
    fun enterRoom(rid: Long): Observable<ApiResponse<Data>> {
        // enterRoom and enterByRoomNo return the same Data payload; the choice depends on whether
        // the caller holds the numeric rid or the room number string.
        return getApi().enterRoom(AuthManager.getAppToken(""), rid)
    }

    fun enterByRoomNo(roomNo: String): Observable<ApiResponse<Data>> {
        return getApi().enterByRoomNo(AuthManager.getAppToken(""), roomNo)
    }

    /**
     * The reply body is typed Any, so only the ApiResponse wrapper carries information.
     */
    fun leaveRoom(rid: Long): Observable<ApiResponse<Any>> {
        return getApi().leaveRoom(AuthManager.getAppToken(""), rid)
    }

    /**
     * Named getCurrentRoomInfo here but calls KtvApi.getMyCurrentRoomInfo, sending only the token
     * and no room id.
     */
    fun getCurrentRoomInfo(): Observable<ApiResponse<CurrentKtvRoomInfo>> {
        return getApi().getMyCurrentRoomInfo(AuthManager.getAppToken(""))
    }

    fun getRoomPerformance(rid: Long): Observable<ApiResponse<KtvRoomPerformance>> {
        return getApi().getRoomPerformance(AuthManager.getAppToken(""), rid)
    }

    /**
     * Sends no token, unlike the other room calls.
     */
    fun getRoomConfig(): Observable<ApiResponse<KtvRoomConfig>> {
        return getApi().getRoomConfig()
    }

    // 回ACK
    fun ackMsg(@Query("rid") rid: Long, @Query("uid") uid: Long, @Query("msgId") msgId: Long): Observable<ApiResponse<Any>> {
        // rid, uid and msgId are forwarded in that order, with no token.
        return getApi().ackMsg(rid, uid, msgId)
    }
}
