package tv.lorvenor.pushui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.yy.pushsvc.receiver.YYPushMsgReceiver
import com.yy.pushsvc.simplify.AppPushInfo
import com.yy.pushsvc.simplify.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.homeui.home.EmptyActivity
import tv.lorvenor.standin.server.LorvenorServer

/** Push as the app's start sets it up: the account's token on the push server, and data messages as notifications. */
@RunWith(RobolectricTestRunner::class)
class PushApplicationTest {

    @Test
    fun dataMessagePostsNotificationThatOpensItsLink() {
        val app = RuntimeEnvironment.getApplication()

        // Only pushTitle and skiplink are asserted below; the remaining fields are set to zero or
        // empty.
        val payload = """{"pushId":"p1","layout":0,"pushTitle":"New song","skiplink":"singomobile://MelodyRoom/Rank",""" +
                """"foregroundNotify_ctrl":0,"skiptype":0,"action":"","type":0,"pushtext":"Come and sing"}"""
        // setPackage limits the broadcast to the app's own receivers; the body goes as the
        // payload's bytes.
        app.sendBroadcast(Intent(YYPushMsgReceiver.ACTION).setPackage(app.packageName)
                .putExtra("kind", YYPushMsgReceiver.KIND_MESSAGE).putExtra("msgId", 7L)
                .putExtra("body", payload.toByteArray()))
        // Drains the main looper so the broadcast has been handled before the notification is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("lorvenor", notification.channelId)
        assertEquals("New song", shadowOf(notification).contentTitle)
        // Sending the content intent records the activity start on the shadow application, where
        // nextStartedActivity reads it.
        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("singomobile://MelodyRoom/Rank", opened.dataString)
        assertEquals("push", opened.getStringExtra("source"))
        // Resolving the intent through the package manager shows which activity the link lands on.
        assertEquals(EmptyActivity::class.java.name, app.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
    }

    @Test
    fun loginBindsTheAccountsPushTokenAndLogoutUnbindsIt() {
        LorvenorServer.start()
        val app = RuntimeEnvironment.getApplication()
        val appId = AppPushInfo.getYYKey(app)
        AppSession.login("81200000251")
        val uid = AccountManager.getUserId().toString()
        // The token is bound after login completes, so the server is polled for it.
        waitFor("push bind") { LorvenorServer.get().pushToken(appId, uid) != null }
        assertEquals(TokenStore.getInstance().loadTokenID(app), LorvenorServer.get().pushToken(appId, uid))

        AuthManager.logout()
        // Unbinding also happens after the call returns, so this is polled until the server holds
        // no token.
        waitFor("push unbind") { LorvenorServer.get().pushToken(appId, uid) == null }
    }
}
