/*
 * Shows one foreground notification for the transfer service and removes it again. From Android O
 * on, the notification needs a channel, so one is created first and named after the assist class.
 * The title and small icon come from the app's own label and icon. exitForeground drops both the
 * foreground state and the notification.
 */
package tv.athena.filetransfer.impl.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build

/**
 * Keeps the transfer service in the foreground while uploads run, with a plain notification.
 */
class ForegroundHelper(private val service: Service) {

    fun enterForeground(assist: Class<out Service>) {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating the channel again with the same id on later calls does not add a second
            // channel.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, assist.simpleName, NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(service, CHANNEL)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(service)
        }
        builder.setSmallIcon(service.applicationInfo.icon).setContentTitle(service.applicationInfo.loadLabel(service.packageManager))
        service.startForeground(NOTIFICATION_ID, builder.build())
    }

    fun exitForeground() {
        service.stopForeground(true)
    }

    companion object {
        private const val CHANNEL = "file_transfer"
        /**
         * startForeground rejects an id of 0, so this value must stay nonzero.
         */
        private const val NOTIFICATION_ID = 0x7f70
    }
}
