/*
 * Checks that the free flower refilled in the room's bottom bar is sent to the player who is
 * singing. The singer account logs in first and its uid is kept, then the app's account logs in,
 * matches and enters a room alongside it. The main looper's clock is pushed past one minute so the
 * gift count reads 1. A stage observer then robs for the singer when robbing opens and taps the
 * gift button once singing starts. Every wait sends a singer heartbeat, and the test ends when the
 * server counts one flower received by the singer.
 */
package tv.lorvenor.melody

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.os.Looper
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
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.main.R
import tv.lorvenor.melody.MelodyKit.next
import tv.lorvenor.melody.MelodyKit.race
import tv.lorvenor.melody.matching.MelodyMatchingActivity
import tv.lorvenor.melody.viewmodel.MelodyViewModel
import java.time.Duration

/** The bottom bar refills a free flower a minute into the game; tapped while another player sings, it goes to him. */
@RunWith(RobolectricTestRunner::class)
class MelodySingerGiftTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    @Test
    fun theFreeFlowerGoesToThePlayerSinging() {
        MelodyKit.start()
        // Frame callbacks are held back for the rest of the test.
        ShadowChoreographer.setPaused(true)
        val singerSign = AppSession.login("81200000527")
        val singer = AccountManager.getUserId()
        AppSession.login("81200000528")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        race("match", singerSign)
        val room = next(matching, MelodyRoomActivity::class.java)
        val rid = room.intent.getLongExtra("extra_room_id", 0)
        // A singer heartbeat, wrapped to return Unit so it fits the callback slot of each waitFor
        // below.
        val beat = { race("heartbeat", singerSign, rid); Unit }
        race("enter", singerSign, rid)
        // The gift count view exists once the room has entered and inflated its bottom bar.
        waitFor("room entered", 30, beat) { room.findViewById<View>(R.id.giftCount) != null }
        // Advances the main looper's clock by 61 seconds without real waiting, which takes it past
        // the one-minute refill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // The bottom bar must show a count of exactly 1 after the refill.
        waitFor("a free flower", 10, beat) { room.findViewById<TextView>(R.id.giftCount).text.toString() == "1" }

        val game = ViewModelProviders.of(room).get(MelodyViewModel::class.java)
        var robbed = false
        var sent = false
        game.countDownStatus.observeForever {
            if (it?.stageId == Status.ROBBING && !robbed) {
                robbed = true
                race("rob", singerSign, rid, more = "&round=${game.roundLive.value}&mrsId=${game.getSongDetail()!!.mrsId}")
            }
            // Tapped once, as soon as singing starts, so the singer account is the one performing
            // when the gift goes out.
            if (it?.stageId == Status.SINGING && !sent) {
                sent = true
                room.findViewById<View>(R.id.bottom_gift).performClick()
            }
        }
        // The singer's received count for gift id 1 is read from the server; it must reach exactly
        // 1.
        waitFor("the singer's flower", 40, beat) {
            MelodyKit.api("/lorvenor-gift/gift/getUserGift?uid=$singer&giftId=1").getAsJsonObject("data").get("receiveCount").asInt == 1
        }
    }
}
