/*
 * Matches two accounts into a game room and follows the lead singer from the panel. This device
 * plays the second login, while the first login's sign drives the other player over HTTP through
 * MelodyKit.race. The other player queues before this user routes to matching. The test sends his
 * enter call and passes his heartbeat to each wait. After the click it reads the follow state back
 * from the server through MelodyKit.api.
 */
package tv.lorvenor.melody

import android.Manifest
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.main.R
import tv.lorvenor.melody.MelodyKit.next
import tv.lorvenor.melody.MelodyKit.race
import tv.lorvenor.melody.matching.MelodyMatchingActivity

/** Before each rob the lead-singer panel shows the song's lead singer, here the other player; its follow button follows him. */
@RunWith(RobolectricTestRunner::class)
class MelodyLeadSingerFollowTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    @Test
    fun theLeadSingerPanelFollowsTheLeadSinger() {
        MelodyKit.start()
        // Robolectric's choreographer is paused for this test.
        ShadowChoreographer.setPaused(true)
        val leadSign = AppSession.login("81200000529")
        // The id is read right after the first login, because the second login replaces the app's
        // current user.
        val lead = AccountManager.getUserId()
        AppSession.login("81200000530")
        val me = AccountManager.getUserId()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The player who waited first leads the songs.
        race("match", leadSign)
        // Routes to matching only after the other player is already queued on the server.
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        val room = next(matching, MelodyRoomActivity::class.java)
        val rid = room.intent.getLongExtra("extra_room_id", 0)
        // Wraps the other player's heartbeat for the room as a no-result lambda, handed to each
        // waitFor below.
        val beat = { race("heartbeat", leadSign, rid); Unit }
        race("enter", leadSign, rid)
        waitFor("room entered", 30, beat) { room.supportFragmentManager.findFragmentByTag("melody_fragment")?.view != null }
        val follow = room.supportFragmentManager.findFragmentByTag("melody_fragment")!!.view!!.findViewById<View>(R.id.tv_follow)
        // The follow button shows only once the panel holds the lead singer, so the test waits for
        // VISIBLE before clicking.
        waitFor("the panel's follow button", 30, beat) { follow.visibility == View.VISIBLE }

        follow.performClick()
        // A successful follow hides the button as INVISIBLE.
        waitFor("followed", 10, beat) { follow.visibility == View.INVISIBLE }
        // The server must report state 1 in data.state for this user as source and the lead as
        // target.
        assertEquals(1, MelodyKit.api("/lorvenor-follow/followStateWithUser?source=$me&target=$lead").getAsJsonObject("data").get("state").asInt)
    }
}
