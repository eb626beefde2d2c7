/*
 * Drives the music player through its service-locator interface in Robolectric and checks what a
 * PlayerBar and the notification manager show. Each test makes a song file that the shadow
 * MediaPlayer accepts and toggles a FileSource. It then polls with waitFor, which idles the main
 * looper, until the player state and the bar views settle, and only then asserts. The first test
 * also wires MusicNotificationService's binder so that a bind to it connects, and checks the
 * notification that gets posted. The second closes the bar and expects a later play, and a newly
 * built bar, to show it again.
 */
package tv.lorvenor.homeui

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.lorvenor.homeui.api.FileSource
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.musicplayer.MusicNotificationService
import tv.lorvenor.homeui.musicplayer.PlayerBar
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MusicPreviewTest {

    @Test
    fun previewShowsInPlayerBarAndPauses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppContext.init(activity.application)
        val song = playableSong(activity, "preview.mp3")
        val service = Robolectric.buildService(MusicNotificationService::class.java).create().get()
        // Robolectric hands this binder to any bindService call for that component, so a bind to
        // the notification service reaches the instance created above.
        shadowOf(activity.application).setComponentNameAndServiceForBindService(
            ComponentName(activity, MusicNotificationService::class.java), service.onBind(Intent()))
        val player = ServiceLocator.getService(IMusicPlayerService::class.java)!!
        val bar = PlayerBar(activity)

        // The unique id "7" is checked through dataSource below, and the title and artist are what
        // the bar shows joined as "Song - Singer".
        player.toggleMusic(FileSource(song.path, "7", "Song", "Singer"))
        waitFor { player.playState == 1 && bar.song_info_tv_f!!.text.toString() == "Song - Singer" }
        assertEquals(1, player.playState)
        assertEquals("Song - Singer", bar.song_info_tv_f!!.text.toString())
        assertEquals("7", player.dataSource.getUniqueId())
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        waitFor { notifications.size() == 1 }
        // "android.title" is the notification's title extra, so the notification carries the song
        // title alone, without the artist.
        assertEquals("Song", notifications.allNotifications[0].extras.getString("android.title"))

        // Toggling the same source a second time must move playState from 1 to 2.
        player.toggleMusic(FileSource(song.path, "7", "Song", "Singer"))
        waitFor { player.playState == 2 }
        assertEquals(2, player.playState)
    }

    /** A bar the user closed shows again when a song starts, and so does the bar of a screen opened after. */
    @Test
    fun closedBarReopensForTheNextSongAndOnTheNextScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppContext.init(activity.application)
        val song = playableSong(activity, "reopen.mp3")
        val player = ServiceLocator.getService(IMusicPlayerService::class.java)!!
        val bar = PlayerBar(activity)
        player.toggleMusic(FileSource(song.path, "8", "Song", "Singer"))
        waitFor { player.playState == 1 && bar.song_info_tv_f!!.text.toString() == "Song - Singer" }
        // Runs what the start of play posted to the main thread before the close button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle()

        // Closing must move playState to 3 and hide this bar.
        bar.play_close_f!!.performClick()
        waitFor { player.playState == 3 }
        assertEquals(View.GONE, bar.visibility)
        player.toggleMusic(FileSource(song.path, "8", "Song", "Singer"))
        waitFor { player.playState == 1 && bar.visibility == View.VISIBLE }
        // Lets the updates posted by the restart run before a fresh bar is built and checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, PlayerBar(activity).visibility)
    }

    /** A short file that the shadow player plays as a two-minute song. */
    private fun playableSong(activity: Activity, name: String) = File(activity.cacheDir, name).apply {
        // The sixteen zero bytes only give the path a file; the duration the shadow reports comes
        // from MediaInfo, which sets 120000 ms with a preparation delay of 0.
        writeBytes(ByteArray(16))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(120000, 0))
    }

    /**
     * Polls every 20 ms for up to 5000 ms and idles the main looper between checks so posted UI
     * work runs; on timeout it returns quietly and leaves the next step to fail.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
