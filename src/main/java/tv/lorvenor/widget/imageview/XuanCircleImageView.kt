package tv.lorvenor.widget.imageview

import android.content.Context
import android.util.AttributeSet
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Round image view (avatars).
 */
open class XuanCircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        CircleImageView(context, attrs, defStyleAttr)
