/*
 * Checks two ways out of the game room. In the first, both players queue and are matched on the
 * server without any screen. The test reads the room id from queryLastMatch, and the other player
 * leaves before this user opens the room through INavigator. The room then has to finish on its
 * own without adding its top fragment. In the second, a gift sent while RoomHolder holds no room
 * is refused with a toast.
 */
package tv.lorvenor.melody

import android.Manifest
import android.app.Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.melody.MelodyKit.next
import tv.lorvenor.melody.MelodyKit.race
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.melody.ui.gift.GiftViewModel

/** Leaving the game room: a game that ended before it was entered, a gift with no room. */
@RunWith(RobolectricTestRunner::class)
class MelodyRoomExitTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    @Test
    fun enteringAGameThatHasEndedClosesTheRoom() {
        MelodyKit.start()
        // Robolectric's choreographer is paused for this test.
        ShadowChoreographer.setPaused(true)
        val otherSign = AppSession.login("81200000515")
        val sign = AppSession.login("81200000516")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        race("match", otherSign)
        // Both players queue over HTTP, so the match happens on the server with no matching
        // screen.
        race("match", sign)
        // The room id comes from data.rid of this user's last match.
        val rid = race("queryLastMatch", sign).getAsJsonObject("data").get("rid").asLong
        // The other player leaves before this user enters, which ends the game ahead of time.
        race("leave", otherSign, rid)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(INavigator::class.java)!!.navigateMelodyRoomActivity(host, rid, 1)
        val room = next(host, MelodyRoomActivity::class.java)
        // The room finishes itself, so the test polls isFinishing rather than closing it.
        waitFor("room closed") { room.isFinishing }
        // The top_fragment tag is expected never to have been added.
        assertNull(room.supportFragmentManager.findFragmentByTag("top_fragment"))
    }

    @Test
    fun aGiftWithNoRoomIsRefused() {
        MelodyKit.start()
        // Clears any held room, so the gift below has no room to go to.
        RoomHolder.getRoom()?.let { RoomHolder.clearRoom(it) }
        GiftViewModel(RuntimeEnvironment.getApplication()).sendGift()
        // The refusal shows as the latest toast, with the gift_sent_to_sing_only text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gift_sent_to_sing_only), ShadowToast.getTextOfLatestToast())
    }
}
