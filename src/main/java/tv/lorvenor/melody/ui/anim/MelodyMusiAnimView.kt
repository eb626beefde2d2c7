/*
 * Draws four note icons that travel along cubic Bezier curves inside a FrameLayout, staggered in
 * time and replayed in a loop. The init block reads two icon resources from the MusicAnimView
 * attributes, adds four full-size MusicView children and gives each a start point, two control
 * points and an end point in pixels. startAnimation builds one AnimatorSet on first use, and its
 * per-frame listeners push the current curve point into each child. The set restarts itself from
 * its end callback while running is true. reset and release clear running before cancelling, and
 * release also drops the set so that the next start rebuilds it.
 */
package tv.lorvenor.melody.ui.anim

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import tv.lorvenor.main.R
import tv.lorvenor.view.bezier.BezierEvaluator
import tv.lorvenor.view.bezier.BezierPath
import tv.lorvenor.view.bezier.MusicView

/**
 * <pre>
 *     desc   : 音符Bezier动画
 * </pre>
 */
class MelodyMusiAnimView
/**
 * Generates the (context, attrs) overload, which is the one used when the view is inflated from
 * XML.
 */
@JvmOverloads
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    // True from a start call until reset or release; the end listener reads it to decide whether
    // to loop again.
    private var running = false
    /**
     * 音符View
     */
    var view1: MusicView? = null
    var view2: MusicView? = null
    var view3: MusicView? = null
    var view4: MusicView? = null
    // Defaults used when the attribute is absent; init replaces them with the XML values.
    private var iconFirstRes: Int = R.drawable.music_anim_icon1
    private var iconSecondRes: Int = R.drawable.music_anim_icon2
    var animatorSet: AnimatorSet? = null

    // Set by startAnimation; when true, detaching from the window calls release.
    private var releaseOnDetach = true

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MusicAnimView)
        iconFirstRes = typedArray?.getResourceId(R.styleable.MusicAnimView_musicIconFirst, R.drawable.music_anim_icon1)
                ?: R.drawable.music_anim_icon1
        iconSecondRes = typedArray?.getResourceId(R.styleable.MusicAnimView_musicIconSecond, R.drawable.music_anim_icon2)
                ?: R.drawable.music_anim_icon2
        typedArray?.recycle()

        // Views 1 and 2 share one curve, and views 3 and 4 share another whose first control point
        // lies left of the origin; the icons alternate second, first, first, second, so notes on
        // the same curve differ.
        view1 = MusicView(context, null, 0)
        view1?.setResoutce(iconSecondRes)
        view1?.setControlPoints(
                dpToPx(context, 15f),  //起始x
                dpToPx(context, 52f),   //起始y
                dpToPx(context, 0f),   //第一个控制点x
                dpToPx(context, 43f),   //第一个控制点y
                dpToPx(context, 0f),   //第二个控制点x
                dpToPx(context, 10f),   //第二个控制点y
                dpToPx(context, 33f),   //结束x
                dpToPx(context, 3f))     //结束y
        // Width and height of -1 are MATCH_PARENT, so every child covers the whole frame and its
        // control points are measured from the same top-left corner.
        addView(view1, ViewGroup.LayoutParams(-1, -1))

        view2 = MusicView(context, null, 0)
        view2?.setResoutce(iconFirstRes)
        view2?.setControlPoints(
                dpToPx(context, 15f),
                dpToPx(context, 52f),
                dpToPx(context, 0f),
                dpToPx(context, 43f),
                dpToPx(context, 0f),
                dpToPx(context, 10f),
                dpToPx(context, 33f),
                dpToPx(context, 3f))
        addView(view2, ViewGroup.LayoutParams(-1, -1))

        view3 = MusicView(context, null, 0)
        view3?.setResoutce(iconFirstRes)
        view3?.setControlPoints(
                dpToPx(context, 15f),
                dpToPx(context, 52f),
                -dpToPx(context, 18f),
                dpToPx(context, 49f),
                dpToPx(context, 34f),
                dpToPx(context, 8f),
                dpToPx(context, 4f),
                dpToPx(context, 1f))
        addView(view3, ViewGroup.LayoutParams(-1, -1))

        view4 = MusicView(context, null, 0)
        view4?.setResoutce(iconSecondRes)
        view4?.setControlPoints(
                dpToPx(context, 15f),
                dpToPx(context, 52f),
                -dpToPx(context, 18f),
                dpToPx(context, 49f),
                dpToPx(context, 34f),
                dpToPx(context, 8f),
                dpToPx(context, 4f),
                dpToPx(context, 1f))
        addView(view4, ViewGroup.LayoutParams(-1, -1))
    }

    fun start() {
        startAnimation(true)
    }

    /**
     * 循环播放动画，并开始
     */
    fun startAnimation(releaseOnDetach: Boolean) {
        this.releaseOnDetach = releaseOnDetach
        // The set is built only once until it is released; later calls go straight to resume or
        // start.
        if (animatorSet == null) {
            // The single value passed is the view's BezierPath; the evaluator yields a BezierPath
            // per frame, and the listener copies its current point into the view.
            val animator1 = ObjectAnimator.ofObject(BezierEvaluator(), view1?.bezierPath)
            animator1.interpolator = LinearInterpolator()
            animator1.duration = 2000
            animator1.addUpdateListener { animator ->
                val p = animator.animatedValue as BezierPath
                view1?.setCurrentPoint(p.getCurrentPoint())
            }

            val animator2 = ObjectAnimator.ofObject(BezierEvaluator(), view2?.bezierPath)
            animator2.interpolator = LinearInterpolator()
            // Start delays of 0, 800, 1800 and 2700 ms with 2000 ms each make one pass last 4700
            // ms, ending when the fourth note finishes.
            animator2.startDelay = 800
            animator2.duration = 2000
            animator2.addUpdateListener { animator ->
                val p = animator.animatedValue as BezierPath
                view2?.setCurrentPoint(p.getCurrentPoint())
            }

            val animator3 = ObjectAnimator.ofObject(BezierEvaluator(), view3?.bezierPath)
            animator3.interpolator = LinearInterpolator()
            animator3.startDelay = 1800
            animator3.duration = 2000
            animator3.addUpdateListener { animator ->
                val p = animator.animatedValue as BezierPath
                view3?.setCurrentPoint(p.getCurrentPoint())
            }

            val animator4 = ObjectAnimator.ofObject(BezierEvaluator(), view4?.bezierPath)
            animator4.interpolator = LinearInterpolator()
            animator4.startDelay = 2700
            animator4.duration = 2000
            animator4.addUpdateListener { animator ->
                val p = animator.animatedValue as BezierPath
                view4?.setCurrentPoint(p.getCurrentPoint())
            }

            animatorSet = AnimatorSet()
            // with() links all four animators to start together, so every delay is measured from
            // the same moment.
            animatorSet?.play(animator1)?.with(animator2)?.with(animator3)?.with(animator4)
            animatorSet?.addListener(object : Animator.AnimatorListener {
                // Fires at the end of each pass and also after cancel; reset and release clear
                // running first, so a cancel does not restart the set.
                override fun onAnimationEnd(animation: Animator?) {
                    if (running) {
                        animatorSet?.start()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
        }
        running = true
        // AnimatorSet.isPaused and resume exist only from API 19, so on older releases this falls
        // through to the running check.
        if (Build.VERSION.SDK_INT >= 19) {
            if (animatorSet?.isPaused == true) {
                animatorSet?.resume()
                return
            }
        }
        // A repeated start call while a pass is playing returns here and leaves that pass
        // undisturbed.
        if (animatorSet?.isRunning == true) {
            return
        }
        animatorSet?.start()
    }


    /**
     * 取消动画，重置view
     */
    fun reset() {
        // running is cleared before cancel so that the end callback fired by cancel does not start
        // the set again.
        running = false
        animatorSet?.cancel()
        // Passing null clears each view's current point; MusicView decides what it then draws.
        view1?.setCurrentPoint(null)
        view2?.setCurrentPoint(null)
        view3?.setCurrentPoint(null)
        view4?.setCurrentPoint(null)
    }

    /**
     * 释放资源
     */
    fun release() {
        running = false
        animatorSet?.cancel()
        // Nulling the set makes the next startAnimation build fresh animators and listeners.
        animatorSet = null
    }


    // Multiplies by display density and adds 0.5 but keeps the Float: at density 2, 15 becomes
    // 30.5 and -18 negated gives -36.5.
    fun dpToPx(context: Context, f: Float): Float {
        val scale = context.resources.displayMetrics.density
        return f * scale + 0.5f
    }

    // Hosts that pass false to startAnimation keep the set across detach and reattach; by default
    // it is released here.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (releaseOnDetach) {
            release()
        }
    }
}
