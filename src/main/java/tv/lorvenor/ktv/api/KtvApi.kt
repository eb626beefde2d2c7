package tv.lorvenor.ktv.api

import io.reactivex.ae
import io.reactivex.w
import retrofit2.b.f
import retrofit2.b.t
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

/**
 * Endpoints for the song library, requested songs and room. Most of them send the app token as the
 * sign query parameter.
 */
interface KtvApi {

    //歌曲库、点歌列表相关数据
    @f(a = "/lorvenor-accompaniment/mv/listHotMvs")
    fun listHotMvs(@t(a = "sign") token: String, @t(a = "offset") offset: Int, @t(a = "limit") limit: Int): w<MvList>

    /**
     * Takes only the token and no paging arguments, unlike listHotMvs.
     */
    @f(a = "/lorvenor-accompaniment/mv/listHotSingers")
    fun listHotSingers(@t(a = "sign") token: String): w<SingerList>

    /**
     * Returns the same MvList type as the hot list, so both can feed one list view.
     */
    @f(a = "/lorvenor-accompaniment/mv/listBySingerId")
    fun listMvsBySingerId(@t(a = "sign") token: String, @t(a = "singerId") singerId: Long): w<MvList>

    /**
     * type查询类型  targetId 查询对象Id
     */
    @f(a = "/lorvenor-accompaniment/mvSearch/doSearch")
    fun doSearch(@t(a = "sign") token: String, @t(a = "query") keyWord: String, @t(a = "type") uid: String, @t(a = "targetId") targetId: Long): w<SearchResult>

    /**
     * Search hints for the typed keyword, separate from the full doSearch results.
     */
    @f(a = "/lorvenor-accompaniment/mvSearch/listSearchHints")
    fun listSearchHints(@t(a = "sign") token: String, @t(a = "query") keyWord: String): w<SearchAssociationResult>


    //获取已点列表
    @f(a = "/lorvenor-singing/ktv-room/listRequestedSongs")
    fun listRequestedSongs(@t(a = "sign") token: String, @t(a = "rid") rid: Long): w<RequestedSongsList>

    /**
     * Moves a song up and answers with the whole RequestedSongsList.
     */
    @f(a = "/lorvenor-singing/ktv-room/upSong")
    fun upSong(@t(a = "sign") token: String, @t(a = "rid") rid: Long, @t(a = "songId") songId: Long): w<RequestedSongsList>

    /**
     * Deleting also answers with the whole RequestedSongsList, the same as listing.
     */
    @f(a = "/lorvenor-singing/ktv-room/deleteSong")
    fun deleteSong(@t(a = "sign") token: String, @t(a = "rid") rid: Long, @t(a = "songId") songId: Long): w<RequestedSongsList>

    //房间进入，离开，查询
    @f(a = "/lorvenor-singing/ktv-room/enter")
    fun enterRoom(@t(a = "sign") token: String, @t(a = "rid") rid: Long): w<ApiResponse<Data>>

    /**
     * Enters by the room number string instead of rid. It yields the same ApiResponse<Data> as
     * enterRoom.
     */
    @f(a = "/lorvenor-singing/ktv-room/enterByRoomNo")
    fun enterByRoomNo(@t(a = "sign") token: String, @t(a = "roomNo") roomNo: String): w<ApiResponse<Data>>

    /**
     * The response body is untyped (Any), so only the ApiResponse wrapper is meaningful.
     */
    @f(a = "/lorvenor-singing/ktv-room/leave")
    fun leaveRoom(@t(a = "sign") token: String, @t(a = "rid") rid: Long): w<ApiResponse<Any>>

    /**
     * Sends no rid, so the room is looked up from the token alone.
     */
    @f(a = "/lorvenor-singing/ktv-room/getMyCurrentRoomInfo")
    fun getMyCurrentRoomInfo(@t(a = "sign") token: String): w<ApiResponse<CurrentKtvRoomInfo>>

    //房间演唱综合数据
    @f(a = "/lorvenor-singing/ktv-room/getRoomPerformance")
    fun getRoomPerformance(@t(a = "sign") token: String, @t(a = "rid") rid: Long): w<ApiResponse<KtvRoomPerformance>>

    //心跳
    @f(a = "/lorvenor-singing/ktv-room/heartbeat")
    fun sendHeartbeat(@t(a = "sign") token: String, @t(a = "rid") rid: Long): ae<ApiResponse<Int>>

    //获取房间配置信息
    @f(a = "/lorvenor-singing/ktv-room/getRoomConfig")
    fun getRoomConfig(): w<ApiResponse<KtvRoomConfig>>

    //回ack确认
    @f(a = "/lorvenor-singing/ktv-room/ackMsg")
    fun ackMsg(@t(a = "rid") rid: Long, @t(a = "uid") uid: Long, @t(a = "msgId") msgId: Long): w<ApiResponse<Any>>
}
