package tv.lorvenor.melody

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.melody.MelodyKit.next
import tv.lorvenor.melody.MelodyKit.race
import tv.lorvenor.melody.MelodyKit.texts
import tv.lorvenor.melody.MelodyKit.waitFor
import tv.lorvenor.melody.matching.MelodyMatchingActivity
import tv.lorvenor.melody.ui.gift.GiftViewModel

/** Leaving the game room: the quit dialog on back, a game that ended before it was entered, a gift with no room. */
@RunWith(RobolectricTestRunner::class)
class MelodyRoomExitTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    private fun inRace(sign: String) = race("getMyCurrentRoomInfo", sign).getAsJsonObject("data").get("has").asBoolean

    @Test
    fun backAsksToQuitAndQuittingLeavesTheRace() {
        MelodyKit.start()
        val otherSign = MelodyKit.login("81200000513")
        val sign = MelodyKit.login("81200000514")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        race("match", otherSign)
        val room = next(matching, MelodyRoomActivity::class.java)
        waitFor("room entered") { room.supportFragmentManager.findFragmentByTag("top_fragment") != null }
        assertTrue(inRace(sign))

        room.onBackPressed()
        val quit = ShadowDialog.getShownDialogs().last {
            it.isShowing && texts(it.window!!.decorView).contains(room.getString(R.string.room_quit_dialog))
        } as AlertDialog
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("room closed") { room.isFinishing }
        waitFor("left the race") { !inRace(sign) }
    }

    @Test
    fun enteringAGameThatHasEndedClosesTheRoom() {
        MelodyKit.start()
        val otherSign = MelodyKit.login("81200000515")
        val sign = MelodyKit.login("81200000516")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        race("match", otherSign)
        race("match", sign)
        val rid = race("queryLastMatch", sign).getAsJsonObject("data").get("rid").asLong
        race("leave", otherSign, rid)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(INavigator::class.java)!!.navigateMelodyRoomActivity(host, rid, 1)
        val room = next(host, MelodyRoomActivity::class.java)
        waitFor("room closed") { room.isFinishing }
        assertNull(room.supportFragmentManager.findFragmentByTag("top_fragment"))
    }

    @Test
    fun aGiftWithNoRoomIsRefused() {
        MelodyKit.start()
        RoomHolder.getRoom()?.let { RoomHolder.clearRoom(it) }
        GiftViewModel(RuntimeEnvironment.getApplication()).sendGift()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gift_sent_to_sing_only), ShadowToast.getTextOfLatestToast())
    }
}
