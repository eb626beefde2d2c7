package tv.lorvenor.widget.imageview

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * The image of the avatar editor: an ImageView that tells a listener each time it redraws, so a
 * view drawn over it (AvatarEditBlurringView) can redraw with it.
 */
class XuanImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var invalidateCallback: Runnable? = null

    fun setInvalidateCallback(callback: Runnable?) {
        invalidateCallback = callback
    }

    override fun invalidate() {
        super.invalidate()
        invalidateCallback?.run()
    }
}
