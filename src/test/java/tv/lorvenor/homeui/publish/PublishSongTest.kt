package tv.lorvenor.homeui.publish

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.ShareUrls
import tv.athena.share.ui.api.IShareView
import tv.lorvenor.homeui.api.IPublishService
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.share.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LiteralOnlyInetAddressUtils::class])
class PublishSongTest {

    @After
    fun logOut() = AuthManager.logout()

    /** Copying the link of a recorded song uploads it to OSS and posts it, then shares the post; the post can be deleted. */
    @Test
    fun songIsPostedSharedAndDeleted() {
        val app = signInOnline("81200000401")

        // A recording is over 1 MiB, so it goes up in parts; the bytes differ so that parts out of order would show.
        val recording = kotlin.random.Random(1).nextBytes(1048576 + 3000)
        val file = File(app.filesDir, "mixed_1.aac").apply { writeBytes(recording) }
        val song = LocalSongInfo(songId = 41, acpId = 9, musicName = "Song", mixedFilePath = file.path)
        val dao = AppDatabaseBuilder.getInstance(app).homeDao
        copyLink(song)
        // The system would start the upload service the app asks for; Robolectric only records the intent.
        Robolectric.buildService(UploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        waitFor { clipboard.text != null && dao.queryAll().blockingFirst().single().state == 50 }
        val saved = dao.queryAll().blockingFirst().single()
        assertEquals(String.format(ShareUrls.shareUrlTemplate, saved.postId), clipboard.text.toString())
        assertArrayEquals(recording, java.net.URL(saved.publishUrl).readBytes())

        ServiceLocator.getService(IPublishService::class.java)!!.deletePublishedMusic(saved.postId)
        waitFor { ShadowToast.getTextOfLatestToast() == "Delete success" }
    }

    /** A recording whose file is gone when the upload starts ends in the dialog's upload-failed view, not in a wait without end. */
    @Test
    fun recordingMissingAtUploadShowsTheFailure() {
        val app = signInOnline("81200000402")

        val file = File(app.filesDir, "mixed_2.aac").apply { writeBytes(ByteArray(3000)) }
        val song = LocalSongInfo(songId = 42, acpId = 9, musicName = "Song", mixedFilePath = file.path)
        val dialog = copyLink(song)
        file.delete()
        Robolectric.buildService(UploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        val failed = dialog.view!!.findViewById<View>(R.id.share_upload_failed_group)
        waitFor { failed.visibility == View.VISIBLE }
    }

    /** Signs the phone in against the stand-in and marks the network as online, as the upload needs. */
    private fun signInOnline(phone: String): Application {
        AppSession.start()
        AppSession.login(phone)
        AppSession.online()
        return RuntimeEnvironment.getApplication()
    }

    /** Stores the song, opens its share dialog and taps Copy link, until the app asks for the upload service. */
    private fun copyLink(song: LocalSongInfo): Fragment {
        val app = RuntimeEnvironment.getApplication()
        AppDatabaseBuilder.getInstance(app).homeDao.insert(song)
        val activity = Robolectric.buildActivity(AeFragmentActivity::class.java).setup().get()
        ServiceLocator.getService(IShareView::class.java)!!.showShareMySongDialog(activity, song, 5)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("ShareMySongDialog")!!
        dialog.view!!.findViewById<View>(R.id.copy_share).performClick()
        waitFor { shadowOf(app).peekNextStartedService() != null }
        return dialog
    }
}
