/*
 * Retrofit interface for the follow service, where each call returns an RxJava Observable that
 * makes the request on subscription and emits the parsed bean. Follow, unfollow and both user-list
 * calls send a "sign" query value. The relationship and count queries take only uids.
 */
package tv.lorvenor.homeui.follow2

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

import tv.lorvenor.homeui.bean.FollowListData
import tv.lorvenor.homeui.bean.FollowNumScore
import tv.lorvenor.homeui.bean.FollowRelationShip
import tv.lorvenor.homeui.bean.FollowResult

interface FollowApi {
    /**
     * The Kotlin parameter is named token, but it goes out as the "sign" query parameter.
     */
    @GET("/lorvenor-follow/follow")
    fun follow(
        @Query("target") target: Long,  // 被关注人uid
        @Query("from") from: Long,      // 关注来源uid
        @Query("extend") extend: Long,
        @Query("sign") token: String)
            : Observable<FollowResult>

    /**
     * Needs only the target uid and sign; no source uid is sent.
     */
    @GET("/lorvenor-follow/unfollow")
    fun unfollow(@Query("target") target: Long, // 被取消关注人uid
                 @Query("sign") token: String)
            : Observable<FollowResult>


    /**
     * 查询关注关系
     *
     * @param source       源玩家uid
     * @param target       目标玩家uid
     */
    @GET("/lorvenor-follow/followStateWithUser")
    fun getFollowRelationShip(@Query("source") source: Long,
                              @Query("target") target: Long): Observable<FollowRelationShip>

    /**
     * 获取关注用户列表
     *
     * @param uid          玩家uid
     * @param sign        token
     */
    @GET("/lorvenor-follow/getFollowingUsersByUid")
    fun getFollowingUsers(@Query("uid") uid: Long,
                          @Query("offset") offset: Int,
                          @Query("count") count: Int,
                          @Query("sign") sign:String): Observable<FollowListData>


    /**
     * 获取被关注用户列表
     *
     * @param uid          玩家uid
     */
    @GET("/lorvenor-follow/getFollowerUsersByUid")
    fun getFollowerUsers(@Query("uid") uid: Long,
                          @Query("offset") offset: Int,
                          @Query("count") count: Int,
                          @Query("sign")sign: String): Observable<FollowListData>

    /**
     * Returns following and follower counts for one uid without a sign.
     */
    @GET("/lorvenor-follow/getNumOfFollowingAndFollower")
    fun getFollowNumScore(@Query("uid") uid: Long): Observable<FollowNumScore>
}
