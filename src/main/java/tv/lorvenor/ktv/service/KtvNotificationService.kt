/*
 * Keeps a KTV room visible as an ongoing media-style notification while the app runs in the
 * background, and lets the user return to that room from it. Remote clients bind and call
 * showNotification, which first rebuilds the room intent and then loads the cover. The cover
 * passes through Glide and Palette before updateNotificationInner acts on the status. Depending on
 * the status, that method opens the room, removes the notification, or starts or updates it in the
 * foreground. isForeground records whether startForeground has run, and it decides between notify
 * and startForeground and between stopForeground and cancel.
 */
package tv.lorvenor.ktv.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.media.app.NotificationCompat.MediaStyle
import android.support.v7.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.util.DeviceUtils
import tv.lorvenor.ktv.KtvRoomActivity
import tv.lorvenor.main.IKtvNotificationServiceRemoteBinder
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IKtvBackgroundService

class KtvNotificationService : Service() {


    companion object {
        private const val TAG = "KtvNotificationService"

        private const val CHANNEL_ID = "tv.lorvenor.ktv.service.KtvNotificationService"

        private const val NOTIFICATION_ID = 0x7D3
        private const val REQUEST_CODE = 0xc2
    }

    /**
     * True only after startForeground has been called and until stopForeground removes it.
     */
    private var isForeground: Boolean = false

    private lateinit var notificationManager: NotificationManager

    private var roomId: Long = 1L
    private var roomIntent: Intent? = null
    /**
     * Built by updateRoomId, and it stays null until the first showNotification call.
     */
    private var contentIntent: PendingIntent? = null

    private lateinit var ktvBinder: IKtvNotificationServiceRemoteBinder.Stub

    override fun onCreate() {
        super.onCreate()
        KLog.d(TAG, "onCreate")

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        ktvBinder = object : IKtvNotificationServiceRemoteBinder.Stub() {

            override fun showNotification(roomId: Long, status: Int, title: String?, content: String?, cover: String?) {
                // The room id is recorded first so the intents point at this room before the cover
                // loads, which may finish later.
                updateRoomId(roomId)

                loadCoverAndNotify(status, title, content, cover)
            }
        }

    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        KLog.d(TAG, "onStartCommand")

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.d(TAG, "onDestroy")
    }

    override fun onBind(intent: Intent): IBinder {
        KLog.d(TAG, "onBind intent:$intent")
        try {
            // Starting itself makes the service a started one in addition to bound; any exception
            // from startService is logged and the binder is still returned.
            startService(Intent(applicationContext, javaClass))
        } catch (e: Exception) {
            KLog.e(TAG, "onBind Error=$e, cause=${e.cause}, message=${e.message}")
        }

        return ktvBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Ends the started state from onBind once the client unbinds.
        stopSelf()
        return super.onUnbind(intent)
    }

    private fun loadCoverAndNotify(status: Int, contentTitle: String?, contentText: String?, coverUrl: String?) {
        var bitmap: Bitmap? = null
        // A null or empty URL skips the download and shows the notification with the default
        // cover.
        if (coverUrl != null && coverUrl.isNotEmpty()) {


            val imageService = ServiceLocator.getService(IImageService::class.java)


            imageService?.downloadBitmap(
                this@KtvNotificationService,
                coverUrl, object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {

                        // Shows the notification without a cover; returning true tells Glide the
                        // listener handled the result.
                        updateNotificationInner(status, contentTitle, contentText, bitmap)
                        return true
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        bitmap = resource

                        bitmap?.let {
                            if (!it.isRecycled) {
                                // Palette runs asynchronously, and the notification is posted from
                                // onGenerated with the colorful flag set.
                                android.support.v7.graphics.Palette.from(it).generate(
                                    object : Palette.PaletteAsyncListener {
                                        override fun onGenerated(palette: Palette?) {
                                            // Takes the first swatch found in the order vibrant,
                                            // dark vibrant, light vibrant, muted, and uses -1 when
                                            // there is none.
                                            val vibrantColor: Int = when {
                                                palette?.vibrantSwatch != null -> palette.vibrantSwatch?.rgb ?: -1
                                                palette?.darkVibrantSwatch != null -> palette.darkVibrantSwatch?.rgb ?: -1
                                                palette?.lightVibrantSwatch != null -> palette.lightVibrantSwatch?.rgb ?: -1
                                                palette?.mutedSwatch != null -> palette.mutedSwatch?.rgb ?: -1
                                                else -> {
                                                    -1
                                                }
                                            }

                                            updateNotificationInner(status, contentTitle, contentText, bitmap, true, vibrantColor)
                                        }
                                    }
                                )

                                // Returns here so the plain update below is not posted in addition
                                // to the colored one.
                                return true
                            }
                        }

                        // Reached when Glide delivers a null or recycled bitmap, which then gets
                        // the default cover.
                        updateNotificationInner(status, contentTitle, contentText, bitmap)
                        return true
                    }
                }
            )
        } else {

            updateNotificationInner(status, contentTitle, contentText, bitmap)
        }
    }

    private fun updateNotificationInner(
        status: Int,
        contentTitle: String?,
        contentText: String?,
        cover: Bitmap?,
        smallIconColorful: Boolean = false,
        vibrantColor: Int = -1
    ) {
        try {
            KLog.d(TAG, "updateNotificationInner status:$status, contentTitle:$contentTitle, contentText:$contentText")

            // Status 65 opens the room, 66 removes the notification, 67 and 68 show or update it
            val notification = if (status >= IKtvBackgroundService.STATUS_KTV_BACKGROUND) {

                buildNotification(
                    status,

                    contentTitle,

                    contentText,
                    cover,
                    smallIconColorful,
                    vibrantColor
                )
            } else {
                null
            }

            when (status) {
                // Uses the intent from updateRoomId, and nothing is started if no room id has been
                // set yet.
                IKtvBackgroundService.STATUS_KTV_ENTER_ROOM_IMEDIATELY ->
                    roomIntent?.let {

                        startActivity(it)
                    }
                IKtvBackgroundService.STATUS_KTV_NOT_BACKGROUND -> {
                    // stopForeground(true) also removes the notification; if the service was never
                    // in the foreground, the posted notification is cancelled by id.
                    if (isForeground) {

                        stopForeground(true)
                        isForeground = false
                    } else {

                        notificationManager.cancel(NOTIFICATION_ID)
                    }
                }
                IKtvBackgroundService.STATUS_KTV_BACKGROUND,
                IKtvBackgroundService.STATUS_KTV_BACKGROUND_UPDATE_UI -> {
                    // The first show goes through startForeground; later calls reuse
                    // NOTIFICATION_ID, so notify replaces the existing notification.
                    if (!isForeground) {
                        if (notification != null) {

                            startForeground(NOTIFICATION_ID, notification)
                            isForeground = true
                        }
                    } else {
                        if (notification != null) {

                            notificationManager.notify(NOTIFICATION_ID, notification)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Failures here are logged and not rethrown, so a bad notification cannot end the
            // binder call with an exception.
            KLog.e(TAG, "updateNotificationInner exception, cause:${ex.cause}, message:${ex.message}")
        }
    }

    private fun buildNotification(
        status: Int,
        contentTitle: String?,
        contentText: String?,
        coverBitmap: Bitmap?,
        smallIconColorful: Boolean,
        vibrantColor: Int
    ): Notification {
        KLog.d(TAG, "buildNotification status:$status, contentTitle:$contentTitle, contentText:$contentText")


        // Channels exist only from API 26, and the channel is created once and reused.
        if (shouldCreateChannel()) {
            createNotificationChannel()
        }


        val builder = NotificationCompat.Builder(this, CHANNEL_ID)


        if (coverBitmap != null && !coverBitmap.isRecycled) {

            builder.setLargeIcon(coverBitmap)
        } else {
            try {

                // Any failure to decode the default cover leaves the notification without a large
                // icon.
                builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.default_song_cover))
            } catch (err: Exception) {

                KLog.e(TAG, "get default cover bitmap error, cause=${err.cause}, message=${err.message}")
            }
        }


        if (shouldShowSmallIcon()) {
            builder.setSmallIcon(R.drawable.ic_music_notification)
        }


        val style = MediaStyle()


        if (smallIconColorful) {
            // From API 26 the color is always applied; below that it is applied only when
            // isColorDark returns false, so the fallback -1 (red, green and blue all 255) is never
            // applied there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || !isColorDark(vibrantColor)) {

                builder.setColorized(true)



                builder.setColor(vibrantColor)
            }
        }


        // MediaStyle is set without actions or a session token, which gives the media layout only.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            .setStyle(style)


            .setContentTitle(contentTitle ?: "unknown")

            .setContentText(contentText ?: "unknown")


            .setContentIntent(contentIntent)

        return builder.build()
    }

    private fun shouldShowSmallIcon(): Boolean {

        // The small icon is left out only on Huawei devices running API 21 or 22.
        return !(DeviceUtils.isHuawei() &&
                (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22))
    }

    fun isColorDark(color: Int): Boolean {
        // Uses weighted luminance; for example, pure white gives darkness 1 - 255/255 = 0, so
        // true, and pure black gives 1, so false.
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness < 0.2
    }

    private fun shouldCreateChannel(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !hasNotificationChannel()
    }

    @RequiresApi(26)
    private fun hasNotificationChannel(): Boolean {
        return notificationManager.getNotificationChannel(CHANNEL_ID) != null
    }

    @RequiresApi(26)
    private fun createNotificationChannel() {
        // IMPORTANCE_LOW posts to this channel without sound.
        val channel = NotificationChannel(CHANNEL_ID, "Lorvenor KTV room running in background", NotificationManager.IMPORTANCE_LOW)

        channel.description = "Shows there is a KTV room running in background in Lorvenor"

        notificationManager.createNotificationChannel(channel)
    }

    private fun updateRoomId(roomId: Long) {
        this.roomId = roomId

        roomIntent = Intent(this, KtvRoomActivity::class.java)



        roomIntent!!.run {
            // These extras are what KtvRoomActivity receives, both from the content intent and
            // from the immediate enter-room status.
            putExtra("extra_room_id", this@KtvNotificationService.roomId)

            putExtra("enter_room_type", 1)


            putExtra("ktv_from", 2)

            putExtra("ktv_enter_exist_room", true)


            // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP
            // reuses an existing room activity in the task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // With a fixed request code and FLAG_UPDATE_CURRENT there is one PendingIntent, and its
        // extras are replaced, so tapping always opens the latest room.
        contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, roomIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Leaves the KTV room when the app's task is removed, so the room does not keep running
        // without its UI.
        val ktvService = ServiceLocator.getService(IKtvBackgroundService::class.java)
        ktvService?.leaveKtvRoom()
    }

}
