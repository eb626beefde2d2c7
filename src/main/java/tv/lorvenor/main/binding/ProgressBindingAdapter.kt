/*
 * Pushes a bound progress value into the download progress widget.
 */
package tv.lorvenor.main.binding

import android.databinding.BindingAdapter
import android.view.View
import tv.athena.klog.api.KLog
import tv.lorvenor.widget.progressbar.MvDownloadProgressWidget

/**
 * Adapter for progress bar.
 */
object ProgressBindingAdapter {

    @JvmStatic
    @BindingAdapter(value = ["progress"])
    fun bindProgress(mvDownloadProgressWidget: MvDownloadProgressWidget, progress: Int) {
        // A value bound while the widget is hidden is skipped and not reapplied when it becomes
        // visible; only the next binding update sets it.
        if (mvDownloadProgressWidget.visibility == View.VISIBLE) {
            mvDownloadProgressWidget.setProgress(progress)
            KLog.debug("MvDownloadProgressWidgetBindingAdapter", "set progress %d", progress)
        }
    }
}
