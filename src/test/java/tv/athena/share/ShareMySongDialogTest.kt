/*
 * Shows the sheet for a recorded song through the IShareView service and clicks Other. It then
 * checks that the system share intent carries the recorded file as a content Uri. Setup inits
 * AppContext and the share config, marks the network online and writes a 10-byte file for the
 * song's mixed path.
 */
package tv.athena.share

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.ui.ShareConfigInitializer
import tv.athena.share.ui.api.IShareView
import tv.athena.util.AppContext
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.share.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareMySongDialogTest {

    /** "Other" in the sheet for my song sends the recorded file itself through the system share. */
    @Test
    fun otherSharesTheRecordedFile() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        ShareConfigInitializer().run()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The file lives in filesDir, and its name is what the content Uri must end with.
        val file = File(app.filesDir, "mixed_2.aac").apply { writeBytes(ByteArray(10)) }
        val activity = Robolectric.buildActivity(AeFragmentActivity::class.java).setup().get()

        ServiceLocator.getService(IShareView::class.java)!!.showShareMySongDialog(activity,
                LocalSongInfo(songId = 42, musicName = "Song", mixedFilePath = file.path), 5)
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is found by its tag, ShareMySongDialog, after idling, which lets its view be
        // created.
        activity.supportFragmentManager.findFragmentByTag("ShareMySongDialog")!!.view!!
                .findViewById<View>(R.id.other_share).performClick()

        val sent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The stream extra must be a content Uri under the provider's authority with the file's
        // name at the end of its path, rather than a plain file path.
        assertEquals("content://com.tv.lorvenor.provider/files/mixed_2.aac",
                (sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)).toString())
    }
}
