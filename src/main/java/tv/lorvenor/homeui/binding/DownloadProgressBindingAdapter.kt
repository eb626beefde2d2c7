/*
 * Data-binding setters that drive a DownloadProgressWidget from a status code and a progress
 * value, logging each change.
 */
package tv.lorvenor.homeui.binding

import android.databinding.BindingAdapter
import android.view.View
import kotlin.jvm.JvmStatic
import tv.athena.klog.api.KLog
import tv.lorvenor.widget.progressbar.DownloadProgressWidget

object DownloadProgressBindingAdapter {
    @JvmStatic
    @BindingAdapter
    fun setDownloadStatus(downloadProgressWidget: DownloadProgressWidget, status: Int) {
        // Only codes 82, 83, 84 and 86 call a widget method. Any other code leaves the widget as
        // it was, but the change is still logged.
        when (status) {
            82 -> downloadProgressWidget.showWaitingToPause()
            83 -> downloadProgressWidget.showPause()
            84 -> downloadProgressWidget.showContinue()
            86 -> downloadProgressWidget.showRetry()
            else -> {

            }
        }
        KLog.info("DownloadProgressWidgetBindingAdapter", "status change %d", status)
    }

    @JvmStatic
    @BindingAdapter
    fun setDownloadProgress(downloadProgressWidget: DownloadProgressWidget, progress: Int) {
        // Progress is ignored while the widget is INVISIBLE or GONE, and nothing is logged then.
        if (downloadProgressWidget.visibility != View.VISIBLE) return
        downloadProgressWidget.setProgress(progress)
        KLog.info("DownloadProgressWidgetBindingAdapter", "set progress %d", progress)
    }
}
