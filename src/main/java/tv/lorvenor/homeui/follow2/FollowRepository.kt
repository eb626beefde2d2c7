/*
 * Singleton repository for FollowApi whose methods each forward their arguments unchanged to the
 * API instance from the base class. The base class builds that instance from getApiClass and the
 * two hosts below.
 */
package tv.lorvenor.homeui.follow2

import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls

object FollowRepository : BaseDataRepository<FollowApi>() {
    /**
     * A new EnvHostImpl is created on every call.
     */
    override fun getEnvHost(): EnvHost = EnvHostImpl()

    /**
     * Supplies the production and test base URLs from ServerUrls; the base class decides which one
     * is used.
     */
    class EnvHostImpl : EnvHost {
        override fun productHost(): String {
            return ServerUrls.getProdBaseUrl()
        }

        override fun developerHost(): String {
            return ServerUrls.getTestBaseUrl()
        }
    }

    override fun getApiClass(): Class<FollowApi> = FollowApi::class.java

    fun getFollowNumScore(uid: Long) = getApi().getFollowNumScore(uid)

    fun follow(target: Long, from: Long, extend: Long, sign: String) = getApi().follow(target, from, extend, sign)

    fun unfollow(target: Long, sign: String) = getApi().unfollow(target, sign)

    fun getFollowRelationShip(source: Long, target: Long) = getApi().getFollowRelationShip(source, target)

    /**
     * The token argument becomes FollowApi's sign parameter; offset and count page through the
     * list.
     */
    fun getFollowingUsers(uid: Long, offset: Int, count: Int, token: String) =
            getApi().getFollowingUsers(uid, offset, count, token)
    fun getFollowerUsers(uid: Long, offset: Int, count: Int, token: String) =
            getApi().getFollowerUsers(uid, offset, count, token)
}
