/*
 * Converts Boolean binding expressions to visibility: true is VISIBLE, false GONE.
 */
package tv.lorvenor.binding

import android.databinding.BindingConversion
import android.view.View

object VisibilityAdapter {
    @BindingConversion
    @JvmStatic
    fun toVisibility(visible: Boolean): Int {
        return if (visible) View.VISIBLE else View.GONE
    }
}
