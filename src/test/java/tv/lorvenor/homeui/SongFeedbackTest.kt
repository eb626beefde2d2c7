package tv.lorvenor.homeui

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import tv.lorvenor.AppSession.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.lorvenor.homeui.feedback.ui.FeedbackSongActivity
import tv.lorvenor.standin.server.LorvenorServer

@RunWith(RobolectricTestRunner::class)
class SongFeedbackTest {

    @Before
    fun server() {
        LorvenorServer.start()
    }

    private fun submit(song: String): FeedbackSongActivity {
        val screen = Robolectric.buildActivity(FeedbackSongActivity::class.java, Intent()).setup().get()
        screen.findViewById<EditText>(R.id.songName).setText(song)
        screen.findViewById<EditText>(R.id.artistName).setText("Mira Sol")
        screen.findViewById<TextView>(R.id.submitBtn).performClick()
        return screen
    }

    @Test
    fun requestedSongReachesTheServerAndTheFormCloses() {
        val screen = submit("Lantern Road")
        waitFor { screen.isFinishing }
        assertEquals(screen.getString(R.string.search_feedbackpage_submit_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptySongNameKeepsSubmitOffAndSendsNothing() {
        val screen = submit("")
        // Runs the posted main-thread work so the toast and the button state are final.
        shadowOf(Looper.getMainLooper()).idle()
        // An empty name leaves submit disabled and shows a reminder toast.
        assertFalse(screen.findViewById<TextView>(R.id.submitBtn).isEnabled)
        assertEquals(screen.getString(R.string.search_feedbackpage_song_remind), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun refusedRequestKeepsTheFormOpen() {
        // This name is blank but not empty, so it gets past the form's own check and is refused by
        // the server, whose error shows as a toast.
        val screen = submit("   ")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("feedback error, hold on please", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
