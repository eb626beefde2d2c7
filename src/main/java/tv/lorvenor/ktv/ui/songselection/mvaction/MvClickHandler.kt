/*
 * Handles a tap on an MV entry: after a one-second debounce and a positive mvId check, it either
 * shows an ad dialog for hot MVs or runs the storage check, then the already-queued check, then
 * the download. The steps chain through dialog callbacks, and all of them work on the same mvInfo.
 * Every handled tap with a non-null context also reports a stats event, whichever branch was
 * taken.
 */
package tv.lorvenor.ktv.ui.songselection.mvaction

import android.app.Activity
import android.content.DialogInterface
import android.support.annotation.DrawableRes
import android.support.v7.app.AlertDialog
import android.view.View
import com.tv.lorvenor.hago.api.IHagoAdService
import com.tv.lorvenor.hago.bean.HagoAdConfig
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.utils.KtvStatsProperty

class MvClickHandler(
    private val songId: Long = 0L,
    val mvInfo: MvInfo,
    @DrawableRes val defaultCoverRes: Int = R.drawable.mv_default_cover,
    private val viewModel: SongSelectionViewModel? = null,
    private val fromType: Int = 1,
    private val extraValue: Long = 0L
) {

    /**
     * Time of the latest tap, whether handled or ignored; starting at 0 lets the first tap
     * through.
     */
    private var lastClickTime = 0L

    fun onMvClick(view: View) {
        // Ignore clicks that follow the previous one within a second
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime <= 1000) {
            // Updating on ignored taps makes the window slide: taps at 0, 800 and 1600 ms handle
            // only the first, because each later gap is 800 ms.
            lastClickTime = currentTime
            return
        }
        lastClickTime = currentTime
        // Entries with an mvId of 0 or less do nothing, not even the stats report.
        if (mvInfo.mvId > 0) {
            view.context?.let {
                if (NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
                    // If the ad config or the hot-MV flag is missing, the normal download path
                    // runs.
                    val adLocation = ServiceLocator.getImpl(IHagoAdService::class.java)?.getShowHagoAdInfo(8)
                    if (ServiceLocator.getImpl(IHagoAdService::class.java)?.isHotMv(mvInfo.mvId) == true
                        && adLocation != null
                    ) {
                        // This branch never starts a download; its buttons only open the ad or log
                        // a stats event.
                        ServiceLocator.getImpl(IHagoAdService::class.java)?.showHagoAd(adLocation)
                        AlertDialog.Builder(it, R.style.CommonConfirmDialog)
                            .setMessage(it.getString(R.string.hago_ad_ktv_select_mv))
                            .setPositiveButton(it.getString(R.string.hago_ad_ktv_select_mv_download),
                                HagoAdDownloadListener(view, adLocation))
                            .setNegativeButton(it.getString(R.string.hago_ad_ktv_select_mv_i_know),
                                HagoAdKnownListener())
                            .show()
                    } else {
                        // Less than 50 MB of free storage
                        if (FileUtil.getAvailableStorageBytes() < 52428800) {
                            // 52428800 is 50 × 1024 × 1024, matching the 50 in the message. The
                            // only button continues to the queue check, so closing the dialog any
                            // other way drops the tap.
                            AlertDialog.Builder(it, R.style.CommonConfirmDialog)
                                .setMessage(it.getString(R.string.memory_unsupported_save_dialog, 50))
                                .setPositiveButton(it.getString(R.string.memory_unsupported_save_confirm),
                                    DialogInterface.OnClickListener { _, _ -> showRepeatDialog(view) })
                                .show()
                        } else {
                            showRepeatDialog(view)
                        }
                    }
                } else {
                    ToastUtils.show(R.string.no_network_connection)
                }
                // Sent after the network check, so offline taps are counted too; key5 carries
                // extraValue only when fromType is 2.
                val property = KtvStatsProperty.buildProperty()
                property.putString("key3", "${mvInfo.mvId}")
                property.putString("key4", "$fromType")
                if (fromType == 2) {
                    property.putString("key5", "$extraValue")
                }
                HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017",
                    "0102", property)
            }
        }
    }

    /**
     * Asks only when the view model reports the MV as already queued; a null viewModel goes
     * straight to the download.
     */
    private fun showRepeatDialog(view: View) {
        if (viewModel?.isMvAlreadyInQueue(mvInfo.mvId) == true && view.context != null) {
            AlertDialog.Builder(view.context, R.style.CommonConfirmDialog)
                .setMessage(view.context.getString(R.string.mv_select_repeat_dialog))
                .setPositiveButton(view.context.getString(R.string.mv_select_repeat_confirm),
                    DialogInterface.OnClickListener { _, _ -> downloadMv(view) })
                .setNegativeButton(view.context.getString(R.string.mv_select_repeat_cancel),
                    RepeatCancelListener())
                .show()
        } else {
            downloadMv(view)
        }
    }

    /**
     * Mutates the shared mvInfo, selecting its resources and stamping fromType into from, then
     * passes that object to the download service if one is registered.
     */
    private fun downloadMv(view: View) {
        mvInfo.selectDownloadResources()
        mvInfo.from = fromType
        ServiceLocator.getImpl(IMvDownloadService::class.java)?.startDownload(mvInfo)
    }

    class RepeatCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    class HagoAdKnownListener : DialogInterface.OnClickListener {
        /**
         * Only logs that the negative button of the ad dialog was pressed.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val property = Property()
            property.putString("key1", "${8}")
            property.putString("key3", "1")
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7026",
                "0168", property)
        }
    }

    class HagoAdDownloadListener(private val view: View, private val adLocation: HagoAdConfig.AdLocation) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // view.context must be an Activity, because it is cast directly before going to the ad
            // service.
            ServiceLocator.getImpl(IHagoAdService::class.java)?.clickHagoAd(view.context as Activity, adLocation)
        }
    }

    companion object

}
