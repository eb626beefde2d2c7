/*
 * Sends chat lines from the game room's bottom bar and waits for them to come back into the room's
 * chat fragment. Two accounts log in, and the first one's sign drives the other player over HTTP.
 * After matching and entering, the test waits for the room's greeting before typing. The first
 * line goes out through the InputFragment. The second is sent from the @ on the other player's
 * card, with the prefilled name kept and text appended.
 */
package tv.lorvenor.melody

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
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

/** A line typed from the game room's bottom bar goes out on the room's channel and comes back into its chat; the @ on a card answers a player by name. */
@RunWith(RobolectricTestRunner::class)
class MelodyRoomChatTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    @Test
    fun aLineTypedInTheGameRoomShowsInItsChat() {
        MelodyKit.start()
        // Robolectric's choreographer is paused for this test.
        ShadowChoreographer.setPaused(true)
        val otherSign = AppSession.login("81200000523")
        val other = AccountManager.getUserId()
        AppSession.login("81200000524")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        // The other player queues after this user's matching screen is open.
        race("match", otherSign)
        val room = next(matching, MelodyRoomActivity::class.java)
        val rid = room.intent.getLongExtra("extra_room_id", 0)
        val beat = { race("heartbeat", otherSign, rid); Unit }
        race("enter", otherSign, rid)
        // The chat fragment is added after the room starts, so the test waits for its view while
        // sending the other player's heartbeats.
        waitFor("room entered", 30, beat) { room.supportFragmentManager.findFragmentByTag("chat_fragment")?.view != null }
        val chat = room.supportFragmentManager.findFragmentByTag("chat_fragment")!!.view!!
        // Typing starts only after the greeting appears, because it marks the room's channel as
        // joined.
        waitFor("the room's greeting once its channel is joined", 30, beat) { texts(chat).contains(room.getString(R.string.room_screen_text)) }

        // Tapping the bottom bar's text opens the InputFragment, which the test waits for by tag.
        room.findViewById<View>(R.id.bottom_input_tv).performClick()
        waitFor("input") { room.supportFragmentManager.findFragmentByTag("InputFragment")?.view != null }
        val input = room.supportFragmentManager.findFragmentByTag("InputFragment")!!.view!!
        input.findViewById<EditText>(R.id.bottom_input_et).setText("who sang that")
        input.findViewById<View>(R.id.bottom_send).performClick()
        // The typed line is not added to the chat at once. The test polls until it comes back
        // through the room's channel.
        waitFor("the line in the chat", 30, beat) { texts(chat).contains("who sang that") }

        // The @ on another player's card opens the input on "@name "; the line goes out to him by name.
        val grid = room.findViewById<RecyclerView>(R.id.audience_list)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { texts(it).contains("user$other") }.performClick()
        waitFor("his card") { room.supportFragmentManager.findFragmentByTag("PersonalMaterial")?.view != null }
        // The @ button on the card reopens the InputFragment with the player's name filled in.
        room.supportFragmentManager.findFragmentByTag("PersonalMaterial")!!.view!!.findViewById<View>(R.id.personal_at).performClick()
        // The field must read exactly "@user" plus the other id plus a trailing space.
        waitFor("input on his name") { room.supportFragmentManager.findFragmentByTag("InputFragment")?.view
                ?.findViewById<EditText>(R.id.bottom_input_et)?.text.toString() == "@user$other " }
        val answer = room.supportFragmentManager.findFragmentByTag("InputFragment")!!.view!!
        // append, not setText, so the "@name " prefix stays in front of the answer.
        answer.findViewById<EditText>(R.id.bottom_input_et).append("nice one")
        answer.findViewById<View>(R.id.bottom_send).performClick()
        // The answer passes when the chat holds "nice one" and some chat text contains " @user"
        // with a leading space; the exact id is not checked there.
        waitFor("the answer in the chat, sent to him", 30, beat) { texts(chat).contains("nice one") && texts(chat).any { it.contains(" @user") } }
    }
}
