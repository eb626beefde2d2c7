/*
 * A mutable 2D point with a progress value that defaults to 1. Its coordinates change only through
 * a constructor or setPosition.
 */
package tv.lorvenor.view.bezier

/**
 * <p> 贝塞尔属性滑动控制点
 */
class BezierPoint() {

    constructor(x: Float, y: Float) : this() {
        this.x = x
        this.y = y
    }

    constructor(x: Float, y: Float, progress: Float) : this() {
        this.x = x
        this.y = y
        this.progress = progress
    }

    var x: Float = 0f
        private set
    var y: Float = 0f
        private set
    var progress = 1f   //当前进度
        private set


    fun setPosition(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

}
