/*
 * Shows download progress as text only: the view inflates its layout into itself and writes each
 * value as a percentage string.
 */
package tv.lorvenor.widget.progressbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import tv.lorvenor.widget.R

class MvDownloadProgressWidget @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var mViewRoot : View
    private lateinit var mProgressText : TextView

    init {
        initViews(context)
    }

    private fun initViews(context: Context?) {
        mViewRoot = LayoutInflater.from(context).inflate(R.layout.mv_download_progress_widget, this, true)
        mProgressText = mViewRoot.findViewById(R.id.mv_download_progress_text)
    }

    fun setProgress(progress : Int)
    {
        // No clamping or formatting is applied. For example, 42 shows as "42%", and 150 shows as
        // "150%".
        mProgressText.text = "${progress}%"
    }
}
