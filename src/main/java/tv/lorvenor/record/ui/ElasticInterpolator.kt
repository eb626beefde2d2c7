/*
 * Gives an elastic ease-out that overshoots 1 and swings back, with swings shrinking by a factor
 * of 2^(-10·input).
 */
package tv.lorvenor.record.ui

import android.view.animation.Interpolator

import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

class ElasticInterpolator : Interpolator {
    private var period = 0.4f

    override fun getInterpolation(input: Float): Float {
        // With period 0.4, input 0 gives sin(-π/2) + 1 = 0, input 0.2 gives 0.25·sin(π/2) + 1 =
        // 1.25, and input 1 gives about 1.001.
        return (2.0.pow((-10 * input).toDouble()) * sin((input - period / 4) * 2 * PI / period) + 1).toFloat()
    }
}
