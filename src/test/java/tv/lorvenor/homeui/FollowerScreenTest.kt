/*
 * Exercises following between freshly logged-in accounts. One test follows a singer through the
 * repository and checks the followed-users list. The other follows a fan back from the home drawer
 * and checks that the drawer's count rises. Each test starts the session and logs the accounts in,
 * in the order that makes the intended user the follower, then brings the session online before
 * any activity is built. The logout after each test keeps the login from reaching later tests in
 * the same JVM.
 */
package tv.lorvenor.homeui

import android.content.Intent
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.lorvenor.homeui.follow.FollowerActivity
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.homeui.home.LorvenorHomeActivity
import tv.lorvenor.splash.LorvenorSplashActivity

@RunWith(RobolectricTestRunner::class)
class FollowerScreenTest {

    /** The tests after this one in the JVM start logged out. */
    @org.junit.After
    fun logOut() = AuthManager.logout()

    /**
     * Logs in with the phone and returns the id of the account now current, so the caller can
     * follow that account after switching to another.
     */
    private fun login(phone: String) = AppSession.login(phone).let { AccountManager.getUserId() }

    @Test
    fun followedUserShowsInTheFollowingList() {
        AppSession.start()
        val singer = login("81200000301")
        login("81200000302")
        // Runs while the second account is logged in, so that account follows the singer.
        // blockingFirst waits for the reply before the screen loads.
        FollowRepository.follow(singer, 0, 0, AuthManager.getAppToken("")).blockingFirst()
        AppSession.online()

        // The extra value 2 makes the screen list the users the current account follows, as the
        // test's name and its one-row check expect.
        val activity = Robolectric.buildActivity(FollowerActivity::class.java,
                Intent().putExtra("follower_typ_extra", 2L)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.follow_recyclerView)
        // The list fills only after the server answers, so its count is polled before it is
        // asserted.
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
    }

    /** Following a fan back from the drawer's fans list raises the following count the drawer shows when opened again. */
    @Test
    fun followingAFanBackRaisesTheDrawerCount() {
        val app = RuntimeEnvironment.getApplication()
        AppSession.start()
        val singer = login("81200000311")
        login("81200000312")
        FollowRepository.follow(singer, 0, 0, AuthManager.getAppToken("")).blockingFirst()
        // Switching back to the singer makes home show an account with one fan and no follows,
        // which the drawer checks below rely on.
        login("81200000311")
        AppSession.online()

        val splash = Robolectric.buildActivity(LorvenorSplashActivity::class.java).setup().get()
        var next = shadowOf(splash).nextStartedActivity
        // The splash may start home only after a delay, so its started intent is polled and kept
        // once it appears.
        waitFor { next != null || shadowOf(splash).nextStartedActivity.also { next = it } != null }
        val home = Robolectric.buildActivity(LorvenorHomeActivity::class.java, next).setup()
        // The drawer is the root view of the content frame, found by position rather than by id.
        val drawer = home.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as DrawerLayout
        drawer.openDrawer(GravityCompat.START, false)
        val following = home.get().findViewById<TextView>(R.id.following_num)
        // The follower count shows 1 once loaded, and only then is the following count read as 0.
        waitFor { home.get().findViewById<TextView>(R.id.follower_num).text.toString() == "1" }
        assertEquals("0", following.text.toString())

        home.get().findViewById<View>(R.id.drawer_fans).performClick()
        // The fans screen is built from the intent the drawer's click recorded on the home shadow.
        val fans = Robolectric.buildActivity(FollowerActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        val list = fans.findViewById<RecyclerView>(R.id.follow_recyclerView)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.follow).performClick()
        // The toast shows that the follow-back request completed before the drawer is checked
        // again.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.follow_add_toast) }

        // Closing and reopening the drawer is the moment the test expects it to show the new
        // following count.
        drawer.closeDrawer(GravityCompat.START, false)
        drawer.openDrawer(GravityCompat.START, false)
        waitFor { following.text.toString() == "1" }
    }
}
