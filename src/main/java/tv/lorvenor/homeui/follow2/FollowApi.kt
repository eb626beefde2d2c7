package tv.lorvenor.homeui.follow2

import io.reactivex.w

import retrofit2.b.f
import retrofit2.b.t

import tv.lorvenor.homeui.bean.FollowListData
import tv.lorvenor.homeui.bean.FollowNumScore
import tv.lorvenor.homeui.bean.FollowRelationShip
import tv.lorvenor.homeui.bean.FollowResult

interface FollowApi {
    /**
     * Only follow, unfollow and the two list calls send a sign token. The relationship and count
     * queries send uids only.
     */
    @f(a = "/lorvenor-follow/follow")
    fun follow(
        @t(a = "target") target: Long,  // 被关注人uid
        @t(a = "from") from: Long,      // 关注来源uid
        @t(a = "extend") extend: Long,
        @t(a = "sign") token: String)
            : w<FollowResult>

    /**
     * Unlike follow, no from or extend values are sent here, only the target uid and the token.
     */
    @f(a = "/lorvenor-follow/unfollow")
    fun unfollow(@t(a = "target") target: Long, // 被取消关注人uid
                 @t(a = "sign") token: String)
            : w<FollowResult>


    /**
     * 查询关注关系
     *
     * @param source       源玩家uid
     * @param target       目标玩家uid
     */
    @f(a = "/lorvenor-follow/followStateWithUser")
    fun getFollowRelationShip(@t(a = "source") source: Long,
                              @t(a = "target") target: Long): w<FollowRelationShip>

    /**
     * 获取关注用户列表
     *
     * @param uid          玩家uid
     * @param sign        token
     */
    @f(a = "/lorvenor-follow/getFollowingUsersByUid")
    fun getFollowingUsers(@t(a = "uid") uid: Long,
                          @t(a = "offset") offset: Int,
                          @t(a = "count") count: Int,
                          @t(a = "sign") sign:String): w<FollowListData>


    /**
     * 获取被关注用户列表
     *
     * @param uid          玩家uid
     */
    @f(a = "/lorvenor-follow/getFollowerUsersByUid")
    fun getFollowerUsers(@t(a = "uid") uid: Long,
                          @t(a = "offset") offset: Int,
                          @t(a = "count") count: Int,
                          @t(a = "sign")sign: String): w<FollowListData>

    /**
     * Returns following and follower counts for a single uid. No token is sent.
     */
    @f(a = "/lorvenor-follow/getNumOfFollowingAndFollower")
    fun getFollowNumScore(@t(a = "uid") uid: Long): w<FollowNumScore>
}
