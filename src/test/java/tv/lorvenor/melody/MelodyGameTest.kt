package tv.lorvenor.melody

import android.Manifest
import android.databinding.DataBindingUtil
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.ktv.yylive.YYLiveRtcWrapper
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.AbstractRankingItemBinding
import tv.lorvenor.main.databinding.ActivityMelodyGameOverBinding
import tv.lorvenor.melody.MelodyKit.next
import tv.lorvenor.melody.MelodyKit.race
import tv.lorvenor.melody.MelodyKit.texts
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.melody.matching.MelodyMatchingActivity
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.melody.ranking.MelodyRankingActivity
import tv.lorvenor.melody.ranking.RankingAdapter
import tv.lorvenor.melody.ranking.bean.Ranking
import tv.lorvenor.melody.viewmodel.MelodyViewModel

/** From the routes: two users are matched into a room, a round runs through rob, sing and result, and the ranking lists the singer. */
@RunWith(RobolectricTestRunner::class)
class MelodyGameTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    private fun views(v: View, out: MutableList<View> = ArrayList()): List<View> {
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        return out
    }

    private fun bounds(v: View) = Rect(v.left, v.top, v.right, v.bottom)

    @Test
    fun twoMatchedUsersPlayARoundAndTheRankingListsTheSinger() {
        MelodyKit.start()
        val otherSign = AppSession.login("81200000501")
        AppSession.login("81200000502")
        val me = AccountManager.getUserId()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Matching: the route opens the matching screen, the other player queues too, and the match push opens the room.
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        AppSession.screenshot(matching, "melody-matching")
        assertEquals(0, race("match", otherSign).get("code").asInt)
        val room = next(matching, MelodyRoomActivity::class.java)
        val rid = room.intent.getLongExtra("extra_room_id", 0)
        assertTrue(rid > 0)
        val beat = { race("heartbeat", otherSign, rid); Unit }
        race("enter", otherSign, rid)

        // The round: this user robs the song, sings into the device and submits once the submit cool-down is over.
        val game = android.arch.lifecycle.ViewModelProviders.of(room).get(MelodyViewModel::class.java)
        val device = YYLiveRtcWrapper::class.java.getDeclaredField("handlers").apply { isAccessible = true }
                .get(YYLiveRtcWrapper) as List<*>
        val pcm = ByteArray(16000) { (it * 7).toByte() }
        game.countDownStatus.observeForever {
            if (it?.stageId == Status.ROBBING || it?.stageId == Status.SINGING && it.remainingTime <= 8000) {
                device.forEach { h -> (h as YYLiveRtcEventHandler).onAudioCapturePcmData(pcm, pcm.size, 16000, 1) }
                room.findViewById<View>(R.id.float_btn).performClick()
            }
        }
        waitFor("sing result", 60, beat) { game.countDownStatus.value?.stageId == Status.SINGRESULT }
        assertTrue(texts(room.window.decorView).contains(room.getString(R.string.room_sing_succ)))
        AppSession.screenshot(room, "melody-room")
        // The player grid shows each name whole.
        val names = views(room.findViewById(R.id.audience_list)).filter { it.id == R.id.audience_name }.map { it as TextView }
        assertTrue(names.isNotEmpty())
        names.forEach { assertTrue(it.paint.measureText(it.text.toString()) <= it.width - it.totalPaddingLeft - it.totalPaddingRight) }

        // The other player leaves: the game ends and the game-over view ranks this user first.
        race("leave", otherSign, rid)
        waitFor("game over") { room.findViewById<RecyclerView>(R.id.game_over_ranking_rv)?.adapter?.itemCount ?: 0 > 0 }
        val rows = room.findViewById<RecyclerView>(R.id.game_over_ranking_rv)
        val row = rows.adapter!!.createViewHolder(rows, rows.adapter!!.getItemViewType(0))
        rows.adapter!!.bindViewHolder(row, 0)
        assertTrue(texts(row.itemView).contains("user$me"))
        // The header's name stays clear of the rank figure.
        val header = DataBindingUtil.findBinding<ActivityMelodyGameOverBinding>(room.findViewById(R.id.melody_game_over_personal))!!
        assertEquals("user$me", header.levelText.text.toString())
        assertTrue(header.levelText.width > 0 && header.coinText.width > 0)
        assertFalse(Rect.intersects(bounds(header.levelText), bounds(header.coinText)))

        // Ranking: the daily list holds the singer.
        MelodyKit.route("singomobile://MelodyRoom/Rank?index=0")
        val ranking = next(null, MelodyRankingActivity::class.java)
        waitFor("ranking") { texts(ranking.findViewById<ViewPager>(R.id.ranking_viewpager)).contains("user$me") }
        assertEquals(0, ranking.findViewById<ViewPager>(R.id.ranking_viewpager).currentItem)
        // A row below the podium: its rank figure stands in the rank column before the avatar, its score at
        // the row's end (the row's binding gives the rank to the view named score and the score to the one named rank).
        val list = views(ranking.findViewById(R.id.ranking_viewpager)).first { it is RecyclerView && it.adapter is RankingAdapter } as RecyclerView
        (list.adapter as RankingAdapter).getItems().add(Ranking(4, 9, 0, UserInfo(7, "user7", null, null, 0, null, null, 0)))
        waitFor("row") { list.childCount > 0 }
        val ranked = DataBindingUtil.getBinding<AbstractRankingItemBinding>(list.getChildAt(0))!!
        assertEquals("4", ranked.score.text.toString())
        assertTrue(ranked.score.right <= ranked.avatar.left && ranked.rank.left >= ranked.name.right)
    }
}
