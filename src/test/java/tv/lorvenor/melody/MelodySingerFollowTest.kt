/*
 * Checks that following a singer from the room's singer panel reaches the server. The singer
 * account logs in first and its uid is kept, then the app's own account logs in. The app matches
 * into a room, and the singer is driven through match, enter, rob and heartbeat race calls. An
 * observer on the view model's stage stream robs once robbing opens and taps follow once the
 * singing stage shows the button. The server's follower list for the singer must then hold exactly
 * the app's user.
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

/** Another player robs the song; while he sings, the app's user follows him from the singer panel. */
@RunWith(RobolectricTestRunner::class)
class MelodySingerFollowTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    @Test
    fun theAudienceFollowsTheSingerFromTheSingerPanel() {
        MelodyKit.start()
        val singerSign = AppSession.login("81200000521")
        val singer = AccountManager.getUserId()
        AppSession.login("81200000522")
        val me = AccountManager.getUserId()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        race("match", singerSign)
        val room = next(matching, MelodyRoomActivity::class.java)
        // The room id comes from the launching intent, and reads 0 if the extra is missing.
        val rid = room.intent.getLongExtra("extra_room_id", 0)
        race("enter", singerSign, rid)
        // Taken for the room activity, so this is the same view model whose stages the screen runs
        // on.
        val game = android.arch.lifecycle.ViewModelProviders.of(room).get(MelodyViewModel::class.java)

        // The other player robs as soon as robbing opens; while he sings, the app's user follows him from the panel.
        // Both run from the stage stream, as the panel's animations keep the main looper busy during those stages.
        val follow = room.supportFragmentManager.findFragmentByTag("sing_state_fragment")!!.view!!.findViewById<View>(R.id.tv_follow)
        // These flags keep each action to a single run, even if the stream delivers the same stage
        // again.
        var robbed = false
        var followed = false
        game.countDownStatus.observeForever {
            if (it?.stageId == Status.ROBBING && !robbed) {
                robbed = true
                // The rob names the live round and the current song's mrsId, so a song detail must
                // already be loaded when robbing opens.
                race("rob", singerSign, rid, more = "&round=${game.roundLive.value}&mrsId=${game.getSongDetail()!!.mrsId}")
            }
            // If the follow button is still hidden at a singing update, the tap waits for a later
            // update in the same stage.
            if (it?.stageId == Status.SINGING && follow.visibility == View.VISIBLE && !followed) {
                followed = true
                follow.performClick()
            }
        }
        // Heartbeats for the singer go out while waiting, to keep that player active. The wait
        // ends once the tap has happened and the button has hidden itself.
        waitFor("followed", 40, { race("heartbeat", singerSign, rid) }) { followed && follow.visibility != View.VISIBLE }
        val followers = MelodyKit.api("/lorvenor-follow/getFollowerUsersByUid?uid=$singer").getAsJsonObject("data").getAsJsonArray("users")
        // Exactly one follower is allowed, the app's user; a second entry or a different uid fails
        // the comparison.
        assertEquals(listOf(me), followers.map { it.asJsonObject.getAsJsonObject("userInfo").get("uid").asLong })
    }
}
