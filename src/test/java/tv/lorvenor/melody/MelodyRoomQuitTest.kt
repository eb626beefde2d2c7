/*
 * Plays a real-time singing match end to end under Robolectric and checks that the back button
 * quits the room. Two accounts log in: the app plays as the one logged in last, and the other sign
 * is used only to drive the opponent through race calls. The app routes into matching, the
 * opponent is matched in, and the room activity follows. A back press must show the quit dialog,
 * and confirming it must finish the room. The server must then report that the app's account is in
 * no room. The @After step closes what MelodyKit opened and logs out, so each test starts from no
 * session.
 */
package tv.lorvenor.melody

import android.Manifest
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import tv.athena.auth.api.AuthManager
import tv.lorvenor.main.R
import tv.lorvenor.melody.MelodyKit.next
import tv.lorvenor.melody.MelodyKit.race
import tv.lorvenor.melody.MelodyKit.texts
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.melody.matching.MelodyMatchingActivity

/** Back in the game room asks to quit; quitting leaves the race on the server. */
@RunWith(RobolectricTestRunner::class)
class MelodyRoomQuitTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    /**
     * Asks the server, as the account with this sign, for its current room, and returns the
     * reply's data.has flag.
     */
    private fun inRace(sign: String) = race("getMyCurrentRoomInfo", sign).getAsJsonObject("data").get("has").asBoolean

    @Test
    fun backAsksToQuitAndQuittingLeavesTheRace() {
        MelodyKit.start()
        // Frame callbacks are held back from here on, so they do not run while the screens below
        // are driven.
        ShadowChoreographer.setPaused(true)
        val otherSign = AppSession.login("81200000513")
        // Logged in last, so this is the account the app acts as; otherSign only speaks for the
        // second player.
        val sign = AppSession.login("81200000514")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        race("match", otherSign)
        val room = next(matching, MelodyRoomActivity::class.java)
        // Server state is checked only after the fragment tagged top_fragment has attached, which
        // marks the room as entered.
        waitFor("room entered") { room.supportFragmentManager.findFragmentByTag("top_fragment") != null }
        assertTrue(inRace(sign))

        room.onBackPressed()
        // Several dialogs may have been shown during matching. This takes the last one still
        // showing whose text holds the quit prompt, and it throws if none matches.
        val quit = ShadowDialog.getShownDialogs().last {
            it.isShowing && texts(it.window!!.decorView).contains(room.getString(R.string.room_quit_dialog))
        } as AlertDialog
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("room closed") { room.isFinishing }
        // Polled, because the server learns of the quit only after the activity has begun
        // finishing.
        waitFor("left the race") { !inRace(sign) }
    }
}
