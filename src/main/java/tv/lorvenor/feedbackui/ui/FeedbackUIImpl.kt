/*
 * Opens FeedbackActivity with the feedback type as an extra.
 */
package tv.lorvenor.feedbackui.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import tv.lorvenor.feedbackui.kpi.IFeedbackUI

class FeedbackUIImpl : IFeedbackUI {

    override fun openFeedbackActivity(context: Context, feedbackType: String) {
        val intent = Intent(context, FeedbackActivity::class.java).putExtra(FeedbackActivity.EXTRA_FEEDBACK_TYPE, feedbackType)
        // A context that is not an activity has no task to start into, so startActivity needs the
        // new-task flag.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
