/*
 * Handles taps on an MV list item. A singer tap publishes that singer's name and id for a singer
 * MV search and reports a stats event. An action tap passes a debounce, an id check and a network
 * check, then a free-storage check that may ask for confirmation. Next comes a check for the MV
 * already being queued, which may ask again, and finally the MvInfo goes to the download service.
 * lastClickTime is the only mutable state, shared across calls to onActionClick.
 */
package tv.lorvenor.ktv.ui.songselection.mvaction

import android.content.DialogInterface
import android.support.annotation.DrawableRes
import android.support.v7.app.AlertDialog
import android.view.View
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.ktv.ui.songselection.SongSelectionSearchFragment
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.utils.KtvStatsProperty

class MvSelectionAction(
    val title: String? = null,
    val singer: MvInfo.Singer? = null,
    val mvInfo: MvInfo? = null,
    private val viewModel: SongSelectionViewModel? = null,
    @DrawableRes val coverResId: Int = R.drawable.mv_default_cover,
    val from: Int = 1
) {

    /**
     * Time of the previous action click in ms, updated even when a click is rejected, so taps that
     * keep coming less than a second apart stay ignored.
     */
    private var lastClickTime: Long = 0

    fun onSingerClick(view: View) {
        singer?.let {
            // Only a singer with a non-negative id and a non-empty name is sent; otherwise nothing
            // happens, not even the stats report.
            if (it.singerId >= 0L && !it.name.isNullOrEmpty()) {
                // Setting this value is how the search screen learns which singer's MVs to list,
                // under keys supplied by SongSelectionSearchFragment.
                viewModel?.singerInfoForSearchSingerMvList?.value = mutableMapOf<String, String>().apply {
                    put(SongSelectionSearchFragment.getSingerNameKey(), it.name ?: "")
                    put(SongSelectionSearchFragment.getSingerIdKey(), it.singerId.toString())
                }
                //统计
                val properties = KtvStatsProperty.buildProperty().apply {
                    putString("key3", it.singerId.toString())
                    putString("key4", "2")
                }
                HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0107", properties)
            }
        }
    }

    fun onActionClick(view: View) {
        val curTime = System.currentTimeMillis()
        // Example: clicks at 0, 800 and 1600 ms; the second and third are dropped, because each is
        // within 1000 ms of the one before.
        if (curTime - lastClickTime <= 1000) {
            lastClickTime = curTime
            return
        }
        lastClickTime = curTime
        val mvId = mvInfo?.mvId ?: -1L
        // A missing MvInfo maps to -1, so it and any non-positive id end the click here, before
        // the stats report below.
        if (mvId <= 0 || view.context == null) {
            return
        }

        if (NetworkUtil.isAvailableNetwork(AppContext.getAppContext())) {
            // 检查 sd 卡可用空间
            val storage = FileUtil.getAvailableStorageBytes()
            // 预留的大小
            val reserveSize = (30 * 1024 * 1024).toLong()

            // Low space does not block the download; the dialog's confirm button still goes on to
            // the repeat check.
            if (storage < reserveSize) {
                AlertDialog.Builder(view.context, R.style.CommonConfirmDialog)
                    .setMessage(R.string.storage_save_error)
                    .setPositiveButton(
                        R.string.memory_unsupported_save_confirm,
                        { _, _ -> checkRepeatAndDownload(view) }
                    )
                    .show()
            } else {
                checkRepeatAndDownload(view)
            }
        } else {
            ToastUtils.showToast(AppContext.getAppContext().getString(R.string.no_network_connection))
        }

        // 统计
        val properties = KtvStatsProperty.buildProperty().apply {
            // Reached by every click that passed the debounce and id checks, whatever the network
            // or storage outcome, so this counts attempts rather than started downloads.
            putString("key3", (mvInfo?.mvId ?: 0).toString())
            putString("key4", from.toString())
        }
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0102", properties)

    }

    private fun checkRepeatAndDownload(view: View) {
        // With no view model the MV is treated as not queued and the download starts at once.
        val showRepeatDialog = viewModel?.isMvAlreadyInQueue(mvInfo?.mvId ?: 0L) ?: false
        if (showRepeatDialog && view.context != null) {
            AlertDialog.Builder(view.context, R.style.CommonConfirmDialog)
                .setMessage(view.context.getString(R.string.mv_select_repeat_dialog))
                .setPositiveButton(
                    view.context.getString(R.string.mv_select_repeat_confirm),
                    { _, _ -> startDownload(view) }
                )
                .setNegativeButton(
                    view.context.getString(R.string.mv_select_repeat_cancel),
                    NoopClickListener()
                )
                .show()
        } else startDownload(view)
    }

    private fun startDownload(view: View) {
        mvInfo?.let {
            // Resources are selected and from is stamped before the MvInfo reaches the service; if
            // no IMvDownloadService is found, nothing downloads and no message is shown.
            it.selectDownloadResources()
            it.from = from
            ServiceLocator.getService(IMvDownloadService::class.java)?.startDownload(it)
        }
    }

    /**
     * Does nothing, so the cancel button only closes the dialog.
     */
    class NoopClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

}
