/*
 * Declares a Retrofit interface of GET endpoints for song requests, playback control and sing-mode
 * changes in a KTV room. Unlike SeatApi, each method takes sign as its first parameter, followed
 * by rid. Every call returns an Observable of ApiResponse<Any> with an untyped payload.
 * SongRepository is the caller that supplies sign.
 */
package tv.lorvenor.ktv.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

interface SongApi {

    /**
     * singMode is sent as a plain Int; this interface does not limit its range.
     */
    @GET("/lorvenor-singing/ktv-room/switchSingMode")
    fun switchSingMode(@Query("sign") sign: String,
                       @Query("rid") rid: Long,
                       @Query("singMode") singMode: Int
    ): Observable<ApiResponse<Any>>


    /**
     * A song is requested by mvId, whereas the later calls name it with the query key songid.
     */
    @GET("/lorvenor-singing/ktv-room/requestSong")
    fun requestSong(@Query("sign") sign: String,
                    @Query("rid") rid: Long,
                    @Query("mvId") mvId: Long
    ): Observable<ApiResponse<Any>>

    /**
     * Sends the current playback position with the songid, so the server gets the time at which
     * the song was paused.
     */
    @GET("/lorvenor-singing/ktv-room/pauseSong")
    fun pauseSong(@Query("sign") sign: String,
                  @Query("rid") rid: Long,
                  @Query("currentSongTime") currentSongTime: Long,
                  @Query("songid") songid: Long
    ): Observable<ApiResponse<Any>>

    /**
     * readyToSing, cutSong, continuePlaySong and endSing share one shape: sign, rid and songid.
     */
    @GET("/lorvenor-singing/ktv-room/readyToSing")
    fun readyToSing(@Query("sign") sign: String,
                    @Query("rid") rid: Long,
                    @Query("songid") songid: Long
    ): Observable<ApiResponse<Any>>

    @GET("/lorvenor-singing/ktv-room/cutSong")
    fun cutSong(@Query("sign") sign: String,
                @Query("rid") rid: Long,
                @Query("songid") songid: Long
    ): Observable<ApiResponse<Any>>

    @GET("/lorvenor-singing/ktv-room/continuePlaySong")
    fun continuePlaySong(@Query("sign") sign: String,
                         @Query("rid") rid: Long,
                         @Query("songid") songid: Long
    ): Observable<ApiResponse<Any>>

    @GET("/lorvenor-singing/ktv-room/endSing")
    fun endSing(@Query("sign") sign: String,
                @Query("rid") rid: Long,
                @Query("songid") songid: Long
    ): Observable<ApiResponse<Any>>
}
