/*
 * Declares a single-method callback that receives one Long id when invoked.
 */
package tv.lorvenor.roomchat.api

interface IFollowCallback {
    fun onFollowCallback(id : Long)
}
