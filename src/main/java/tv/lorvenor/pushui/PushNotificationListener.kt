/*
 * Defines two callbacks, each receiving a push message's id, its payload as a string, and its
 * channel type.
 */
package tv.lorvenor.pushui

interface PushNotificationListener {
    //已下载内容
    fun onNotificationArrived(msgId: Long, payload: String, channelType: String)
    //内容被用户点击
    fun onNotificationClicked(msgId: Long, payload: String, channelType: String)
}
