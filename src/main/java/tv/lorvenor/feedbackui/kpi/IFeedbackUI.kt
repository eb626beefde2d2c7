package tv.lorvenor.feedbackui.kpi

import android.content.Context

/**
 * Opens the feedback screen; the second argument names what the feedback is about, so that it
 * reaches the right queue.
 */
interface IFeedbackUI {

    fun openFeedbackActivity(context: Context, feedbackType: String)

    companion object {
        const val loginFeedbackType = "login"

        fun getPhoneLoginFeedbackType(): String = "phone_login"

        fun getBizId(): String = "lorvenor"
    }
}
