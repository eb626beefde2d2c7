package tv.lorvenor.ktv.api

import io.reactivex.w
import retrofit2.b.f
import retrofit2.b.t
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

/**
 * Unlike SeatApi, sign is the first parameter here, so the two interfaces cannot be called with
 * the same argument order.
 */
interface SongApi {

    @f(a = "/lorvenor-singing/ktv-room/switchSingMode")
    fun switchSingMode(@t(a = "sign") sign: String,
                       @t(a = "rid") rid: Long,
                       @t(a = "singMode") singMode: Int
    ): w<ApiResponse<Any>>


    @f(a = "/lorvenor-singing/ktv-room/requestSong")
    fun requestSong(@t(a = "sign") sign: String,
                    @t(a = "rid") rid: Long,
                    @t(a = "mvId") mvId: Long
    ): w<ApiResponse<Any>>

    /**
     * pauseSong is the only call that also sends currentSongTime alongside songid.
     */
    @f(a = "/lorvenor-singing/ktv-room/pauseSong")
    fun pauseSong(@t(a = "sign") sign: String,
                  @t(a = "rid") rid: Long,
                  @t(a = "currentSongTime") currentSongTime: Long,
                  @t(a = "songid") songid: Long
    ): w<ApiResponse<Any>>

    /**
     * readyToSing, cutSong, continuePlaySong and endSing share one shape of sign, rid and songid.
     * The lower-case key songid must stay as written.
     */
    @f(a = "/lorvenor-singing/ktv-room/readyToSing")
    fun readyToSing(@t(a = "sign") sign: String,
                    @t(a = "rid") rid: Long,
                    @t(a = "songid") songid: Long
    ): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/cutSong")
    fun cutSong(@t(a = "sign") sign: String,
                @t(a = "rid") rid: Long,
                @t(a = "songid") songid: Long
    ): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/continuePlaySong")
    fun continuePlaySong(@t(a = "sign") sign: String,
                         @t(a = "rid") rid: Long,
                         @t(a = "songid") songid: Long
    ): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/endSing")
    fun endSing(@t(a = "sign") sign: String,
                @t(a = "rid") rid: Long,
                @t(a = "songid") songid: Long
    ): w<ApiResponse<Any>>
}
