/*
 * A BaseDialog whose message and close behaviour depend on an otherWay flag. showContent sets the
 * flag, picks one of two string resources and shows the dialog. The close button always dismisses
 * the dialog but calls back only in the quit case. The Google and Facebook buttons forward
 * straight to their callbacks.
 */
package tv.lorvenor.auth.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import tv.athena.widget.DrawableCenterTextView
import tv.lorvenor.auth.R

/**
 * @Description OTP登录提示框
 *
 */
class TryOtherWaysDialog(context: Context) : BaseDialog(context) {
    /**
     * Reset to false in bindViews and overwritten by each showContent call; the close listener
     * reads it at click time.
     */
    private var otherWay: Boolean = false

    override fun bindViews() {
        otherWay = false
    }

    override fun createView(container: FrameLayout?): View {
        return LayoutInflater.from(getContext())
                .inflate(R.layout.login_dialog_tryotherways, container, false)
    }

    fun showContent(isOtherWay: Boolean) {
        otherWay = isOtherWay
        if (otherWay) {
            findViewById<TextView>(R.id.content).setText(R.string.login_otherway_dialog_content)
        } else {
            findViewById<TextView>(R.id.content).setText(R.string.login_quit_dialog_content)
        }
        show()
    }


    fun setCloseListener(returnClick: () -> Unit) {
        findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                // Because the flag is read when the click happens, a listener set once follows
                // whichever mode showContent last chose.
                if (!otherWay)
                    returnClick.invoke()
            }
        })

    }

    fun setGoogleListener(returnClick: () -> Unit) {
        findViewById<DrawableCenterTextView>(R.id.tv_google).setOnClickListener(GoogleClickListener(returnClick))

    }

    fun setFacebookListener(returnClick: () -> Unit) {
        findViewById<DrawableCenterTextView>(R.id.tv_facebook).setOnClickListener(FacebookClickListener(returnClick))
    }


}
