/*
 * Evaluates a BezierPath at fraction f, so it can drive a property animation. It uses the first
 * non-null path and picks a cubic, quadratic or start-point result from the path's order. It
 * stores the point, with f as its progress, on that same path object and returns it. Each frame
 * therefore yields the same instance, and callers read the position through getCurrentPoint.
 */
package tv.lorvenor.view.bezier

import android.animation.TypeEvaluator

class BezierEvaluator : TypeEvaluator<BezierPath> {

    override fun evaluate( f: Float, path1: BezierPath?, path2: BezierPath?): BezierPath {
        return interpolate( f, path1, path2)
    }

    fun interpolate(f: Float, path1: BezierPath?, path2: BezierPath?): BezierPath {
        // With both paths null it returns a fresh path, whose current point stays null.
        val path = path1 ?: path2 ?: return BezierPath()
        val x: Float
        val y: Float
        if (path.getOrder() == 1) {
            x = (1 - f) * (1 - f) * (1 - f) * path.startPoint.x + 3 * (1 - f) * (1 - f) * f * path.controlPoint1.x + 3 * (1 - f) * f * f * path.controlPoint2.x + f * f * f * path.endPoint.x
            y = (1 - f) * (1 - f) * (1 - f) * path.startPoint.y + 3 * (1 - f) * (1 - f) * f * path.controlPoint1.y + 3 * (1 - f) * f * f * path.controlPoint2.y + f * f * f * path.endPoint.y
        } else if (path.getOrder() == 0) {
            x = (1 - f) * (1 - f) * path.startPoint.x + 2 * f * (1 - f) * path.controlPoint1.x + f * f * path.endPoint.x
            y = (1 - f) * (1 - f) * path.startPoint.y + 2 * f * (1 - f) * path.controlPoint1.y + f * f * path.endPoint.y
        } else {
            x = path.startPoint.x
            y = path.startPoint.y
        }

        // This changes the path passed in rather than making a copy.
        path.setCurrentPoint(BezierPoint(x, y, f))
        return path
    }
}
