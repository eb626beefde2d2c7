/*
 * Spins a circular image endlessly by rotating the canvas about the view center before the parent
 * draws it. A linear, endlessly repeating animator sweeps 0 to 360, and its listener turns each
 * value into mRoationValue and asks for a redraw. On API 19 and up, pause and resume act on the
 * same animator. Below that, pause discards the animator and keeps the angle, so the next start
 * builds a new one that continues from there.
 */
package tv.lorvenor.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import tv.athena.util.DimensUtils
import tv.athena.widget.image.CircleImageView

class RoatedCircleImageView(context: Context, attrs: AttributeSet) : CircleImageView(context, attrs) {

    val minLineHeight: Int

    private var animator: ValueAnimator? = null

    /**
     * Angle kept by the pre-19 pause and added to every animated value: saved 100 and value 300
     * give (100 + 300) % 360 = 40.
     */
    var mLastPauseRotation: Float = 0f

    private val updateListener = ValueAnimator.AnimatorUpdateListener {
        mRoationValue = (mLastPauseRotation + (it.animatedValue as Float)) % 360
        postInvalidate()
    }

    var mRoationValue = 0f

    init {
        minLineHeight = DimensUtils.dip2px(context, 1f).toInt()
    }

    fun startRotation() {
        // Built only once, so calling start while it is already running does not restart the spin.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 360f).apply {
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                // 24000 ms per full turn, which is 15 degrees a second.
                duration = 3 * 8 * 1000L
                addUpdateListener(updateListener)
                start()
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator?.apply {
                if (isPaused) {
                    resume()
                }
            }
        }
    }

    fun pauseRotation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            animator?.removeAllUpdateListeners()
            animator?.cancel()
            animator = null
            mLastPauseRotation = mRoationValue
        } else {
            animator?.pause()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        // Rotating before super.onDraw makes the parent draw the image already turned about the
        // center.
        canvas.rotate(mRoationValue, width / 2f, height / 2f)
        super.onDraw(canvas)
    }
}
