/*
 * A dialog on the ok/cancel layout whose title and message are fixed in bindViews, so it shows the
 * same voice-verification prompt every time.
 */
package tv.lorvenor.auth.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import tv.lorvenor.auth.R

/**
 * @Description OTP登录提示框
 *
 */
class VoiceVerifyDialog protected constructor() : BaseDialog(null) {

    override fun createView(container: FrameLayout?): View {
        return LayoutInflater.from(getContext())
                .inflate(R.layout.authui_layout_ok_cancel_dialog, container, false)
    }

    override fun bindViews() {
        // These are literal strings rather than string resources, so they are not localized.
        findViewById<TextView>(R.id.message).setText("Voice verification code")
        findViewById<TextView>(R.id.message_content).setText("Did not receive verification ? Or do you need to be informed through telephone")
    }
}
