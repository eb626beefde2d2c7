/*
 * Contract for binding a push uid, unbinding it, and choosing the test address.
 */
package tv.lorvenor.pushui.api

interface IPushService {
    fun bind(uid: String)
    fun setPushTestEnvIp()
    fun unbind()
}
