/*
 * Runs two permission checks against a FragmentActivity built by Robolectric and counts their
 * answers. results wires success and failure callbacks that each add a word to a list, calls
 * checkPermission, idles the main looper for 100 ms and returns the list. Each test expects
 * exactly one answer, whichever it is.
 */
package tv.athena.util

import android.os.Looper
import android.support.v4.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.util.permissions.dialog.AppOpsOverlayPermission
import tv.athena.util.permissions.dialog.FragmentDialogPermission
import tv.athena.util.permissions.dialog.PermissionDialogBase
import tv.athena.util.permissions.request.PermissionResultCallback

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {
    /**
     * JUnit builds a new instance of the class for each test, so every test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun results(check: PermissionDialogBase): List<String> {
        val got = mutableListOf<String>()
        check.success = object : PermissionResultCallback.ResultCallback<Unit> { override fun onResult(result: Unit) { got += "granted" } }
        check.failure = object : PermissionResultCallback.ResultCallback<Unit> { override fun onResult(result: Unit) { got += "denied" } }
        check.checkPermission()
        // Answers posted to the main looper within 100 ms are counted; a second answer in that
        // time would make the size 2.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        return got
    }

    @Test
    fun overlayCheckAnswersOnceForTheGivenActivity() {
        assertEquals(1, results(AppOpsOverlayPermission(activity)).size)
    }

    @Test
    fun dialogCheckAnswersOnceForTheGivenActivity() {
        assertEquals(1, results(FragmentDialogPermission(activity)).size)
    }
}
