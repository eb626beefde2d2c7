/*
 * Tests the singing MV fragment: the singer's panel of pause, next, pitch, origin and volume
 * controls; the listener's MV or voice-only switch; time sync; and the top strip with the singer
 * and the next song. Each test logs in users through AppSession and creates a room as the last
 * login. The other party's requests go through device, which calls a ktv-room path with his sign.
 * singerOnStage puts the app's own user on stage by requesting songs on his sign, and singingMv
 * and controls then find the fragment's view and the panel. Results are read from the screen, from
 * a watcher's calls, and by reflection on AudioModel through player.
 */
package tv.lorvenor.ktv

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.support.v7.app.AlertDialog
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import java.io.File
import java.net.URL
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import android.arch.lifecycle.ViewModelProviders
import com.google.android.exoplayer2.ui.PlayerView
import com.yy.platform.baseservice.ServiceTransport
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.ktv.ui.SingingMvFragment
import tv.lorvenor.ktv.viewmodel.MVControllerViewModel
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.main.R
import tv.lorvenor.standin.server.LorvenorServer

/** The singer's controls on the MV and the top area of the singing MV, from the room screen against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class KtvSingerControlsTest {

    /**
     * Controllers of every room screen opened here, closed in logOut.
     */
    private val rooms = ArrayList<org.robolectric.android.controller.ActivityController<KtvRoomActivity>>()

    @Before
    fun start() {
        LorvenorServer.start()
        ServiceTransport.setServer(LorvenorServer.get())
        ShadowChoreographer.setPaused(true)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Record-audio and storage are granted before the room screen and its engine start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun logOut() {
        rooms.forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idle()
        AuthManager.logout()
    }

    /**
     * Returns the logged-in uid with the sign AppSession.login gave. The uid is read after login,
     * so it is this phone's.
     */
    private fun login(phone: String) = AppSession.login(phone).let { AccountManager.getUserId() to it }

    /**
     * Calls a ktv-room path on the prod base URL and appends &sign= with the URL-encoded sign. The
     * path must already contain a "?" query, as every call here does (hence
     * getMyCurrentRoomInfo?x=1), or the sign joins the path.
     */
    private fun device(sign: String, path: String) =
            URL("${ServerUrls.getProdBaseUrl()}/lorvenor-singing/ktv-room/$path&sign=${URLEncoder.encode(sign, "UTF-8")}").readText()

    /**
     * Opens the room with rid as the app's user and returns once it is connected and bottom_gift
     * is in the layout.
     */
    private fun openRoom(rid: Long): KtvRoomActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), KtvRoomActivity::class.java)
                .putExtra("extra_room_id", rid).putExtra("enter_room_type", 1)
        val activity = Robolectric.buildActivity(KtvRoomActivity::class.java, intent).also { rooms.add(it) }.setup().get()
        waitFor("room") { KtvRoomHolder.getRoom()?.isConnected == true && activity.findViewById<View>(R.id.bottom_gift) != null }
        return activity
    }

    /**
     * Waits, with 40 given to waitFor, until the fragment tagged tag_cur_fragment is a
     * SingingMvFragment with a view, and returns that view.
     */
    private fun singingMv(activity: KtvRoomActivity): View {
        waitFor("singing MV", 40) { (activity.supportFragmentManager.findFragmentByTag("tag_cur_fragment") as? SingingMvFragment)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("tag_cur_fragment")!!.view!!
    }

    /** Taps the MV until the singer's controls show, and answers them. */
    private fun controls(mv: View): View {
        waitFor("singer's controls") {
            // Walks up from pitch_value through its parents to the ancestor that is a direct child
            // of mv, which is the singer's panel, and checks that it is shown. first throws if no
            // such ancestor exists.
            val shown = mv.findViewById<View>(R.id.pitch_value)?.let { v -> generateSequence(v) { it.parent as? View }.first { it.parent === mv }.isShown } == true
            // When the panel is hidden, the MV is tapped, so a later check of the condition can
            // find it shown.
            if (!shown) mv.performClick()
            shown
        }
        // Returns the same direct child of mv, the panel that holds all the singer's controls.
        return generateSequence(mv.findViewById<View>(R.id.pitch_value)) { it.parent as? View }.first { it.parent === mv }
    }

    /** The app's user requests songs on his own sign and sings the first once the app has readied it. */
    private fun singerOnStage(watcherPhone: String, singerPhone: String, vararg mvIds: Int): Triple<KtvRoomActivity, Long, String> {
        // The watcher logs in first; the singer's later login makes him the app's user and the
        // owner of the room created next.
        val (_, watcherSign) = login(watcherPhone)
        val (singer, singerSign) = login(singerPhone)
        val rid = KtvRoomRepository.createRoom("Controls", "1").blockingFirst().data.roomInfo.rid
        // The watcher enters on his sign, so his room info follows this room.
        device(watcherSign, "enter?rid=$rid")
        val activity = openRoom(rid)
        // Requests each mvId in order on the singer's own sign, so the first in the list is the
        // song sung.
        for (mv in mvIds) device(singerSign, "requestSong?rid=$rid&mvId=$mv")
        // The trailing comma after the uid keeps a uid of 12 from matching "currentSingUid":123.
        // singStatus "1" means singing, as opposed to "2" for paused.
        waitFor("singing, as the watcher's device sees", 40) { device(watcherSign, "getMyCurrentRoomInfo?x=1").contains("\"currentSingUid\":$singer,") && status(watcherSign) == "1" }
        return Triple(activity, rid, watcherSign)
    }

    /**
     * Takes one character after "singStatus":. If the key is missing, substringAfter returns the
     * whole response, so the first character of the response comes back instead.
     */
    private fun status(sign: String) = device(sign, "getMyCurrentRoomInfo?x=1").substringAfter("\"singStatus\":").take(1)

    @Test
    fun singerPausesResumesAndCutsHisSong() {
        val (activity, rid, watcher) = singerOnStage("81200000301", "81200000302", 1001, 1002)
        val mv = singingMv(activity)
        // The room's own controls answer the tap: the MV's player has no controller of its own.
        assertFalse(mv.findViewById<PlayerView>(R.id.player_view).useController)
        // Pausing sets the watcher's singStatus to "2".
        controls(mv).findViewById<View>(R.id.btnPauseSing).performClick()
        waitFor("paused on the watcher's device") { status(watcher) == "2" }
        // The same button must then read ktv_mv_resume.
        waitFor("paused here") { mv.findViewById<TextView>(R.id.btnPauseSing).text.toString() == activity.getString(R.string.ktv_mv_resume) }
        controls(mv).findViewById<View>(R.id.btnPauseSing).performClick()
        waitFor("playing again on the watcher's device") { status(watcher) == "1" }
        // Next cuts the current song, 1001, so the watcher's listing keeps only 1002.
        controls(mv).findViewById<View>(R.id.btnNextSing).performClick()
        waitFor("the queue moved on, as the watcher's device lists") {
            // Each mvId listed, with repeats dropped, joined with ", ".
            Regex("\"mvId\":(\\d+)").findAll(device(watcher, "listRequestedSongs?rid=$rid")).map { it.groupValues[1] }.distinct().joinToString() == "1002"
        }
    }

    @Test
    fun singerGetsHisControlsOnTheMvViewMadeAgain() {
        val (activity, _, watcher) = singerOnStage("81200000319", "81200000320", 1001)
        controls(singingMv(activity))
        // The MV's view is destroyed and made again while the fragment is kept.
        val fragment = activity.supportFragmentManager.findFragmentByTag("tag_cur_fragment")!!
        // Detaching and reattaching with commitNow destroys the MV's view and builds it again
        // right away, while the same fragment instance stays.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The panel found on the new view must still send a pause that the watcher sees.
        controls(singingMv(activity)).findViewById<View>(R.id.btnPauseSing).performClick()
        waitFor("paused on the watcher's device") { status(watcher) == "2" }
    }

    @Test
    fun singerTurnsThePitchAndTheOriginalVocals() {
        // The song's tracks, as the song panel's download leaves them.
        val dir = File(BasicConfig.getInstance().getLorvenorSubDir(".MvDownload"), "1003").apply { mkdirs() }
        // Writes 2048 zero bytes into each track file, so both files exist under the 1003
        // directory before the singer goes on stage.
        for (track in listOf("accompaniment.mp3", "song.mp3")) File(dir, track).writeBytes(ByteArray(2048))
        val (activity, _, watcher) = singerOnStage("81200000303", "81200000304", 1003)
        val panel = controls(singingMv(activity))
        panel.findViewById<View>(R.id.pitch_add).performClick()
        panel.findViewById<View>(R.id.pitch_add).performClick()
        // Two steps up and one down leave the pitch at 1.
        panel.findViewById<View>(R.id.pitch_subtract).performClick()
        assertEquals("1", panel.findViewById<TextView>(R.id.pitch_value).text.toString())
        // Both file players were given that pitch as a semitone of 1.
        assertEquals(listOf(1, 1), listOf(player("accompanimentPlayer", "semitone"), player("originalPlayer", "semitone")))
        panel.findViewById<View>(R.id.btnControlToggleOrigin).performClick()
        // With the origin toggle on, the watcher sees singMode 1.
        waitFor("original vocals, as the watcher's device sees") { device(watcher, "getMyCurrentRoomInfo?x=1").contains("\"singMode\":1") }
        // With original vocals on, the accompaniment's volume is 0 and the original player takes
        // AudioModel.accompanyVolume.
        assertEquals(listOf(0, AudioModel.accompanyVolume), listOf(player("accompanimentPlayer", "volume"), player("originalPlayer", "volume")))
    }

    @Test
    fun singerWithoutTheOriginalTrackKeepsHearingHisAccompaniment() {
        val dir = File(BasicConfig.getInstance().getLorvenorSubDir(".MvDownload"), "1005").apply { mkdirs() }
        // For 1005 only the accompaniment file is written, so no original track exists.
        File(dir, "accompaniment.mp3").writeBytes(ByteArray(2048))
        val (activity, _, _) = singerOnStage("81200000309", "81200000310", 1005)
        val toggle = controls(singingMv(activity)).findViewById<ToggleButton>(R.id.btnControlToggleOrigin)
        toggle.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Without an original track, the toggle stays unchecked and the accompaniment keeps
        // AudioModel.accompanyVolume.
        assertEquals(listOf(AudioModel.accompanyVolume, false), listOf(player("accompanimentPlayer", "volume"), toggle.isChecked))
    }

    @Test
    fun singerTurnsDownHisAccompanimentAndMic() {
        val dir = File(BasicConfig.getInstance().getLorvenorSubDir(".MvDownload"), "1004").apply { mkdirs() }
        File(dir, "accompaniment.mp3").writeBytes(ByteArray(2048))
        val (activity, _, _) = singerOnStage("81200000311", "81200000312", 1004)
        val panel = controls(singingMv(activity))
        // The instrumental bar is checked against the accompaniment player, and the volume bar
        // against the rtc engine's mic volume.
        val bars = listOf(R.id.instrumental_seekbar, R.id.volume_seekbar).map { panel.findViewById<SeekBar>(it) }
        val was = bars.map { it.progress }
        // The user's own move of each bar, one step down.
        bars.forEach { it.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)) }
        // Each value must be the bar's earlier progress minus its keyProgressIncrement. For
        // example, progress 100 with an increment of 5 must reach the player as 95.
        assertEquals(listOf(was[0] - bars[0].keyProgressIncrement, was[1] - bars[1].keyProgressIncrement),
                listOf(player("accompanimentPlayer", "volume"), player("rtcEngine", "micVolume")))
    }

    @Test
    fun listenerTurnsHisMvToVoiceOnlyAndBack() {
        // The singer logs in first and creates the room. The second login is the listener, who
        // holds the screen.
        val (_, singerSign) = login("81200000313")
        val rid = KtvRoomRepository.createRoom("Mode", "1").blockingFirst().data.roomInfo.rid
        login("81200000314")
        val activity = openRoom(rid)
        device(singerSign, "requestSong?rid=$rid&mvId=1001")
        // The digits after the first "songId": are the id of the song just requested.
        val songId = device(singerSign, "listRequestedSongs?rid=$rid").substringAfter("\"songId\":").takeWhile { it.isDigit() }
        device(singerSign, "readyToSing?rid=$rid&songid=$songId")
        val mv = singingMv(activity)
        // If the listener's toggle is not shown, the MV is tapped and the condition is false for
        // this check.
        waitFor("listener's controls") { mv.findViewById<View>(R.id.tvControlToggleMV)?.isShown == true || run { mv.performClick(); false } }
        mv.findViewById<View>(R.id.tvControlToggleMV).performClick()
        // In the popup, the audio-only row is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.modeAudioLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // In voice-only mode the video is gone and the singer's avatar shows.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.videoContainer, R.id.singerAvatar).map { mv.findViewById<View>(it).visibility })
        // In voice-only mode a separate tvMvOffToggleMV view switches back.
        mv.findViewById<View>(R.id.tvMvOffToggleMV).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.modeMvLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back in MV mode, the video shows and the avatar is gone again.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.videoContainer, R.id.singerAvatar).map { mv.findViewById<View>(it).visibility })
    }

    @Test
    fun singerPublishesHisTime() {
        // A test before may have left AudioModel in its media room, whose clock stopped with that test's looper.
        AudioModel.leaveRoom()
        // The watcher's sign is kept; his device's room info carries the singer's reports.
        val (_, _, watcher) = singerOnStage("81200000315", "81200000316", 1001)
        // Reads the digits after "lastPubTimeStamp":{"audioTime":. When the key is missing it gets
        // an empty string, so toLongOrNull gives null and the value is 0.
        val audioTime = { device(watcher, "getMyCurrentRoomInfo?x=1").substringAfter("\"lastPubTimeStamp\":{\"audioTime\":", "").takeWhile { it.isDigit() }.toLongOrNull() ?: 0L }
        waitFor("the singer's time, as the watcher's device sees") { audioTime() > 0 }
        val first = audioTime()
        // A value larger than the first shows that the singer sent a second report, not just one.
        waitFor("his next report") { audioTime() > first }
    }

    @Test
    fun listenersMvFollowsTheSingersTime() {
        // The singer logs in first and creates the room. The second login is the listener, whose
        // screen follows the singer's time.
        val (singer, singerSign) = login("81200000317")
        val rid = KtvRoomRepository.createRoom("Sync", "1").blockingFirst().data.roomInfo.rid
        login("81200000318")
        val activity = openRoom(rid)
        device(singerSign, "requestSong?rid=$rid&mvId=1001")
        // Kept as a Long to compare with the songId the view model holds.
        val songId = device(singerSign, "listRequestedSongs?rid=$rid").substringAfter("\"songId\":").takeWhile { it.isDigit() }.toLong()
        device(singerSign, "readyToSing?rid=$rid&songid=$songId")
        // The activity-scoped MVControllerViewModel, whose audioProgress the waits read.
        val mv = ViewModelProviders.of(activity).get(MVControllerViewModel::class.java)
        // The sync starts only when this screen has the requested song and the room sees the
        // singer as current.
        waitFor("singing here") { mv.getRequestedSong()?.songId == songId && KtvRoomHolder.getRoom()?.isCurrentSinger(singer) == true }
        val server = LorvenorServer.get()
        // Reads the server's private ktv field, whose timestamp method is called below.
        val rooms = server.javaClass.getDeclaredField("ktv").apply { isAccessible = true }.get(server)
        // The singer's voice reaches this device at his audio time `heard`; he tells the room where his MV was at `audio`.
        val sync = { heard: Int, audio: Long, mvTime: Long ->
            val info = YYLiveRtcEventHandler.AudioVolumeInfo().apply { uid = singer.toString(); pts = heard }
            (player("eventHandler", null) as YYLiveRtcEventHandler).onAudioVolumeIndication(arrayOf(info), 0)
            synchronized(server.javaClass.getDeclaredField("lock").apply { isAccessible = true }.get(server)) {
                // Calls timestamp(singer, rid, songId, audio, mvTime) by reflection, while holding
                // the server's own lock object.
                rooms.javaClass.getDeclaredMethod("timestamp", Long::class.java, Long::class.java, Long::class.java, Long::class.java, Long::class.java)
                        .apply { isAccessible = true }.invoke(rooms, singer, rid, songId, audio, mvTime)
            }
        }
        // The window starts at mvTime plus heard minus audio: 30000 + (21000 − 20000) = 31000. It
        // then allows 2 s more, up to 33000.
        sync(21000, 20000L, 30000L)
        waitFor("the MV sought to the singer's time") { mv.audioProgress in 31000L..33000L }
        // Past the 5 s between syncs, a later report wins over the earlier one.
        val synced = System.currentTimeMillis()
        // Real time, not looper time, must pass beyond 5100 ms before the next report.
        waitFor("the next sync") { System.currentTimeMillis() - synced > 5100 }
        // By the same sum, 50000 + (27000 − 26000) = 51000, so the MV must now sit in
        // 51000..53000.
        sync(27000, 26000L, 50000L)
        waitFor("the MV sought to the singer's later time") { mv.audioProgress in 51000L..53000L }
    }

    @Test
    fun guestSeesTheSingerAndTheNextSongOnTopAndFollowsHim() {
        // The singer logs in first and creates the room. The guest's login after it makes the
        // guest the app's user.
        val (singer, singerSign) = login("81200000305")
        val rid = KtvRoomRepository.createRoom("Top", "1").blockingFirst().data.roomInfo.rid
        val (guest, _) = login("81200000306")
        val activity = openRoom(rid)
        // Two songs are requested, so a next song exists to show on top.
        for (mv in 1001..1002) device(singerSign, "requestSong?rid=$rid&mvId=$mv")
        val songId = device(singerSign, "listRequestedSongs?rid=$rid").substringAfter("\"songId\":").takeWhile { it.isDigit() }
        device(singerSign, "readyToSing?rid=$rid&songid=$songId")
        // A lambda, so the top strip is looked up again on each call rather than kept.
        val top = { singingMv(activity).findViewById<View>(R.id.singing_info_layout) }
        waitFor("singer's name on top") { top().findViewById<TextView>(R.id.host_name)?.text?.toString() == "user$singer" }
        // The next-song line must start with "Next: " and end with " - user" plus the singer's
        // uid.
        waitFor("next song on top", 30) { top().findViewById<TextView>(R.id.room_info_two_songs).text.toString().let { it.startsWith("Next: ") && it.endsWith(" - user$singer") } }
        // The guest's follow tap on the top strip must show up in the singer's follower list.
        top().findViewById<View>(R.id.host_follow).performClick()
        waitFor("the singer's device lists the guest as a follower") {
            URL("${ServerUrls.getProdBaseUrl()}/lorvenor-follow/getFollowerUsersByUid?uid=$singer&offset=0&count=20&sign=${URLEncoder.encode(singerSign, "UTF-8")}").readText().contains("\"uid\":$guest")
        }
    }

    @Test
    fun ownerCutsTheSongOfASingerWhoIsNotReady() {
        // The singer logs in first and enters the owner's room on his sign. The owner's later
        // login makes the owner the app's user.
        val (_, singerSign) = login("81200000307")
        login("81200000308")
        val rid = KtvRoomRepository.createRoom("Not ready", "1").blockingFirst().data.roomInfo.rid
        device(singerSign, "enter?rid=$rid")
        val activity = openRoom(rid)
        // The singer requests a song but is never made ready.
        device(singerSign, "requestSong?rid=$rid&mvId=1001")
        val queue = { device(singerSign, "listRequestedSongs?rid=$rid") }
        // The queue call's result is discarded; only a shown AlertDialog ends the wait.
        waitFor("the owner asked to cut or wait", 40) { queue(); (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's negative button is the one labelled singer_cannot_ready_wait.
        assertEquals(activity.getString(R.string.singer_cannot_ready_wait), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // The owner chooses the positive button, which cuts the song.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // No "mvId" left in the singer's listing means the queue is empty.
        waitFor("the song cut, as the singer's device lists") { !queue().contains("mvId") }
    }

    /** What AudioModel's file player was told. */
    private fun player(name: String, field: String?): Any? {
        val player = AudioModel::class.java.getDeclaredField(name).apply { isAccessible = true }.get(AudioModel) ?: return null
        if (field == null) return player
        return player.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(player)
    }
}
