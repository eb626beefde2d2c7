/*
 * Connects incoming pushes to the UI and to the user's account. On creation it gives PushHelper a
 * listener that decodes each JSON payload into Payload: an arriving message posts a local
 * notification, and a clicked one opens its skip link. It also registers with EventBus, so that
 * login binds the push service to the user's uid and logout unbinds it. onTerminate reverses that
 * registration. Every notification goes through showNotification and then postNotification, which
 * creates the channel on API 26+ before posting.
 */
package tv.lorvenor.pushui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.JsonUtils
import tv.lorvenor.pushui.api.IApplicationExtension
import tv.lorvenor.pushui.api.IPushService

class PushApplication : IApplicationExtension {

    override fun onCreate() {
        PushHelper.init(object : PushNotificationListener {
            override fun onNotificationClicked(msgId: Long, payload: String, channelType: String) {
                KLog.i(TAG, "onNotificationArrived playload:$payload msgID:$msgId channelType:$channelType")
                try {
                    // If the JSON can't be parsed, the exception is caught and logged below. A
                    // null result skips the block without doing anything.
                    JsonUtils.fromJson(payload, Payload::class.java)?.also {
                        // A payload whose skiplink is null does nothing when clicked.
                        if (it.skiplink != null) {
                            var intent = Intent()
                            intent.data = Uri.parse(it.skiplink)
                            intent.putExtra("source", "push")
                            intent.putExtra("pushid", it.pushId)
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                            // slot and refreshes its extras with this payload's pushid. send()
                            // then starts the activity at once.
                            PendingIntent.getActivity(
                                AppContext.getContext(),
                                0,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT
                            ).send()
                        }
                    }
                } catch (e: Exception) {
                    KLog.e(TAG, "onNotificationClicked get payload error $payload", e)
                }
            }

            override fun onNotificationArrived(msgId: Long, payload: String, channelType: String) {
                KLog.i(TAG, "onNotificationArrived playload:$payload msgID:$msgId channelType:$channelType")
                try {
                    JsonUtils.fromJson(payload, Payload::class.java)?.also {
                        // The text is used both as the content text and as the ticker. The id is
                        // left at its default of 0.
                        showNotification(it.title, it.text, it.text, it.link)
                    }
                } catch (e: Exception) {
                    KLog.e(TAG, "onNotificationArrived get payload error $payload", e)
                }
            }
        })
        // Lets LoginEvent and LogoutEvent reach the handlers below. It must stay paired with the
        // unregister call in onTerminate.
        EventBus.register(this)
    }


    override fun onTerminate() {
        EventBus.unregister(this)
    }

    @RuntimeMethodAnnotation
    fun onLoginSuccess(event: LoginEvent) {
        KLog.i(TAG, "onLoginSuccess bind " + event.uid)
        // The numeric uid is turned into a string to serve as the bind account. If no IPushService
        // is registered, the call is skipped.
        ServiceLocator.getService(IPushService::class.java)?.bind(event.uid.toString())
    }

    @RuntimeMethodAnnotation
    fun onLogout(event: LogoutEvent) {
        KLog.i(TAG, "onLogout unbind")
        ServiceLocator.getService(IPushService::class.java)?.unbind()
    }

    /**
     * The id is used both as the PendingIntent request code and as the notification id. With the
     * default 0, each new notification replaces the last one and takes over its PendingIntent, so
     * only the most recent link stays reachable.
     */
    private fun showNotification(title: String, text: String, ticker: String, link: String, id: Int = 0) {
        var intent = Intent()
        intent.data = Uri.parse(link)
        intent.putExtra("source", "push")
        var pendingVersion = PendingIntent.getActivity(
            AppContext.getContext(),
            id,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder =
            NotificationCompat.Builder(AppContext.getContext(), CHANNEL_ID)
                .setSmallIcon(if (Build.VERSION.SDK_INT >= 21) R.mipmap.ic_launcher else R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingVersion)

        postNotification(builder, id)
    }

    private fun postNotification(builder: NotificationCompat.Builder, id: Int) {
        val notifyManager = AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only on API 26 and up. The channel is created once, using
        // CHANNEL_ID as both its id and its name, and is reused after that.
        if (Build.VERSION.SDK_INT >= 26 && notifyManager.getNotificationChannel(CHANNEL_ID) == null) {
            notifyManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT))
        }
        //此方法用于5.0及以上设置通知颜色
        if (Build.VERSION.SDK_INT >= 21) {
            val notification = builder.build()
            try {
                // Sets the built Notification's color field by reflection. Any failure is logged,
                // and the notification is still posted without the color.
                val field = notification.javaClass.getDeclaredField("color")
                field.isAccessible = true
                field.set(
                    notification,
                    AppContext.getContext().resources.getColor(android.R.color.primary_text_dark)
                )
            } catch (e: Throwable) {
                KLog.e(TAG, "set android5.0 notify background color error")
            }

            KLog.i(TAG, "set android5.0 notify id:$id")
            notifyManager.notify(id, notification)
        } else {
            KLog.i(TAG, "set notify id:$id")
            notifyManager.notify(id, builder.build())
        }
    }

    companion object {
        private const val TAG = "PushApplication"
        private const val CHANNEL_ID = "lorvenor"
    }
}
