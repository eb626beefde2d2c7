package tv.athena.service.api

/**
 *token提供者；
 */
interface ITokenProvider {
    /**
     * 返回要用的Token
     * @param uid 绑定的uid
     */
    fun getToken(uid: Long): String
}
