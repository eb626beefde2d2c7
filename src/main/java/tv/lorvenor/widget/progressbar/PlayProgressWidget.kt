/*
 * A play control with a play/pause image, a circular progress bar and a loading ProgressBar, all
 * inflated from one layout into this frame. Play state, loading and progress are set by separate
 * calls. The only link between them is that pausing also hides the loading indicator.
 */
package tv.lorvenor.widget.progressbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import tv.lorvenor.widget.R

class PlayProgressWidget @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var mViewRoot: View
    private lateinit var playState: ImageView
    private lateinit var playProgress: CircleProgressBar
    private lateinit var loadingProgress: ProgressBar

    init {
        initViews(context)
    }

    private fun initViews(context: Context?) {
        mViewRoot = LayoutInflater.from(context).inflate(R.layout.play_progress_widget, this, true)

        playState = mViewRoot.findViewById(R.id.playState)
        playProgress = mViewRoot.findViewById(R.id.playProgress)
        loadingProgress = mViewRoot.findViewById(R.id.loadingProgress)
    }

    /**
     * The default drawables can be replaced by callers. Unlike setPlaying, this also hides the
     * loading indicator.
     */
    fun setPaused(drawable: Int = R.drawable.paused_state) {
        playState.setImageResource(drawable)
        loadingProgress.visibility = View.GONE
    }

    /**
     * The loading visibility is left unchanged, so a spinner shown before play stays until
     * setLoading(false) is called.
     */
    fun setPlaying(drawable: Int = R.drawable.playing_state) {
        playState.setImageResource(drawable)
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    /**
     * Every update makes the bar visible again, which undoes an earlier setProgressVisible(false).
     */
    fun setProgress(progress: Int) {
        playProgress.setProgress(progress)
        playProgress.visibility = View.VISIBLE
    }

    fun setProgressVisible(isVisible: Boolean) {
        playProgress.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
