/*
 * Stores the last floating window position in memory and returns it as a Point; both coordinates
 * start at -1, meaning nothing saved yet.
 */
package tv.lorvenor.basesdk.serviceimpl

import android.graphics.Point
import tv.athena.annotations.TypeMarker
import tv.lorvenor.basesdk.kpi.IKtvFloatingWindowService

@TypeMarker
class KtvFloatingWindowServiceImpl : IKtvFloatingWindowService {
    private val tag = "InKtvFloatingWindowService"

    private var floatingX = -1

    private var floatingY = -1

    /**
     * A pair with any negative coordinate is ignored, so an earlier saved position remains.
     */
    override fun saveFloatingWindowXY(x: Int, y: Int) {
        if (x >= 0 && y >= 0) {
            floatingX = x
            floatingY = y
        }
    }

    override fun getFloatingWindowXY(): Point {
        return Point(floatingX, floatingY)
    }
}
