/*
 * Holds four points of a curve, an order flag (1 cubic, 0 quadratic, any other value stays at the
 * start) and the last point evaluated on it. The point objects are never replaced, so callers move
 * them with setPosition; the default order is 0.
 */
package tv.lorvenor.view.bezier

/**
 * <p> 贝塞尔曲线路径
 */
class BezierPath @JvmOverloads
    constructor(private var order: Int = 0) {

    var startPoint = BezierPoint()
        private set
    var controlPoint1 = BezierPoint()
        private set
    var controlPoint2 = BezierPoint()
        private set
    var endPoint = BezierPoint()
        private set


    /**
     * order
     * 1 - 三阶
     * 0 - 二阶
     * 其他 - 停在起点
     */
    fun setOrder(order: Int) {
        this.order = order
    }

    fun getOrder(): Int {
        return order
    }

    // 当前点
    private var currentPoint: BezierPoint? = null


    fun setCurrentPoint(point: BezierPoint?) {
        currentPoint = point
    }

    fun getCurrentPoint(): BezierPoint? {
        return currentPoint
    }

    companion object
}
