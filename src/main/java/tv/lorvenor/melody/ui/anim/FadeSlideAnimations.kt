/*
 * Builds two view animations that each pair an opacity change with a horizontal slide measured in
 * multiples of the view's own width, played together over a caller-chosen duration that defaults
 * to 200 ms.
 */
package tv.lorvenor.melody.ui.anim

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

/**
 * 从左渐入从右渐出
 */
fun createFadeInFromLeft(duration: Long = 200): Animation {
    // Passing true makes both children share the set's interpolator, and the duration set here is
    // pushed to both children, so the fade and the slide finish together.
    val animationSet = AnimationSet(true)
    animationSet.duration = duration
    animationSet.addAnimation(
        AlphaAnimation(0f, 1f)
    )
    animationSet.addAnimation(
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            -1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
    )
    return animationSet
}

fun createFadeOutToRight(duration: Long = 200): Animation {
    val animation = AnimationSet(true)
    animation.duration = duration
    animation.addAnimation(AlphaAnimation(1f, 0f))
    animation.addAnimation(
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
    )
    return animation
}
