/*
 * Builds a centred rules dialog that shows either the ranking rules or the room rules from string
 * resources, chosen by mode. The title and content are resolved in property initializers.
 * initViews then sizes the window to 280dp wide and at least 330dp tall, removes its background,
 * fills the two text views and wires the close icon to dismiss. show, dismiss and cancel print
 * exceptions instead of throwing them.
 */
package tv.lorvenor.melody.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import tv.athena.klog.api.KLog
import tv.athena.util.dpToPx
import tv.lorvenor.main.R

/**
 * 排行规则以及房间规则弹窗
 * mode : 0 - 排行规则，1 - 房间规则
 */
class RankRuleDialog(mode: Int, context: Context) : Dialog(context) {

    /**
     * Only mode 0 selects the ranking rule; any other value, such as 1 or 5, selects the room
     * rule. Both properties are declared before init, so they are set when initViews reads them.
     */
    private val contentText: CharSequence =
        if (mode == 0) getRankingRule() else getRoomRule()
    private val titleText: CharSequence =
        if (mode == 0) getRankingRuleTitle() else getRoomRuleTitle()

    init {
        initViews()
    }

    private fun initViews() {
        setContentView(R.layout.melody_guide_dialog)

        val mLp = this.window!!.attributes
        this.window.decorView?.minimumHeight = 330f.dpToPx()
        mLp.width = 280f.dpToPx()
        mLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mLp.gravity = Gravity.CENTER
        this.window.attributes = mLp
        this.window.decorView?.background = null

        // Cancellation settings are left at the Dialog defaults here, unlike
        // setCanceledOnTouchOutside and setCancelable in the matching guide dialog.
        this.window.decorView?.findViewById<ImageView>(R.id.melody_guide_close)?.setOnClickListener {
            dismiss()
        }

        this.window.decorView?.findViewById<TextView>(R.id.melody_guide_title)?.text =
                titleText
        this.window.decorView?.findViewById<TextView>(R.id.melody_guide_content)?.text =
                contentText

        hideTitleDivider()
    }

    private fun hideTitleDivider() {
        // A missing divider id or view makes setBackgroundColor throw. The exception is logged and
        // setup goes on.
        try {
            val dividerId =
                context.resources.getIdentifier("android:id/titleDivider", null, null)
            this.findViewById<View>(dividerId).setBackgroundColor(Color.TRANSPARENT)
        } catch (e: Exception) {
            KLog.error("MelodyGuideDialog", "init()->  error : $e")
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun cancel() {
        try {
            super.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getRoomRuleTitle(): CharSequence {
        return context.resources.getString(R.string.room_rule_title)
    }

    private fun getRoomRule(): CharSequence {
        return context.resources.getString(R.string.room_rule)
    }

    private fun getRankingRule(): CharSequence {
        return context.resources.getString(R.string.ranking_rule)
    }

    private fun getRankingRuleTitle(): CharSequence {
        return context.resources.getString(R.string.ranking_rule_title)
    }

    companion object

}
