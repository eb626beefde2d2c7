/*
 * A ConstraintLayout that is itself Checkable: it stores its own checked flag and copies every
 * change to each direct child that is also Checkable.
 */
package tv.lorvenor.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

class CheckedConstraintLayout : ConstraintLayout, Checkable {

    private var checked = false

    constructor(context: Context, attributes: AttributeSet, defStyle: Int) : super(context, attributes, defStyle)
    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    override fun isChecked(): Boolean = checked

    /**
     * Flips the flag, then goes through setChecked so the children also get the new state.
     */
    override fun toggle() {
        checked = !checked
        setChecked(checked)
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is Checkable) {
                child.isChecked = checked
            }
        }
    }
}
