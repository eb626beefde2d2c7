/*
 * Checks the ranking route's rule dialog, its daily and weekly tabs and the user's own row. The
 * test sets the guide flag in SharedPrefsCache and opens the ranking at index 0. It checks the
 * rule dialog and closes it, checks both tabs by their alpha and the own row's texts, then routes
 * again at index 1. On that second visit the latest dialog must still be the first one.
 */
package tv.lorvenor.melody

import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.main.R
import tv.lorvenor.melody.MelodyKit.next
import tv.lorvenor.melody.MelodyKit.texts
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.melody.ranking.MelodyRankingActivity

/** The ranking route: the rule dialog on the first visit only, the daily and weekly tabs, and the user's own row. */
@RunWith(RobolectricTestRunner::class)
class MelodyRankingTest {

    @After
    fun logOut() {
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    @Test
    fun theRankingShowsItsRulesOnceAndTheUsersOwnRowOnBothTabs() {
        MelodyKit.start()
        AppSession.login("81200000512")
        // The flag is set so that the rules show on this visit whatever earlier runs stored.
        SharedPrefsCache.getInstance()!!.putBoolean("MELODY_RANKING_NEED_GUIDE", true)

        MelodyKit.route("singomobile://MelodyRoom/Rank?index=0")
        val ranking = next(null, MelodyRankingActivity::class.java)
        val rules = ShadowDialog.getLatestDialog()
        assertTrue(rules.isShowing)
        assertEquals(ranking.getString(R.string.ranking_rule_title), rules.findViewById<TextView>(R.id.melody_guide_title).text.toString())
        // The rules fit the dialog's window: the close X shows whole.
        val close = rules.findViewById<View>(R.id.melody_guide_close)
        val shown = Rect()
        // The close X shows whole only when its visible rect exists and is as wide as the view
        // itself.
        assertTrue(close.getGlobalVisibleRect(shown) && shown.width() == close.width)
        close.performClick()

        val own = ranking.findViewById<View>(R.id.ranking_user_layout)
        waitFor("own row") { texts(own).contains("user${AccountManager.getUserId()}") }
        // Besides the name, the own row holds a "0" text.
        assertTrue(texts(own).contains("0"))
        val daily = ranking.findViewById<TextView>(R.id.ranking_daily)
        val weekly = ranking.findViewById<TextView>(R.id.ranking_weekly)
        // The selected tab is drawn at alpha 1 and the other at 0.5.
        assertEquals(1f, daily.alpha)
        assertEquals(0.5f, weekly.alpha)

        weekly.performClick()
        // The tab's alpha changes after the click, so the test polls for it.
        waitFor("weekly") { weekly.alpha == 1f }
        assertEquals(1, ranking.findViewById<ViewPager>(R.id.ranking_viewpager).currentItem)
        assertEquals(0.5f, daily.alpha)
        assertTrue(texts(own).contains("user${AccountManager.getUserId()}"))

        // The second visit shows no rules.
        MelodyKit.route("singomobile://MelodyRoom/Rank?index=1")
        next(null, MelodyRankingActivity::class.java)
        // The same dialog object as before means no new dialog was shown on the second visit.
        assertSame(rules, ShadowDialog.getLatestDialog())
    }
}
