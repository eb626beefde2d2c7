package tv.lorvenor.record

import android.app.Activity
import android.databinding.DataBindingUtil
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v4.graphics.ColorUtils
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.AppSession.texts
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.homeui.mysong.MySongActivity
import tv.lorvenor.homeui.home.api.HomeRepository
import tv.lorvenor.main.R
import tv.lorvenor.tuning.viewmodel.ShareScoreViewModel
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.databinding.KpiMusicLevelBinding
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.record.ui.RecordFragment
import tv.lorvenor.standin.server.LorvenorServer
import tv.lorvenor.tuning.TuningActivity
import java.io.File
import java.time.Duration

/**
 * A hot song from the home list is opened on the record screen through its route; its package comes
 * from the server stand-in through the song download service, the stand-in engine records, and
 * finishing opens the tuning screen.
 */
@RunWith(RobolectricTestRunner::class)
class RecordFromStartTest {
    companion object {
        lateinit var server: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Started once before all tests in the class, so they share one server.
            server = LorvenorServer.start()
        }
    }

    /**
     * Alternates draining the main looper with 20 ms sleeps so other threads can post their
     * results. It gives up silently after 10 seconds and leaves the failure to the caller's
     * assertion.
     */
    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Blocks on the first emission of the hot list and takes the first entry that carries an
     * accompaniment; it throws if the list is empty or no entry has one.
     */
    private fun hotSong() = HomeRepository.fetchHotSongList(0, 20).blockingFirst().data!!.siteInfos!!.first { it.accompaniment != null }.accompaniment!!

    private fun openRecordScreen(song: HomeAccompanimentInfo = hotSong()): RecordActivity {
        val app = RuntimeEnvironment.getApplication()
        // Mounted storage and the granted storage and audio permissions are set before the screen
        // opens, so it can download and record.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO)
        // A bare activity serves only as the context the router starts from; its next started
        // intent is the record screen's.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(IRouterService::class.java)!!.handlerUri(
                "singomobile://Record/RecordActivity?from=1&accompaniment=" + Uri.encode(Gson().toJson(song)), host)
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the loop stores the first non-null
        // one it sees.
        idleUntil { intent = shadowOf(host).nextStartedActivity; intent != null }
        // The router's intent is replayed into a record screen that is created and resumed.
        return Robolectric.buildActivity(RecordActivity::class.java, intent).setup().get()
    }

    /** Waits for the package, then taps the headset tip away: the engine starts singing. */
    private fun startSinging(): RecordActivity {
        val activity = openRecordScreen()
        // The tip dialog resumes once the song package is ready, and the loading fragment must be
        // gone by then.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("dialog")?.isResumed == true }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("load") == null)
        // Tapping the tip skips its countdown; the last test shows singing also starts without the
        // tap.
        activity.findViewById<View>(R.id.headset_fragment_CL).performClick()
        idleUntil { (activity.supportFragmentManager.findFragmentByTag("record") as? RecordFragment)?.isResumed == true }
        return activity
    }

    @Test
    fun songIsLoadedRecordedAndHandedToTuning() {
        val activity = startSinging()

        // Two seconds of looper time pass before finishing; the file-length check below depends on
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The lyric lines other than the one being sung read light on the dark screen.
        val lyric = activity.findViewById<View>(R.id.record_lyric)
        // The lyric view is drawn into a bitmap, and at least one of its pixels must have a
        // luminance above 0.8.
        val shot = Bitmap.createBitmap(lyric.width, lyric.height, Bitmap.Config.ARGB_8888)
        lyric.draw(Canvas(shot))
        val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        assertTrue(pixels.any { ColorUtils.calculateLuminance(it) > 0.8 })
        activity.findViewById<View>(R.id.record_finish).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TuningActivity::class.java.name, next.component!!.className)
        val record = next.getParcelableExtra<RecordInfo>("extra_record_info")!!
        assertEquals(20, record.state)
        // The RecordInfo handed to tuning must point at a file that exists.
        val recording = File(record.recordFilePath)
        assertTrue(recording.isFile)
        // two seconds of 16-bit mono silence at 44.1 kHz, after a 44-byte header
        assertTrue(recording.length() >= 44 + 2 * 44100 * 2)
        // The record screen closes itself once it has handed off to tuning.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun effectPanelRaisesThePitchUpToTwelveAndTuningGetsIt() {
        val activity = startSinging()
        activity.findViewById<View>(R.id.record_effect).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val add = activity.findViewById<View>(R.id.pitch_add)
        // Thirteen taps; the shown value must stop at 12 and the add button must end up disabled.
        repeat(13) { add.performClick() }
        assertEquals("12", activity.findViewById<TextView>(R.id.pitch_value).text.toString())
        assertFalse(add.isEnabled)

        activity.findViewById<View>(R.id.top).performClick()
        activity.findViewById<View>(R.id.record_finish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tuning = shadowOf(activity).nextStartedActivity.getParcelableExtra<RecordTuningInfo>("extra_tuning_info")!!
        // The pitch set on the panel reaches tuning in the extra_tuning_info extra.
        assertEquals(12, tuning.pitch)
    }

    @Test
    fun tuningOpensWithTheScoreCardWhichSavesItsPicture() {
        val activity = startSinging()
        activity.findViewById<View>(R.id.record_finish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The started intent is replayed into a TuningActivity, which is expected to show the
        // score card on its own.
        val tuning = Robolectric.buildActivity(TuningActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idleUntil { tuning.supportFragmentManager.findFragmentByTag("RecordScoredFragment")?.isResumed == true }
        val card = tuning.supportFragmentManager.findFragmentByTag("RecordScoredFragment")!!.view!!
        val binding = DataBindingUtil.getBinding<KpiMusicLevelBinding>(card)!!
        // Applies pending data bindings so the text views hold their bound values before they are
        // read.
        binding.executePendingBindings()
        // the stand-in engine scores nothing: the lowest level and its lowest similarity
        assertEquals("B", binding.countText.text.toString())
        assertEquals("10%", binding.scoreText.text.toString())

        card.findViewById<View>(R.id.shareDownload).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The camera folder is fixed when the view model's class loads, under the external storage of the test that loaded it.
        val camera = ShareScoreViewModel::class.java.getDeclaredField("cameraDir").apply { isAccessible = true }.get(null) as String
        // Score pictures are written under lorvenor in that folder with names starting with
        // score_; exactly one must exist and be non-empty.
        val saved = File(camera, "lorvenor").listFiles { f -> f.name.startsWith("score_") }!!
        assertEquals(1, saved.size)
        assertTrue(saved[0].length() > 0)
    }

    @Test
    fun tunedSongSavesAndPlaysFromMySongs() {
        val activity = startSinging()
        // Two seconds recorded, so the mixed file has content past its header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.record_finish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tuning = Robolectric.buildActivity(TuningActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor { tuning.findViewById<View>(R.id.btnSaveDraft) != null }
        tuning.findViewById<View>(R.id.btnSaveDraft).performClick()
        var mySongs: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // mySongs.
        waitFor("saved") { shadowOf(tuning).nextStartedActivity?.also { mySongs = it } != null }
        assertEquals(MySongActivity::class.java.name, mySongs!!.component!!.className)
        assertTrue(tuning.isFinishing)

        // The saved song is looked up in the app database by the share_songs_id passed to My
        // Songs, which reads 0 if absent.
        val song = AppDatabaseBuilder.getInstance(tuning).homeDao.queryById(mySongs!!.getIntExtra("share_songs_id", 0))
        // The saved file must be longer than 44 bytes, the header length named above.
        assertTrue(File(song.mixedFilePath).length() > 44)
        val list = Robolectric.buildActivity(MySongActivity::class.java, mySongs).setup().get().findViewById<RecyclerView>(R.id.rv_songs)
        waitFor { list.childCount > 0 }
        // The list rows' texts must include the saved song's name.
        assertTrue(texts(list).contains(song.musicName))

        // A tap on its row plays the saved file (Robolectric's media player is told the file's length; it decodes nothing).
        val player = ServiceLocator.getService(IMusicPlayerService::class.java)!!
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.mixedFilePath), ShadowMediaPlayer.MediaInfo(214000, 0))
        list.getChildAt(0).performClick()
        waitFor("playing") { player.playState == 1 }
        // The player service must report the saved file as its data source.
        assertEquals(song.mixedFilePath, player.dataSource.getSourcePath())
    }

    @Test
    fun recordLinkWhoseFromIsNotANumberStillOpensTheRecordScreen() {
        // from=web is not a number, and the route must still start the record screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(IRouterService::class.java)!!.handlerUri(
                "singomobile://Record/RecordActivity?from=web&accompaniment=" + Uri.encode(Gson().toJson(hotSong())), host)
        var intent: Intent? = null
        idleUntil { intent = shadowOf(host).nextStartedActivity; intent != null }
        assertEquals(RecordActivity::class.java.name, intent!!.component!!.className)
    }

    @Test
    fun songWhosePackageTheServerLacksLeavesTheRecordScreen() {
        val song = HomeAccompanimentInfo(acpId = 4242, songName = "Gone",
                resZipUrl = "$server/lorvenor-accompaniment/package/4242.zip", resZipMd5 = "0")
        val activity = openRecordScreen(song)
        // The screen finishes by itself after the download fails, and the record fragment must
        // never have been added.
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("record") == null)
    }

    @Test
    fun headsetTipCountsDownThenSingingStartsByItself() {
        val activity = openRecordScreen()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("dialog")?.isResumed == true }
        // Without a tap, the tip's confirm button shows a countdown starting at 3.
        assertEquals("3", activity.findViewById<TextView>(R.id.record_headphone_confirm).text.toString())
        // When the countdown ends, the record fragment replaces the tip dialog.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("record")?.isResumed == true }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("dialog") == null)
    }
}
