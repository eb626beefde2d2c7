/*
 * Runs one whole singing turn in the room screen under Robolectric, with LorvenorServer behind
 * ServiceTransport. singerInRoom logs in a guest and then the singer, creates a room as the
 * singer, and lets the guest enter on his sign. It then opens the room screen and downloads the
 * first hot MV until the guest's listing shows it requested. The test waits for the stage to go
 * from prepare to singing and lets the song run out on the main looper's clock. It then saves the
 * recording from the chat's offer and checks the new row in the app database. logOut closes every
 * opened room before logging out.
 */
package tv.lorvenor.ktv

import tv.lorvenor.AppSession.otherDevice
import tv.lorvenor.AppSession.texts
import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.yy.platform.baseservice.ServiceTransport
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.ktv.api.KtvRepository
import tv.lorvenor.main.R
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.standin.server.LorvenorServer

/** The app's user sings a song he chose in a room, against the server stand-in; a guest's device watches the room. */
@RunWith(RobolectricTestRunner::class)
class KtvSingTest {

    /**
     * Every room controller built here, closed in logOut.
     */
    private val rooms = ArrayList<org.robolectric.android.controller.ActivityController<KtvRoomActivity>>()

    @Before
    fun start() {
        LorvenorServer.start()
        ServiceTransport.setServer(LorvenorServer.get())
        // With the choreographer paused, frames come only when the looper's clock is moved, as
        // idleFor does in the test.
        ShadowChoreographer.setPaused(true)
        // Code that checks the external storage state finds it mounted, where the download and
        // recording files go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun logOut() {
        // runCatching keeps one failing teardown from skipping the others or the logout.
        rooms.forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idle()
        AuthManager.logout()
    }

    /** The user in a room he owns (on its first seat), the guest's device in it too; the song chosen, as the song panel does: downloaded, then requested. */
    private fun singerInRoom(guestPhone: String, singerPhone: String): Pair<KtvRoomActivity, String> {
        // The guest logs in first and only his sign is kept. The singer's login after it makes the
        // singer the app's user and the room's owner.
        val guestSign = AppSession.login(guestPhone)
        AppSession.login(singerPhone)
        val rid = KtvRoomRepository.createRoom("Sing", "1").blockingFirst().data.roomInfo.rid
        // The guest enters on his own sign, so his device's room info is that of this room.
        otherDevice(guestSign, "/lorvenor-singing/ktv-room/enter?rid=$rid")
        val intent = Intent(RuntimeEnvironment.getApplication(), KtvRoomActivity::class.java)
                .putExtra("extra_room_id", rid).putExtra("enter_room_type", 1)
        val activity = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).also { rooms.add(it) }.setup().get()
        // The room must be connected and its select_songs_btn present before the button is
        // clicked.
        waitFor("room") { KtvRoomHolder.getRoom()?.isConnected == true && activity.findViewById<View>(R.id.select_songs_btn) != null }
        // Opens the song panel first, as a user would before choosing a song.
        activity.findViewById<View>(R.id.select_songs_btn).performClick()
        // Takes the first MV of the hot list. The !! chain fails the test here if the response has
        // no data or no MVs.
        val mv = KtvRepository.listHotMvs(0, 1).blockingFirst().data!!.mvs!![0]
        mv.selectDownloadResources()
        // The song is not requested directly here: the wait below relies on the download being
        // followed by the request, as the panel's flow does.
        ServiceLocator.getService(IMvDownloadService::class.java)!!.startDownload(mv)
        waitFor("the song requested, as the guest's device lists") {
            otherDevice(guestSign, "/lorvenor-singing/ktv-room/listRequestedSongs?rid=$rid").contains("\"mvId\":${mv.mvId}")
        }
        // Returns the screen and the guest's sign; AccountManager still holds the singer as the
        // app's user.
        return activity to guestSign
    }

    @Test
    fun userSingsHisSongThenSavesItsRecording() {
        val (activity, guestSign) = singerInRoom("81200000201", "81200000202")
        // The last login was the singer's, so this is his uid.
        val singer = AccountManager.getUserId()
        waitFor("prepare stage") { activity.findViewById<View>(R.id.tvPrepareTips)?.isShown == true }
        val room = { otherDevice(guestSign, "/lorvenor-singing/ktv-room/getMyCurrentRoomInfo?x=1") }
        // Both must hold on the guest's side: he is the current singer and singStatus is 1.
        waitFor("the guest's device sees him singing") { room().contains("\"currentSingUid\":$singer") && room().contains("\"singStatus\":1") }
        waitFor("his singing stage") { activity.findViewById<View>(R.id.tvProgress)?.isShown == true }
        // He sings a few seconds; then the accompaniment runs to its end.
        Thread.sleep(2500)
        // Moves the main looper's clock on five minutes and runs every task due in that span, so
        // the accompaniment reaches its end without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        val chat = activity.findViewById<RecyclerView>(R.id.chat_ry)
        val save = activity.getString(R.string.screen_save_guide_button)
        waitFor("the save offer in the chat") { texts(chat).contains(save) }
        // After the song, the guest's room info shows no current singer (uid 0).
        assertTrue(room().contains("\"currentSingUid\":0"))
        val dao = AppDatabaseBuilder.getInstance(activity).homeDao
        // The row count before saving, so the wait below can spot the single new row.
        val before = dao.queryAll().blockingFirst().size
        (0 until chat.childCount).map { chat.getChildAt(it).findViewById<TextView>(R.id.roomchat_button_tv) }.first { it?.text == save }.performClick()
        // The save must add at least one row to the home table.
        waitFor("a saved song") { dao.queryAll().blockingFirst().size > before }
        // The newest row, taken as the last of queryAll.
        val song = dao.queryAll().blockingFirst().last()
        assertEquals(2, song.type)
        assertEquals(singer, song.userId)
        // The mixed file is written in a directory named "Save".
        assertEquals("Save", File(song.mixedFilePath).parentFile!!.name)
        // More than 1000 bytes means the mix holds some audio, not just an empty file.
        assertTrue(File(song.mixedFilePath).length() > 1000)
    }
}
