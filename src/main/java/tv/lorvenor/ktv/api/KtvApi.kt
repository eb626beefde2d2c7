/*
 * Retrofit interface for the song library and KTV room calls: hot songs and singers, search and
 * search hints, a room's requested-song queue, entering and leaving rooms, room performance,
 * heartbeat, room config and message acks. Every call is a GET whose arguments are sent as query
 * parameters. Most take the sign token first; getRoomConfig and ackMsg send none. In doSearch the
 * argument named uid is sent as the type query value. The heartbeat returns a Single, giving one
 * response or an error, while all other calls return Observables.
 */
package tv.lorvenor.ktv.api

import io.reactivex.Single
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.ktv.data.CurrentKtvRoomInfo
import tv.lorvenor.ktv.data.Data
import tv.lorvenor.ktv.data.KtvRoomConfig
import tv.lorvenor.ktv.data.KtvRoomPerformance
import tv.lorvenor.ktv.data.songselection.MvList
import tv.lorvenor.ktv.data.songselection.RequestedSongsList
import tv.lorvenor.ktv.data.songselection.SearchAssociationResult
import tv.lorvenor.ktv.data.songselection.SearchResult
import tv.lorvenor.ktv.data.songselection.SingerList

interface KtvApi {

    //歌曲库、点歌列表相关数据
    @GET("/lorvenor-accompaniment/mv/listHotMvs")
    fun listHotMvs(@Query("sign") token: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<MvList>

    /**
     * Takes only the token, with no offset or limit, unlike listHotMvs.
     */
    @GET("/lorvenor-accompaniment/mv/listHotSingers")
    fun listHotSingers(@Query("sign") token: String): Observable<SingerList>

    @GET("/lorvenor-accompaniment/mv/listBySingerId")
    fun listMvsBySingerId(@Query("sign") token: String, @Query("singerId") singerId: Long): Observable<MvList>

    /**
     * type查询类型  targetId 查询对象Id
     */
    @GET("/lorvenor-accompaniment/mvSearch/doSearch")
    fun doSearch(@Query("sign") token: String, @Query("query") keyWord: String, @Query("type") uid: String, @Query("targetId") targetId: Long): Observable<SearchResult>

    /**
     * Sends only the token and the partial keyword, without the type and targetId that doSearch
     * adds.
     */
    @GET("/lorvenor-accompaniment/mvSearch/listSearchHints")
    fun listSearchHints(@Query("sign") token: String, @Query("query") keyWord: String): Observable<SearchAssociationResult>


    //获取已点列表
    @GET("/lorvenor-singing/ktv-room/listRequestedSongs")
    fun listRequestedSongs(@Query("sign") token: String, @Query("rid") rid: Long): Observable<RequestedSongsList>

    /**
     * Like deleteSong and listRequestedSongs, this replies with a bare RequestedSongsList rather
     * than an ApiResponse wrapper.
     */
    @GET("/lorvenor-singing/ktv-room/upSong")
    fun upSong(@Query("sign") token: String, @Query("rid") rid: Long, @Query("songId") songId: Long): Observable<RequestedSongsList>

    @GET("/lorvenor-singing/ktv-room/deleteSong")
    fun deleteSong(@Query("sign") token: String, @Query("rid") rid: Long, @Query("songId") songId: Long): Observable<RequestedSongsList>

    //房间进入，离开，查询
    @GET("/lorvenor-singing/ktv-room/enter")
    fun enterRoom(@Query("sign") token: String, @Query("rid") rid: Long): Observable<ApiResponse<Data>>

    /**
     * Enters by the room number string instead of the numeric rid; both enter calls return the
     * same Data payload.
     */
    @GET("/lorvenor-singing/ktv-room/enterByRoomNo")
    fun enterByRoomNo(@Query("sign") token: String, @Query("roomNo") roomNo: String): Observable<ApiResponse<Data>>

    /**
     * The reply body is typed Any, so only the ApiResponse wrapper carries information.
     */
    @GET("/lorvenor-singing/ktv-room/leave")
    fun leaveRoom(@Query("sign") token: String, @Query("rid") rid: Long): Observable<ApiResponse<Any>>

    /**
     * Sends only the sign token, with no room id.
     */
    @GET("/lorvenor-singing/ktv-room/getMyCurrentRoomInfo")
    fun getMyCurrentRoomInfo(@Query("sign") token: String): Observable<ApiResponse<CurrentKtvRoomInfo>>

    //房间演唱综合数据
    @GET("/lorvenor-singing/ktv-room/getRoomPerformance")
    fun getRoomPerformance(@Query("sign") token: String, @Query("rid") rid: Long): Observable<ApiResponse<KtvRoomPerformance>>

    //心跳
    @GET("/lorvenor-singing/ktv-room/heartbeat")
    fun sendHeartbeat(@Query("sign") token: String, @Query("rid") rid: Long): Single<ApiResponse<Int>>

    //获取房间配置信息
    @GET("/lorvenor-singing/ktv-room/getRoomConfig")
    fun getRoomConfig(): Observable<ApiResponse<KtvRoomConfig>>

    //回ack确认
    @GET("/lorvenor-singing/ktv-room/ackMsg")
    fun ackMsg(@Query("rid") rid: Long, @Query("uid") uid: Long, @Query("msgId") msgId: Long): Observable<ApiResponse<Any>>
}
