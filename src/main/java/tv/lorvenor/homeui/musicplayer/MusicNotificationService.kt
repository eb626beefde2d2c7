/*
 * Shows a media-style "now playing" notification for the music player and turns its buttons back
 * into player commands. Clients bind, get the binder built in onCreate and call
 * updateNotificationWithCover. loadCoverAndNotify fetches the cover through IImageService and
 * picks an accent color with Palette. updateNotificationInner then builds the notification and
 * moves the service into or out of the foreground according to the state. The play and pause
 * buttons are PendingIntents aimed back at this service, and onStartCommand forwards them to
 * IMusicPlayerService. updateGeneration and isForeground are shared state, and both are changed
 * only while holding the service's monitor.
 */
package tv.lorvenor.homeui.musicplayer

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
import android.os.RemoteCallbackList
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v7.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.util.DeviceUtils
import tv.lorvenor.homeui.IMusicNotification
import tv.lorvenor.homeui.MusicNotificationCallback
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.IMusicPlayerService

class MusicNotificationService : Service() {

    companion object {
        private const val TAG = "MusicNotificationService"
        private const val INTENT_PLAY = "INTENT_PLAY"
        private const val INTENT_PAUSE = "INTENT_PAUSE"
        private const val REQUEST_CODE_PLAY = 191
        private const val REQUEST_CODE_PAUSE = 192
        private const val REQUEST_CONTENT = 193
        private const val NOTIFICATION_ID = 2002
        private const val NOTIFICATION_CHANNEL_ID = "tv.lorvenor.homeui.musicplayer.MusicNotificationService"
    }

    /**
     * Created in onCreate and returned from every onBind, so all bound clients share one stub and
     * one callback list.
     */
    private lateinit var mBinder: IMusicNotification.Stub

    /**
     * Set only by updateNotificationInner. It decides whether state 1 calls startForeground or a
     * plain notify, and whether other states call stopForeground or cancel.
     */
    private var isForeground = false
    // Guarded by this service instance. Each update takes a new value, and a cover callback
    // posts only when no later update has arrived since it started.
    private var updateGeneration = 0
    /**
     * Registered and unregistered through the binder, reachable from outside through getCallbacks,
     * and killed in onDestroy so remaining registrations are dropped.
     */
    private val callbacks: RemoteCallbackList<MusicNotificationCallback> = RemoteCallbackList()
    fun getCallbacks(): RemoteCallbackList<MusicNotificationCallback> = callbacks

    private lateinit var mNotificationManager: NotificationManager
    private lateinit var playIntent: Intent
    private lateinit var playPendingIntent: PendingIntent
    private lateinit var pauseIntent: Intent
    private lateinit var pausePendingIntent: PendingIntent
    private var launchIntent: Intent? = null
    private var contentPendingIntent: PendingIntent? = null



    override fun onCreate() {
        super.onCreate()
        KLog.info(TAG, "onCreate")

        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        playIntent = Intent(this, MusicNotificationService::class.java)
        playIntent.putExtra(INTENT_PLAY, true)
        // Both intents target this same service. Intent equality ignores extras, so the separate
        // request codes are what keep the play and pause PendingIntents distinct.
        // FLAG_UPDATE_CURRENT refreshes the extras if a matching one already exists.
        playPendingIntent = PendingIntent.getService(this, REQUEST_CODE_PLAY, playIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        pauseIntent = Intent(this, MusicNotificationService::class.java)
        pauseIntent.putExtra(INTENT_PAUSE, true)
        pausePendingIntent = PendingIntent.getService(this, REQUEST_CODE_PAUSE, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Tapping the notification body opens the app's launcher activity through
        // contentPendingIntent.
        launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        contentPendingIntent = PendingIntent.getActivity(this, REQUEST_CONTENT, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        mBinder = object : IMusicNotification.Stub() {
            override fun register(callback: MusicNotificationCallback?) {
                callback?.apply {
                    callbacks.register(this)
                }
            }

            override fun unregister(callback: MusicNotificationCallback?) {
                callback?.apply {
                    callbacks.unregister(this)
                }
            }

            override fun updateNotificationWithCover(state: Int, songName: String?, singerName: String?, coverUrl: String?) {
                loadCoverAndNotify(state, songName, singerName, coverUrl)
            }

        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        KLog.info(TAG, "onStartCommand")
        // Reached when a notification button fires: play maps to recoveryPlay and pause to pause.
        // Play is checked first, so an intent that carries both extras only resumes. If no
        // IMusicPlayerService is registered, nothing happens.
        if (intent?.hasExtra(INTENT_PLAY) == true && intent.getBooleanExtra(INTENT_PLAY, false)) {
            ServiceLocator.getService(IMusicPlayerService::class.java)?.apply {
                this.recoveryPlay()
            }
        }
        else if (intent?.hasExtra(INTENT_PAUSE) == true && intent.getBooleanExtra(INTENT_PAUSE, false)) {
            ServiceLocator.getService(IMusicPlayerService::class.java)?.apply {
                this.pause()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.info(TAG, "onDestroy")
        callbacks.kill()
    }

    override fun onBind(intent: Intent): IBinder {
        KLog.info(TAG, "onBind intent:$intent")

        try {
            // Also starting the service keeps it alive as a started service, which startForeground
            // needs. A failure is only logged, and the binder is still returned.
            startService(Intent(applicationContext, javaClass))
        } catch (e: Exception) {
            KLog.error(TAG, "onBind Error=$e")
        }
        return mBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // When the last client unbinds, the started state from onBind is ended too, so the service
        // can be destroyed.
        stopSelf()
        return super.onUnbind(intent)
    }

    /**
     * Takes a new generation first, so any cover load still in flight for an earlier update will
     * be ignored. With an empty or null URL it posts at once with no bitmap, which shows the
     * default cover. If IImageService is missing, nothing is posted.
     */
    private fun loadCoverAndNotify(state: Int, songName: String?, singerName: String?, coverUrl: String?) {
        var bmap: Bitmap? = null
        // Example: a first update takes 1, and a second update takes 2 before the first cover
        // arrives. The first callback then sees 1 != 2 and is dropped, so a slow, stale cover
        // cannot overwrite the newer song.
        val generation = synchronized(this) { ++updateGeneration }
        if (coverUrl?.isNotEmpty() == true) {
            ServiceLocator.getService(IImageService::class.java)?.apply {
                this.downloadBitmap(this@MusicNotificationService, coverUrl, object : RequestListener<Bitmap>{
                    // bmap is still null here, so the notification falls back to the default
                    // cover. Returning true tells Glide the listener handled the result.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        updateIfCurrent(generation, state, songName, singerName, bmap)
                        return true
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        bmap = resource
                        bmap?.apply {
                            // Palette cannot read a recycled bitmap, so that case skips coloring
                            // and falls through to the plain update below.
                            if (!this.isRecycled) {
                                Palette.from(this).generate(object : Palette.PaletteAsyncListener {
                                    override fun onGenerated(palette: Palette?) {
                                        // Swatches are tried in this order: vibrant, dark vibrant,
                                        // muted, dominant. White is used when the palette or all
                                        // four swatches are missing.
                                        val color =
                                            if (palette?.vibrantSwatch != null) {
                                                palette.vibrantSwatch?.rgb ?: Color.WHITE
                                            } else if (palette?.darkVibrantSwatch != null) {
                                                palette.darkVibrantSwatch?.rgb ?: Color.WHITE
                                            } else if (palette?.mutedSwatch != null) {
                                                palette.mutedSwatch?.rgb ?: Color.WHITE
                                            } else if (palette?.dominantSwatch != null) {
                                                palette.dominantSwatch?.rgb ?: Color.WHITE
                                            } else {
                                                Color.WHITE
                                            }
                                        updateIfCurrent(generation, state, songName, singerName, bmap, true, color)
                                    }
                                })
                                return true
                            }
                        }

                        // Reached when the resource is null or already recycled. buildNotification
                        // then uses the default cover.
                        updateIfCurrent(generation, state, songName, singerName, bmap)
                        return true
                    }
                })
            }
        }
        else {
            updateNotificationInner(state, songName, singerName, bmap)
        }
    }

    /**
     * The check and the post run under one lock, so a newer update cannot slip in between them.
     * The nested lock in updateNotificationInner is the same monitor, which the same thread can
     * enter again.
     */
    private fun updateIfCurrent(generation: Int, state: Int, songName: String?, singerName: String?, bitmap: Bitmap?,
                                bKLColor: Boolean = false, color: Int = Color.WHITE) {
        synchronized(this) {
            if (generation == updateGeneration) {
                updateNotificationInner(state, songName, singerName, bitmap, bKLColor, color)
            }
        }
    }

    @Synchronized
    private fun updateNotificationInner(state: Int, songName: String?, singerName: String?, bitmap: Bitmap?,
                                        bKLColor: Boolean = false, color: Int = Color.WHITE) {
        try {
            KLog.info(TAG, "updateNotificationInner songName:$songName, state:$state, singerName:$singerName")
            // Only states 1 and 2 build a notification. Any other value means "no playback" and
            // clears it.
            val notification: Notification? = when (state) {
                2,
                1 -> buildNotification(state, songName, singerName, bitmap, bKLColor, color)
                else -> null
            }

            when (state) {
                1 -> { // playing
                    if (!isForeground) {
                        notification?.apply {
                            startForeground(NOTIFICATION_ID, this)
                            isForeground = true
                        }
                    }
                    else {
                        notification?.apply {
                            mNotificationManager.notify(NOTIFICATION_ID, this)
                        }
                    }
                }
                2 -> { // paused
                    if (isForeground) {
                        // Passing false leaves the notification up but no longer tied to the
                        // foreground. It is then replaced with the paused version showing a Play
                        // button. If the service is already out of the foreground, a paused update
                        // changes nothing.
                        stopForeground(false)
                        isForeground = false
                        notification?.apply {
                            mNotificationManager.notify(NOTIFICATION_ID, this)
                        }
                    }
                }
                else -> {
                    if (isForeground) {
                        // Passing true removes the foreground notification together with the
                        // foreground state. Otherwise the last posted notification is canceled by
                        // its id.
                        stopForeground(true)
                        isForeground = false
                    } else {
                        mNotificationManager.cancel(NOTIFICATION_ID)
                    }
                }
            }
        }
        catch (e: Exception) {
            // Every failure from building or posting is swallowed here, so a bad update never
            // crashes the binder call or the Glide callback.
            KLog.error(TAG, "updateNotificationInner exception, cause:${e.cause}, message:${e.message}")
        }
    }

    private fun buildNotification(state: Int, songName: String?, singerName: String?, bitmap: Bitmap?, bKLColor: Boolean, color: Int): Notification {
        KLog.info(TAG, "buildNotification songName:$songName, state:$state, singerName:$singerName")
        // On API 26+ the channel is created lazily on the first build. needsNotificationChannel
        // checks the API level first, so the O-only lookup never runs on older systems.
        if (needsNotificationChannel()) {
            createChannel()
        }

        val mBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)

        // At most one action is added, so its index is 0. It stays -1 for states other than 1 and
        // 2.
        var actionIndex = -1
        when(state) {
            1 -> { // playing
                mBuilder.addAction(R.drawable.ic_music_notification_pause_btn, "Pause", pausePendingIntent)
                actionIndex = 0
            }
            2 -> { // paused
                mBuilder.addAction(R.drawable.ic_music_notification_play_btn, "Play", playPendingIntent)
                actionIndex = 0
            }
        }


        // A recycled bitmap cannot be drawn, so it is treated like a missing cover.
        if (bitmap != null && !bitmap.isRecycled) {
            mBuilder.setLargeIcon(bitmap)
        }
        else {//set default icon
            try {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.default_song_cover))
            }
            catch (e: Exception) {
                KLog.error(TAG, "get default cover bitmap error, cause=${e.cause}, message=${e.message}")
            }
        }

        //Android 5.0 and 5.1 on Huawei devices
        if (canShowSmallIcon()) {
            mBuilder.setSmallIcon(R.drawable.ic_music_notification)
        }

        // Media notification style.
        val style = android.support.v4.media.app.NotificationCompat.MediaStyle()
        // Puts the single Play or Pause button in the collapsed media view.
        if (actionIndex >= 0) {
            style.setShowActionsInCompactView(actionIndex)
        }

        // On API 26+ the extracted color is always applied. Below that it is applied only to dark
        // colors. Example: the white fallback gives 1 − 255/255 = 0 < 0.2, so it counts as light
        // and is skipped there.
        if (bKLColor && (Build.VERSION.SDK_INT >= 26 || !isLightColor(color))) {
            mBuilder.setColorized(true)
            mBuilder.setColor(color)
        }

        // A missing song or singer name is shown as "unknown".
        return mBuilder
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(style)
                .setContentTitle(songName ?: "unknown")
                .setContentText(singerName ?: "unknown")
                .setContentIntent(contentPendingIntent)
                .build()

    }
    /**
     * The small icon is not set on Huawei devices running Android 5.0 and 5.1.
     */
    private fun canShowSmallIcon(): Boolean {
        return if (DeviceUtils.isHuawei()) {
            Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1
        } else true
    }

    /**
     * Darkness is one minus the weighted RGB luminance scaled to 0..1. Below 0.2 counts as light.
     * Example: pure black gives 1 − 0 = 1, so it is not light.
     */
    fun isLightColor(color: Int): Boolean = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.2

    private fun needsNotificationChannel(): Boolean = Build.VERSION.SDK_INT >= 26 && !hasNotificationChannel()

    @RequiresApi(Build.VERSION_CODES.O)
    private fun hasNotificationChannel(): Boolean = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) != null

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        // Low importance lets the channel post without sound.
        val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Lorvenor Now Playing", NotificationManager.IMPORTANCE_LOW)
        channel.description = "Shows what music is currently playing in Lorvenor"
        mNotificationManager.createNotificationChannel(channel)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Removing the app's task stops playback, so no orphaned foreground notification keeps
        // playing.
        ServiceLocator.getService(IMusicPlayerService::class.java)?.apply {
            this.stop()
        }
    }
}
