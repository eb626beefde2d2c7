package tv.lorvenor.melody

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.IAuthService
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.athena.service.impl.ServiceConfig
import tv.athena.util.AppContext
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.ktv.yylive.YYLiveRtcWrapper
import tv.lorvenor.main.R
import tv.lorvenor.melody.matching.MelodyMatchingActivity
import tv.lorvenor.melody.ranking.MelodyRankingActivity
import tv.lorvenor.melody.viewmodel.MelodyViewModel
import tv.lorvenor.standin.server.LorvenorServer
import java.net.URL

/** From the routes: two users are matched into a room, a round runs through rob, sing and result, and the ranking lists the singer. */
@RunWith(RobolectricTestRunner::class)
class MelodyGameTest {

    @After
    fun logOut() = AuthManager.logout()

    private fun waitFor(what: String, seconds: Int = 20, tick: () -> Unit = {}, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
            tick()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
    }

    private fun login(phone: String): Long {
        if (AccountManager.isLoggedIn()) {
            AuthManager.logout()
            waitFor("logout") { !AccountManager.isLoggedIn() }
        }
        AuthManager.sendSmsCode(62, phone)
        waitFor("sms") { LorvenorServer.get().accounts().smsCode("0062$phone") != null }
        AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062$phone"))
        waitFor("login") { AccountManager.isLoggedIn() && ServiceFacade.getConnectStatus() == ConnectStatus.BINDED }
        return AccountManager.getUserId()
    }

    /** The test's own second player, talking to the server directly. */
    private fun other(func: String, sign: String, rid: Long = 0) =
            JsonParser().parse(URL("${LorvenorServer.start()}/lorvenor-singing/melody-race/$func?sign=" +
                    java.net.URLEncoder.encode(sign, "UTF-8") + "&rid=$rid&mode=1&type=1").readText()).asJsonObject

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun <T : Activity> next(from: Activity?, type: Class<T>): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitFor("${type.simpleName} started") {
            intent = (from?.let { shadowOf(it).nextStartedActivity } ?: app.nextStartedActivity)
                    ?.takeIf { it.component?.className == type.name } ?: intent
            intent != null
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun twoMatchedUsersPlayARoundAndTheRankingListsTheSinger() {
        AppContext.init(RuntimeEnvironment.getApplication())
        LorvenorServer.start()
        ServiceConfig.withLongOption(1000000001L).isEnabled()
        shadowOf(Looper.getMainLooper()).idle()
        ServiceLocator.getService(IAuthService::class.java)!!.getConfig().setAppId("1000000001").setServerUrl("4").isLogEnabled()
        login("81200000501")
        val otherSign = AuthManager.getAppToken("")
        val me = login("81200000502")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Matching: the route opens the matching screen, the other player queues too, and the match push opens the room.
        val router = ServiceLocator.getService(IRouterService::class.java)!!
        router.handlerUri("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1", RuntimeEnvironment.getApplication())
        val matching = next(null, MelodyMatchingActivity::class.java)
        assertEquals(0, other("match", otherSign).get("code").asInt)
        val room = next(matching, MelodyRoomActivity::class.java)
        val rid = room.intent.getLongExtra("extra_room_id", 0)
        assertTrue(rid > 0)
        val beat = { other("heartbeat", otherSign, rid); Unit }
        other("enter", otherSign, rid)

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

        // The other player leaves: the game ends and the game-over view ranks this user first.
        other("leave", otherSign, rid)
        waitFor("game over") { room.findViewById<RecyclerView>(R.id.game_over_ranking_rv)?.adapter?.itemCount ?: 0 > 0 }
        val rows = room.findViewById<RecyclerView>(R.id.game_over_ranking_rv)
        val row = rows.adapter!!.createViewHolder(rows, rows.adapter!!.getItemViewType(0))
        rows.adapter!!.bindViewHolder(row, 0)
        assertTrue(texts(row.itemView).contains("user$me"))

        // Ranking: the daily list holds the singer.
        router.handlerUri("singomobile://MelodyRoom/Rank?index=0", RuntimeEnvironment.getApplication())
        val ranking = next(null, MelodyRankingActivity::class.java)
        waitFor("ranking") { texts(ranking.findViewById<ViewPager>(R.id.ranking_viewpager)).contains("user$me") }
        assertEquals(0, ranking.findViewById<ViewPager>(R.id.ranking_viewpager).currentItem)
    }
}
