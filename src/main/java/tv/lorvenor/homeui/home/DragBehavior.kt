/*
 * AppBarLayout drag callback that always allows the app bar to be dragged.
 */
package tv.lorvenor.homeui.home

import android.support.design.widget.AppBarLayout

class DragBehavior : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout) = true
}
