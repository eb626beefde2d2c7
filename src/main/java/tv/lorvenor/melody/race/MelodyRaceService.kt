/*
 * Declares the Retrofit endpoints of the melody race game under the lorvenor-singing path, and
 * each one returns an ApiResponse wrapped in an RxJava type. Every call sends the user's token as
 * the sign query parameter. queryLastMatch, match and heartbeat return Single, and the rest return
 * Observable. Room calls take the room id as rid: heartbeat, enter, leave, rob, recognize,
 * addFreeGift and sendGift. reportUser sits under user-report instead and targets a user id.
 */
package tv.lorvenor.melody.race

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.homeui.bean.melody.CurrentRoomInfoResult
import tv.lorvenor.melody.data.AddFreeGiftData
import tv.lorvenor.melody.data.EnterRoom
import tv.lorvenor.melody.data.LastMatchResult
import tv.lorvenor.melody.data.MatchResult
import tv.lorvenor.melody.data.RobSongResult

/**
 * Only recognize is a POST. It puts rid, round and mrsId into the URL path, also sends rid as a
 * header, and carries the recording as a raw request body. All other calls are GETs with query
 * parameters only.
 */
interface MelodyRaceService {
    //查询玩家最近一场比赛 rid
    @GET("/lorvenor-singing/melody-race/queryLastMatch")
    fun queryLastMatch(@Query("sign") sign: String): Single<ApiResponse<LastMatchResult>>

    //匹配房间
    @GET("/lorvenor-singing/melody-race/match")
    fun match(@Query("sign") sign: String, @Query("mode") mode: Int, @Query("type") type: Int): Single<ApiResponse<MatchResult>>

    //心跳维持房间存在
    @GET("/lorvenor-singing/melody-race/heartbeat")
    fun heartbeat(@Query("sign") sign: String, @Query("rid") rid: Long): Single<ApiResponse<Int>>

    //打赏
    @GET("/lorvenor-singing/melody-race/sendGift")
    fun sendGift(@Query("rid") rid: Long, @Query("targetUid") targetUid: Long, @Query("giftId") giftId: Int, @Query("giftAmount") giftAmount: Int, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    //识别
    @POST("/lorvenor-singing/melody-race/recognize/{rid}/{round}/{mrsId}")
    fun recognize(@Header("rid") rid: Long, @Path("rid") roomId: Long, @Path("round") round: Int, @Path("mrsId") mrsId: Long,  @Query("sign") sign: String, @Body body: RequestBody): Observable<ApiResponse<Any>>

    //获取免费赠送
    @GET("/lorvenor-singing/melody-race/addFreeGift")
    fun addFreeGift(@Query("rid") rid: Long, @Query("sign") sign: String): Observable<ApiResponse<AddFreeGiftData>>

    //举报用户
    @GET("/lorvenor-singing/user-report/report")
    fun reportUser(@Query("target") target: Long, @Query("reason") reason: String, @Query("type") type: Int, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    // 抢歌
    @GET("/lorvenor-singing/melody-race/rob")
    fun rob(@Query("sign") sign: String, @Query("rid") roomId: Long, @Query("round") round: Int, @Query("mrsId") mrsId: Long): Observable<ApiResponse<RobSongResult>>

    /**
     * Looks up the caller's current room from the sign token alone, because no rid is given.
     */
    @GET("/lorvenor-singing/melody-race/getMyCurrentRoomInfo")
    fun getMyCurrentRoomInfo(@Query("sign") sign: String): Observable<ApiResponse<CurrentRoomInfoResult>>

    // 进入房间
    @GET("/lorvenor-singing/melody-race/enter")
    fun enterRoom(@Query("sign") sign: String, @Query("rid") roomId: Long): Observable<ApiResponse<EnterRoom>>

    // 离开房间
    @GET("/lorvenor-singing/melody-race/leave")
    fun leaveRoom(@Query("sign") sign: String, @Query("rid") roomId: Long): Observable<ApiResponse<Any>>
}
