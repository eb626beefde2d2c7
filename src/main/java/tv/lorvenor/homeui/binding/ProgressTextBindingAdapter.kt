/*
 * Binding setter that shows download size text on a TextView.
 */
package tv.lorvenor.homeui.binding

import android.databinding.BindingAdapter
import android.widget.TextView
import kotlin.jvm.JvmStatic
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.a.FileUtil

object ProgressTextBindingAdapter {
    @JvmStatic
    @BindingAdapter
    fun setProgressText(textView: TextView, progress: Int, totalSize: Long) {
        KLog.info("TextViewBindingAdapter", "progress %d", progress)
        // Progress 1 to 99 shows done/total, so 40 of 1000 bytes gives 400 over 1000, both
        // formatted. A progress of 0, 100 or any other value shows only the total.
        val download = when (progress) {
            in 1..99 -> FileUtil.formatFileSize((progress * totalSize / 100.0f).toLong()) + "/" + FileUtil.formatFileSize(totalSize)
            else -> FileUtil.formatFileSize(totalSize)
        }
        textView.text = download
    }
}
