/*
 * Holds the screen point the guide arrow aims at and whether the pointer shows.
 */
package tv.lorvenor.widget.guidview

import android.graphics.Point

class ArrowInfo {
    fun isPointerVisible() = pointerVisible

    private var pointerVisible = true
    /**
     * 点击指引的绿色箭头位置
     */
    var point: Point = Point()
    set(value) { field = value }
}
