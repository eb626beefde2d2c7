package tv.lorvenor.pushui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.yy.pushsvc.receiver.YYPushMsgReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContext

@RunWith(RobolectricTestRunner::class)
class PushApplicationTest {

    @Test
    fun dataMessagePostsNotificationThatOpensItsLink() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        PushApplication().onCreate()

        val payload = """{"pushId":"p1","layout":0,"pushTitle":"New song","skiplink":"singomobile://MelodyRoom/Rank",""" +
                """"foregroundNotify_ctrl":0,"skiptype":0,"action":"","type":0,"pushtext":"Come and sing"}"""
        app.sendBroadcast(Intent(YYPushMsgReceiver.ACTION).setPackage(app.packageName)
                .putExtra("kind", YYPushMsgReceiver.KIND_MESSAGE).putExtra("msgId", 7L)
                .putExtra("body", payload.toByteArray()))
        shadowOf(Looper.getMainLooper()).idle()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("lorvenor", notification.channelId)
        assertEquals("New song", shadowOf(notification).contentTitle)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals("singomobile://MelodyRoom/Rank", opened.dataString)
        assertEquals("push", opened.getStringExtra("source"))
    }
}
