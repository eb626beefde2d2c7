package tv.lorvenor.roomchat.api.props

/**
 * Keys of the extra properties a chat message carries: the sender's nickname and avatar, and the
 * @-named user.
 */
object ExtPropKeys {
    private const val NICK_NAME = 1L
    private const val HEAD_URL = 2L
    private const val TO_USER = 3L

    fun getNickNameKey(): Long = NICK_NAME

    fun getHeadUrlKey(): Long = HEAD_URL

    fun getToUserKey(): Long = TO_USER
}
