package tv.lorvenor.melody

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.auth.api.AuthManager
import tv.lorvenor.main.R
import tv.lorvenor.melody.MelodyKit.next
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.melody.matching.MelodyMatchingActivity

/** A lone user is not matched: the failure page offers keep waiting, fast match and close. */
@RunWith(RobolectricTestRunner::class)
class MelodyMatchingFailTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    @Test
    fun aLoneUserIsOfferedToWaitToMatchFastOrToClose() {
        MelodyKit.start()
        AppSession.login("81200000511")
        MelodyKit.route("singomobile://MelodyRoom/Match?matching_mode=1&matching_type=1")
        val matching = next(null, MelodyMatchingActivity::class.java)
        val tips = { matching.findViewById<android.widget.TextView>(R.id.melody_matching_failed_tips) }
        val failed = { tips()?.let { (it.parent as View).visibility == View.VISIBLE } == true }
        val fast = { matching.findViewById<View>(R.id.melody_matching_fast) }

        // Normal mode: after the countdown nobody was found, and a fast match is offered.
        waitFor("no match", 30, done = failed)
        assertEquals(matching.getString(R.string.matching_fail_normal_content), tips().text.toString())
        assertEquals(View.VISIBLE, fast().visibility)

        // Keeping on waiting matches again in the same mode.
        matching.findViewById<View>(R.id.melody_matching_wait).performClick()
        assertTrue(!failed())
        waitFor("no match again", 30, done = failed)
        assertEquals(View.VISIBLE, fast().visibility)

        // A fast match switches to quick mode, where the offer is not repeated.
        fast().performClick()
        assertTrue(!failed())
        waitFor("no quick match", 30, done = failed)
        assertEquals(matching.getString(R.string.matching_fail_quick_content), tips().text.toString())
        assertEquals(View.GONE, fast().visibility)

        matching.findViewById<View>(R.id.melody_matching_close).performClick()
        assertTrue(matching.isFinishing)
    }
}
