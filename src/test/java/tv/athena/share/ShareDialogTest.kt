/*
 * Shows the common share sheet on a Robolectric AeFragmentActivity and clicks its buttons. setUp
 * initializes the share config and marks the active network as having internet before it builds
 * the activity. press shows a fresh dialog, idles the main looper and clicks a view by id. The
 * tests check the intent started for Other, the clipboard after Copy, and that Copy still works in
 * the dialog restored after recreate.
 */
package tv.athena.share

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.ui.ShareCommonDialog
import tv.athena.share.ui.ShareConfigInitializer
import tv.athena.share.ui.api.ShareRequest
import tv.athena.util.AppContext
import tv.lorvenor.share.R

@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {
    private lateinit var activity: AeFragmentActivity
    /**
     * The tests expect this title and url in the shared text and the url alone on the clipboard.
     */
    private val request = ShareRequest().apply { title = "My song"; url = "http://localhost/s/1" }

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        ShareConfigInitializer().run()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        activity = Robolectric.buildActivity(AeFragmentActivity::class.java).setup().get()
    }

    private fun press(id: Int) {
        val dialog = ShareCommonDialog()
        dialog.showShareDialog(activity, request, 7L)
        // The dialog's view is created only once the looper runs the pending fragment work; until
        // then view is null and the lookup below would fail.
        shadowOf(Looper.getMainLooper()).idle()
        dialog.view!!.findViewById<View>(id).performClick()
    }

    @Test
    fun otherSendsTheLinkThroughTheEngine() {
        press(R.id.other_share)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_SEND, started.intent.action)
        // The text is the title and the url joined by one space.
        assertEquals("My song http://localhost/s/1", started.intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** The sheet still shares its link after the screen is recreated, as on rotation. */
    @Test
    fun copyStillWorksAfterTheScreenIsRecreated() {
        // A separate controller is built here, since recreate is called on the controller, not on
        // the activity from setUp.
        val controller = Robolectric.buildActivity(AeFragmentActivity::class.java).setup()
        ShareCommonDialog().showShareDialog(controller.get(), request, 7L)
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreate, controller.get() returns the new activity. The dialog is found by its
        // tag because the instance shown earlier belonged to the old one.
        val restored = controller.get().supportFragmentManager.findFragmentByTag("ShareCommonDialog") as ShareCommonDialog
        restored.view!!.findViewById<View>(R.id.copy_share).performClick()
        val clip = controller.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip's first item must be the url alone, without the title.
        assertEquals("http://localhost/s/1", clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun copyPutsTheLinkOnTheClipboard() {
        press(R.id.copy_share)
        val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("http://localhost/s/1", clip.primaryClip!!.getItemAt(0).text.toString())
    }
}
