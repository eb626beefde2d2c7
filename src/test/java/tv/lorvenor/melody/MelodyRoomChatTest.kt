package tv.lorvenor.melody

import android.Manifest
import android.view.View
import android.widget.EditText
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import tv.athena.auth.api.AuthManager
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.main.R
import tv.lorvenor.melody.MelodyKit.next
import tv.lorvenor.melody.MelodyKit.race
import tv.lorvenor.melody.MelodyKit.texts
import tv.lorvenor.melody.matching.MelodyMatchingActivity

/** A line typed from the game room's bottom bar goes out on the room's channel and comes back into its chat. */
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
        ShadowChoreographer.setPaused(true)
        val otherSign = AppSession.login("81200000523")
        AppSession.login("81200000524")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        race("match", otherSign)
        val room = next(matching, MelodyRoomActivity::class.java)
        val rid = room.intent.getLongExtra("extra_room_id", 0)
        val beat = { race("heartbeat", otherSign, rid); Unit }
        race("enter", otherSign, rid)
        waitFor("room entered", 30, beat) { room.supportFragmentManager.findFragmentByTag("chat_fragment")?.view != null }
        val chat = room.supportFragmentManager.findFragmentByTag("chat_fragment")!!.view!!
        waitFor("the room's greeting once its channel is joined", 30, beat) { texts(chat).contains(room.getString(R.string.room_screen_text)) }

        room.findViewById<View>(R.id.bottom_input_tv).performClick()
        waitFor("input") { room.supportFragmentManager.findFragmentByTag("InputFragment")?.view != null }
        val input = room.supportFragmentManager.findFragmentByTag("InputFragment")!!.view!!
        input.findViewById<EditText>(R.id.bottom_input_et).setText("who sang that")
        input.findViewById<View>(R.id.bottom_send).performClick()
        waitFor("the line in the chat", 30, beat) { texts(chat).contains("who sang that") }
    }
}
