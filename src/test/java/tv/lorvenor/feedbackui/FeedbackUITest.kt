package tv.lorvenor.feedbackui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.feedbackui.kpi.IFeedbackUI
import tv.lorvenor.feedbackui.ui.FeedbackActivity
import tv.lorvenor.feedbackui.ui.R

@RunWith(RobolectricTestRunner::class)
class FeedbackUITest {

    @Test
    fun feedbackScreenOpensAndTakesPickedPhoto() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(IFeedbackUI::class.java).openFeedbackActivity(from, IFeedbackUI.loginFeedbackType)
        val open = shadowOf(from).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, open.component!!.className)
        assertEquals("login", open.getStringExtra(FeedbackActivity.EXTRA_FEEDBACK_TYPE))

        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, open).setup().get()
        screen.findViewById<ImageView>(R.id.feedback_photo).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val shot = Uri.parse("android.resource://${screen.packageName}/${R.drawable.icon_system_notice}")
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(shot))
        val shown = screen.findViewById<ImageView>(R.id.feedback_photo).drawable
        assertEquals(R.drawable.icon_system_notice, shadowOf(shown).createdFromResId)
    }
}
