/*
 * Clips the image to a rectangle with 6 dp rounded corners through its view outline.
 */
package tv.lorvenor.widget.imageview

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

/**
 * Image view with rounded corners (covers).
 */
open class XuanCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ImageView(context, attrs, defStyleAttr) {

    init {
        // The radius is scaled by density once, at construction: on a density-3 screen it is 18
        // px.
        val radius = 6 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Uses the view's size at the time the outline is computed, not a size fixed at
                // construction.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }
}
