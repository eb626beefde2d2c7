/*
 * Shows a dialog with no title that cannot be cancelled by touching outside it, containing a
 * progress image on a transparent window background. The image animates only while the window has
 * focus: the animation starts when focus is gained and is cancelled when focus is lost.
 */
package tv.athena.ui.loading

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import tv.lorvenor.auth.R

class LoadingDialog(context: Context?, theme: Int) : Dialog(context, theme) {
    /**
     * A theme of 0 lets Dialog use its default theme.
     */
    constructor(context: Context?) : this(context, 0)

    private var progressView: ImageView
    private val progressAnimation: Animation

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.authui_loading_dialog_layout)
        setCanceledOnTouchOutside(false)
        progressView = findViewById(R.id.ivProgress)
        progressAnimation = AnimationUtils.loadAnimation(context, R.anim.authui_dialog_progress_anim)
    }

    override fun onStart() {
        super.onStart()
        // Clearing the window background in onStart leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            progressView.startAnimation(progressAnimation)
        } else {
            progressAnimation.cancel()
        }
    }
}
