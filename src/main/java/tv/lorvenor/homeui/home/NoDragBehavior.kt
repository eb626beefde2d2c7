/*
 * AppBarLayout drag callback that never lets the app bar be dragged by touch.
 */
package tv.lorvenor.homeui.home

import android.support.design.widget.AppBarLayout

class NoDragBehavior : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout) = false
}
