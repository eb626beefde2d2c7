package tv.lorvenor.homeui.ktvlist.data

import io.reactivex.w
import retrofit2.b.f
import retrofit2.b.t
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

/**
 * Des: lorvenor-singing/ktv-room
 */
interface KtvRoomService {
    /**
     * 查询是否允许创建房间
     */
    @f(a = "/lorvenor-singing/ktv-room-list/queryAccess")
    fun queryAccess(@t(a = "sign") sign: String): w<CreateLimit>

    /**
     * 关注的 ktv 房间列表
     */
    @f(a = "/lorvenor-singing/ktv-room-list/listFollowRooms")
    fun listFollowRooms(
            @t(a = "sign") sign: String,
            @t(a = "offset") offset: Int,
            @t(a = "limit") limit: Int
    ): w<KtvFolloeResult>

    /**
     * Pages like listFollowRooms with sign, offset and limit, and also sends a from query
     * parameter.
     */
    @f(a = "/lorvenor-singing/ktv-room-list/listRooms")
    fun listRooms(
            @t(a = "sign") sign: String,
            @t(a = "offset") offset: Int,
            @t(a = "limit") limit: Int,
            @t(a = "from") from: Int
    ): w<KtvListResult>

    /**
     * 创建房间接口
     */
    @f(a = "/lorvenor-singing/ktv-room/create")
    fun createRoom(
            @t(a = "sign") sign: String,
            @t(a = "name") name: String,
            @t(a = "type") type: String
    ): w<CreateRoomResult>

    /**
     * 曝光
     */
    @f(a = "/lorvenor-singing/ktv-room-list/exposureRooms")
    fun exposureRooms(@t(a = "rids") rids: String): w<Any>

    /**
     * Only call here whose body is wrapped in ApiResponse; the others map straight to their own
     * result types.
     */
    @f(a = "/lorvenor-singing/ktv-room-list/clearSeconds")
    fun clearSeconds(@t(a = "sign") sign: String): w<ApiResponse<Any>>
}
