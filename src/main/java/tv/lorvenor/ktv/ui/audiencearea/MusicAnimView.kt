/*
 * Stacks four full-size MusicView children and moves each one along its own Bezier path, staggered
 * in time, as a repeating animation. init gives every child a drawable and eight control values
 * converted from dp. startAnimation builds one AnimatorSet on first use, and each of its four
 * animators passes the current point to its child. The set restarts itself from its end listener
 * while playing is set. Pause, stop and release all act on that set, and detaching from the window
 * releases it.
 */
package tv.lorvenor.ktv.ui.audiencearea

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import tv.athena.klog.api.KLog
import tv.lorvenor.main.R
import tv.lorvenor.view.bezier.BezierEvaluator
import tv.lorvenor.view.bezier.BezierPath
import tv.lorvenor.view.bezier.MusicView

class MusicAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var view1: MusicView? = null
    var view2: MusicView? = null
    var view3: MusicView? = null
    var view4: MusicView? = null
    var animatorSet: AnimatorSet? = null
    private var playing: Boolean = false

    init {
        view1 = MusicView(context, null, 0)
        view1?.setResoutce(R.drawable.music_anim_icon2)
        view1?.setControlPoints(dpToPx(context, 12f),dpToPx(context, 35f),dpToPx(context, 6f)
            ,dpToPx(context, 12f),dpToPx(context, 3f),dpToPx(context, 7f)
            ,dpToPx(context, 16f),dpToPx(context, 1f))
        // LayoutParams(-1, -1) means MATCH_PARENT in both directions, so every child covers the
        // whole frame and children added later draw on top.
        addView(view1, ViewGroup.LayoutParams(-1, -1))
        view2 = MusicView(context, null, 0)
        view2?.setResoutce(R.drawable.music_anim_icon1)
        view2?.setControlPoints(dpToPx(context, 12f),dpToPx(context, 35f),dpToPx(context, 6f)
            ,dpToPx(context, 12f),dpToPx(context, 3f),dpToPx(context, 7f)
            ,dpToPx(context, 16f),dpToPx(context, 1f))
        addView(view2, ViewGroup.LayoutParams(-1, -1))
        view3 = MusicView(context, null, 0)
        view3?.setResoutce(R.drawable.music_anim_icon1)
        // view1 and view2 share one set of control values and differ only in drawable; view3 and
        // view4 share a second set, and the two drawables alternate across the four children.
        view3?.setControlPoints(dpToPx(context, 12f),dpToPx(context, 35f),-dpToPx(context, 27f)
            ,dpToPx(context, 27f),dpToPx(context, 46f),dpToPx(context, 18f)
            ,dpToPx(context, 16f),dpToPx(context, 1f))
        addView(view3, ViewGroup.LayoutParams(-1, -1))
        view4 = MusicView(context, null, 0)
        view4?.setResoutce(R.drawable.music_anim_icon2)
        view4?.setControlPoints(dpToPx(context, 12f),dpToPx(context, 35f),-dpToPx(context, 27f)
            ,dpToPx(context, 27f),dpToPx(context, 46f)
            ,dpToPx(context, 18f),dpToPx(context, 16f),dpToPx(context, 1f))
        addView(view4, ViewGroup.LayoutParams(-1, -1))
    }

    /**
     * 开始播放动画
     */
    fun startAnimation(){
        // The set is built only once, so repeated starts reuse the same animators and listener;
        // after releaseAnimatorSet clears it, the next start builds a new one.
        if (animatorSet == null) {
            val valueAnimator1 = ValueAnimator.ofObject(BezierEvaluator(), view1?.bezierPath)
            valueAnimator1.interpolator = LinearInterpolator()
            valueAnimator1.duration = 2000
            valueAnimator1.addUpdateListener {
                val point = it.animatedValue as BezierPath
                view1?.setCurrentPoint(point.getCurrentPoint())
                // The logged value is 1 - 4(0.5 - p)^2 for the point's progress p. It is 0 at p =
                // 0 and p = 1 and reaches 1 at p = 0.5; for example, p = 0.25 gives 0.75. A null
                // point counts as p = 0.
                KLog.log("MusicView","point.current?.alpha : " + point.getCurrentPoint()?.progress + ", alpha is : " + (1 - 4 * (0.5 -(point.getCurrentPoint()?.progress?:0f)) * (0.5 -(point.getCurrentPoint()?.progress?:0f))))
            }
            val valueAnimator2 = ValueAnimator.ofObject(BezierEvaluator(), view2?.bezierPath)
            valueAnimator2.interpolator = LinearInterpolator()
            // Start delays of 0, 800, 1800 and 2700 ms, each followed by 2000 ms of motion,
            // stagger the children; one pass of the set ends when the last animator finishes at
            // 4700 ms.
            valueAnimator2.startDelay = 800
            valueAnimator2.duration = 2000
            valueAnimator2.addUpdateListener {
                val point = it.animatedValue as BezierPath
                view2?.setCurrentPoint(point.getCurrentPoint())
            }
            val valueAnimator3 = ValueAnimator.ofObject(BezierEvaluator(), view3?.bezierPath)
            valueAnimator3.interpolator = LinearInterpolator()
            valueAnimator3.startDelay = 1800
            valueAnimator3.duration = 2000
            valueAnimator3.addUpdateListener {
                val point = it.animatedValue as BezierPath
                view3?.setCurrentPoint(point.getCurrentPoint())
            }
            val valueAnimator4 = ValueAnimator.ofObject(BezierEvaluator(), view4?.bezierPath)
            valueAnimator4.interpolator = LinearInterpolator()
            valueAnimator4.startDelay = 2700
            valueAnimator4.duration = 2000
            valueAnimator4.addUpdateListener {
                val point = it.animatedValue as BezierPath
                view4?.setCurrentPoint(point.getCurrentPoint())
            }
            animatorSet = AnimatorSet()
            animatorSet?.play(valueAnimator1)?.with(valueAnimator2)?.with(valueAnimator3)?.with(valueAnimator4)
            animatorSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                // Each finished pass restarts the whole set, so all four delays replay every 4700
                // ms for as long as playing stays true.
                override fun onAnimationEnd(animation: Animator?) {
                    if (playing){
                        animatorSet?.start()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
        playing = true
        // pause, resume and isPaused exist only from API 19, and below that pauseAnimation stops
        // instead, so only newer devices can hold a paused set. A set that is neither paused nor
        // running starts from the beginning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && animatorSet?.isPaused == true) {
            animatorSet?.resume()
        } else if(animatorSet?.isRunning != true){
            animatorSet?.start()
        }
    }

    /**
     * 暂停播放动画
     */
    fun pauseAnimation(){
        if (animatorSet?.isRunning == true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animatorSet?.pause()
            } else {
                stopAnimation()
            }
        }
    }

    /**
     * 停止播放动画
     */
    fun stopAnimation(){
        playing = false
        animatorSet?.cancel()
        // After the set is cancelled each child gets a null current point; the set itself is kept,
        // so a later startAnimation reuses it.
        view1?.setCurrentPoint(null)
        view2?.setCurrentPoint(null)
        view3?.setCurrentPoint(null)
        view4?.setCurrentPoint(null)
    }

    /**
     * 释放动画资源
     */
    fun releaseAnimatorSet(){
        // 先清除播放标记，否则 cancel 触发的 onAnimationEnd 会重新启动动画
        playing = false
        animatorSet?.cancel()
        animatorSet = null
    }

    /**
     * 转换为像素点
     */
    fun dpToPx(context: Context, dp: Float): Float {
        // Adds 0.5 after scaling but returns a Float without truncating, so 12 dp at density 2.0
        // gives 24.5 px.
        return (dp * context.resources.displayMetrics.density + 0.5F)
    }

    /**
     * Releasing here clears the playing flag and drops the set, so the self-restarting loop ends
     * once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseAnimatorSet()
    }
}
