/*
 * Supplies IFeedbackUI by creating a new FeedbackUIImpl on each call, whatever the class argument.
 */
package tv.lorvenor.feedbackui.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.feedbackui.ui.FeedbackUIImpl

class `IFeedbackUI$$AxisBinder` : AxisBinder<IFeedbackUI> {
    override fun buildAxisPoint(axis: Class<IFeedbackUI>): IFeedbackUI {
        return FeedbackUIImpl()
    }
}
