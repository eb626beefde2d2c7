/*
 * A tap on another player in the room's audience grid opens his card, and the card's follow button
 * toggles following him. Two accounts log in, and the first one's sign drives the other player
 * over HTTP. This user opens matching first, the other player queues and enters, and the test
 * waits for his cell in the grid. It then clicks the card's follow button twice and checks the
 * server's follow state after each click.
 */
package tv.lorvenor.melody

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.After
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
import tv.lorvenor.melody.MelodyKit.texts
import tv.lorvenor.melody.matching.MelodyMatchingActivity

/** A tap on another player in the game room's grid opens his card; its follow button follows him and, tapped again, unfollows. */
@RunWith(RobolectricTestRunner::class)
class MelodyPersonalCardTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    @Test
    fun theCardOfAnotherPlayerFollowsAndUnfollowsHim() {
        MelodyKit.start()
        // Robolectric's choreographer is paused for this test.
        ShadowChoreographer.setPaused(true)
        val otherSign = AppSession.login("81200000525")
        val other = AccountManager.getUserId()
        AppSession.login("81200000526")
        val me = AccountManager.getUserId()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        // The other player queues after this user's matching screen is already open.
        race("match", otherSign)
        val room = next(matching, MelodyRoomActivity::class.java)
        val rid = room.intent.getLongExtra("extra_room_id", 0)
        val beat = { race("heartbeat", otherSign, rid); Unit }
        race("enter", otherSign, rid)
        waitFor("room entered", 30, beat) { room.findViewById<View>(R.id.audience_list) != null }
        val grid = room.findViewById<RecyclerView>(R.id.audience_list)
        // Re-reads the grid's current children on each call and returns the first cell whose texts
        // include the other user's name, or null.
        val cell = { (0 until grid.childCount).map { grid.getChildAt(it) }.firstOrNull { texts(it).contains("user$other") } }
        waitFor("the other player in the grid", 30, beat) { cell() != null }

        cell()!!.performClick()
        waitFor("his card") { room.supportFragmentManager.findFragmentByTag("PersonalMaterial")?.view != null }
        val follow = room.supportFragmentManager.findFragmentByTag("PersonalMaterial")!!.view!!.findViewById<TextView>(R.id.personal_follow)
        // Asks the server on each call. It returns data.state for this user following the other.
        val state = { MelodyKit.api("/lorvenor-follow/followStateWithUser?source=$me&target=$other").getAsJsonObject("data").get("state").asInt }
        // The card looks up the follow state as it opens; a user taps once it has answered.
        val opened = System.currentTimeMillis()
        // Waits a fixed 2 s of wall time; the condition checks only the elapsed time since the
        // card opened.
        waitFor("the card's follow state") { System.currentTimeMillis() - opened > 2000 }
        follow.performClick()
        // Follow counts as done only when the server says 1 and the button shows the
        // profile_followed text.
        waitFor("followed", 10, beat) { state() == 1 && follow.text == room.getString(R.string.profile_followed) }
        follow.performClick()
        // After the second click, only the server's state is checked for the unfollow.
        waitFor("unfollowed", 10, beat) { state() == 0 }
    }
}
