/*
 * Declares a single-method callback that takes no arguments and returns nothing.
 */
package tv.lorvenor.roomchat.api

interface IRoomChatCallback {
    fun onCallBack()
}
