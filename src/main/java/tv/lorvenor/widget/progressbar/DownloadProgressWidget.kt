/*
 * A download control built from an inflated layout, with a status image that shows the next tap
 * action and a circular progress bar. Each of the four show methods only swaps that image.
 * Progress is pushed separately through setProgress, so a state change and a progress update need
 * their own calls.
 */
package tv.lorvenor.widget.progressbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import tv.lorvenor.widget.R

class DownloadProgressWidget @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var mViewRoot: View
    private lateinit var mDownloadStatusBackground: ImageView
    private lateinit var mCircleProgressBar: CircleProgressBar

    /**
     * Inflation runs in the constructor, so the lateinit views are bound before any public method
     * can be called.
     */
    init {
        initViews(context)
    }

    private fun initViews(context: Context?) {
        // With attachToRoot set to true, the layout's children become children of this
        // FrameLayout, and the lookups below search this view.
        mViewRoot = LayoutInflater.from(context).inflate(R.layout.download_progress_widget, this, true)

        mDownloadStatusBackground = mViewRoot.findViewById(R.id.downloadStatusBackground)
        mCircleProgressBar = mViewRoot.findViewById(R.id.circleProgressBar)
    }

    fun showWaitingToPause() {
        mDownloadStatusBackground.setImageResource(R.drawable.download_waiting_to_pause)
    }

    fun showPause() {
        mDownloadStatusBackground.setImageResource(R.drawable.download_to_pause)
    }

    fun showContinue() {
        mDownloadStatusBackground.setImageResource(R.drawable.download_to_continue)
    }

    fun showRetry() {
        mDownloadStatusBackground.setImageResource(R.drawable.download_to_retry)
    }

    /**
     * The value passes straight through without any clamping here.
     */
    fun setProgress(progress: Int) {
        mCircleProgressBar.setProgress(progress)
    }
}
