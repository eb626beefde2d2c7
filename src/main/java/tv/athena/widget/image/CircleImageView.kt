package tv.athena.widget.image

import android.content.Context
import android.util.AttributeSet

/**
 * Round image view of the framework, drawn by de.hdodenhof's CircleImageView.
 */
open class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : de.hdodenhof.circleimageview.CircleImageView(context, attrs, defStyle)
