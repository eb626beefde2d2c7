/*
 * Saves a floating window's x, y position and returns it as a Point.
 */
package tv.lorvenor.basesdk.kpi

import android.graphics.Point

/**
 * 悬浮窗相关的操作接口
 */
interface IKtvFloatingWindowService {

    fun saveFloatingWindowXY(floatingX: Int, floatingY: Int)

    fun getFloatingWindowXY(): Point
}
