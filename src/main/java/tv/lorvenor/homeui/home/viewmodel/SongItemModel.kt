/*
 * Handles taps on one accompaniment entry in the home song list: download, record and play. A
 * download needs a network connection. With less than 50 MiB free, the user must confirm before an
 * icon animation plays, and the download starts when that animation ends. Record and play first
 * handle any background KTV room. An owner whose view resolves to an Activity confirms leaving,
 * and everyone else leaves without a prompt. Only then does the record page open or the track
 * toggle. Record setup runs on CommonPool and navigation runs back on the UI thread.
 */
package tv.lorvenor.homeui.home.viewmodel

import android.app.Activity
import android.content.DialogInterface
import android.support.annotation.DrawableRes
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.CommonPool
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.util.ActivityResolver
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.musicplayer.event.ToggleState
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.kpi.SongFileUtils

class SongItemModel(
        val accompaniment: HomeAccompanimentInfo,
        @DrawableRes val iconRes: Int,
        private val lorvenorHomeViewModel: LorvenorHomeViewModel
) {

    private var downloadAnimation: Animation? = null

    fun onDownloadClick(view: View) {
        // Entries without a positive acpId, or views without a context, are ignored without
        // feedback.
        if (accompaniment.acpId > 0 && view.context != null) {
            if (NetworkUtil.isConnected(AppContext.getContext())) {
                // 50 shl 20 is 50 × 1,048,576 = 52,428,800 bytes (50 MiB); the same 50 is passed
                // into the dialog message.
                val enoughSpace = FileUtil.getAvailableStorageBytes() >= 50 shl 20
                if (!enoughSpace) {
                    // Low space only warns: confirming still goes on to the download, while
                    // closing the dialog any other way skips it, since no negative button is set.
                    android.support.v7.app.AlertDialog
                            .Builder(view.context, R.style.CommonConfirmDialog)
                            .setMessage(view.context.getString(R.string.memory_unsupported_save_dialog, 50))
                            .setPositiveButton(view.context.getString(R.string.memory_unsupported_save_confirm),
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            playDownloadAnimation(view)
                                        }
                                    })
                            .show()
                } else {
                    playDownloadAnimation(view)
                }
            } else {
                ToastUtils.show(R.string.network_error_toast)
            }
        }
    }

    fun playDownloadAnimation(view: View) {
        // The animation and its listener are created once per item model and reused on later
        // clicks.
        if (null == downloadAnimation) {
            downloadAnimation = AnimationUtils.loadAnimation(view.context, R.anim.download_icon_animation)
            downloadAnimation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    // The download request is tied to the end of the animation rather than to the
                    // click itself.
                    ServiceLocator.get(ISongDownloadService::class.java)?.startDownload(accompaniment)
                }
            })
        }
        // A click while the shared animation has already started does not restart it, yet the
        // analytics event below is still reported on every call.
        if (downloadAnimation != null && !downloadAnimation!!.hasStarted()) {
            view.startAnimation(downloadAnimation)
        }

        val params = mapOf("key1" to "1", "key2" to accompaniment.acpId.toString())
        HiidoReporter.reportEvent("7001", "0002", params)
    }

    fun onRecordClick(view: View) {
        // Room checks apply only while a background KTV room is active; with none, the record page
        // opens directly.
        if (ServiceLocator.get(IKtvBackgroundService::class.java)?.isKtvBackground() == true) {
            if (ServiceLocator.get(IKtvBackgroundService::class.java)?.isRoomOwner(AccountManager.getUserId()) == true) {
                val activity = ActivityResolver.resolve(view.context)
                // A room owner is asked to confirm only when the view's context resolves to an
                // Activity; otherwise the room is left without asking.
                if (activity is Activity) {
                    // Choosing the negative button keeps the user in the room and opens nothing.
                    android.support.v7.app.AlertDialog
                            .Builder(activity, R.style.CommonConfirmDialog)
                            .setMessage(R.string.room_close_dialog)
                            .setPositiveButton(R.string.room_close_dialog_confirm,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            ServiceLocator.get(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                                            openRecordPage(view)
                                        }
                                    })
                            .setNegativeButton(R.string.room_close_dialog_cancel, DismissListener())
                            .show()
                } else {
                    ServiceLocator.get(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                    openRecordPage(view)
                }
            } else {
                // Non-owners leave the background room without any confirmation.
                ServiceLocator.get(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                openRecordPage(view)
            }
        } else {
            openRecordPage(view)
        }
    }

    private fun openRecordPage(view: View) {
        // record is assigned on the CommonPool task and read in the UI callback, which runs after
        // the task, so navigation sees the value built in the background.
        var record: RecordInfo? = null
        TaskExecutor.async {
            KLog.debug("HomeRecentSongItemModel", accompaniment.toString())
            // The zip and unzip paths are written onto the shared accompaniment before the record
            // is built from it, and the same object is later passed to navigation.
            accompaniment.zipPath = SongFileUtils.getZipPath(accompaniment)
            accompaniment.unzipPath = SongFileUtils.getUnZipPath(accompaniment)
            record = RecordInfo.CREATOR.fromAccompaniment(accompaniment)
            KLog.debug("HomeRecentSongItemModel", record.toString())
            val musicService = ServiceLocator.get(IMusicPlayerService::class.java)!!
            // Any playback is stopped before the record page opens; the service is required here
            // because of the non-null assertion.
            musicService.stop()

            ServiceLocator.get(IAppflyerEventReporter::class.java)?.reportEvent("song_online_button")

            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7000",
                    "0001", Property().apply {
                putString("key1", "1")
                putString("key2", accompaniment.acpId.toString())
                // key3 is "1" only when downloadStatus equals 87, otherwise "0".
                putString("key3", if (accompaniment.downloadStatus == 87) "1" else "0")
            })

        }.dispatchOn(CommonPool).resultOn(UI).onResult {
            record?.let { r ->
                // jump to next page
                val navigator = ServiceLocator.get(INavigator::class.java)!!
                /**
                 * If the context no longer resolves to an Activity, navigation is skipped without
                 * feedback.
                 */
                val activity = ActivityResolver.resolve(view.context) as? Activity ?: return@let
                navigator.navigateRecordActivity(activity, r, accompaniment, 1)
            }
        }.execute()
    }

    /**
     * Follows the same room handling as onRecordClick but ends in toggleMusic; its negative button
     * uses CancelListener, which, like DismissListener, does nothing.
     */
    fun onItemClick(view: View) {
        if (ServiceLocator.get(IKtvBackgroundService::class.java)?.isKtvBackground() == true) {
            if (ServiceLocator.get(IKtvBackgroundService::class.java)?.isRoomOwner(AccountManager.getUserId()) == true) {
                val activity = ActivityResolver.resolve(view.context)

                if (activity is Activity) {
                    android.support.v7.app.AlertDialog
                            .Builder(activity, R.style.CommonConfirmDialog)
                            .setMessage(R.string.room_close_dialog)
                            .setPositiveButton(R.string.room_close_dialog_confirm,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            ServiceLocator.get(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                                            toggleMusic(view)
                                        }
                                    })
                            .setNegativeButton(R.string.room_close_dialog_cancel, CancelListener())
                            .show()
                } else {
                    ServiceLocator.get(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                    toggleMusic(view)
                }
            } else {
                ServiceLocator.get(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                toggleMusic(view)
            }
        } else {
            toggleMusic(view)
        }
    }

    private fun toggleMusic(view: View) {
        // The music service receives the accompaniment's play data source built with argument 1; a
        // missing service makes this a no-op.
        ServiceLocator.get(IMusicPlayerService::class.java)?.toggleMusic(accompaniment.getMusicPlayDataSource(1))
        ServiceLocator.get(IMusicPlayerService::class.java)?.playState

        // After the toggle, ToggleState(false) is posted on EventBus so listeners can update their
        // own state.
        EventBus.post(ToggleState(false))
        KLog.debug("HomeHotSongItemModel", "send CloseStateChangeEvent : false ")

    }
}
