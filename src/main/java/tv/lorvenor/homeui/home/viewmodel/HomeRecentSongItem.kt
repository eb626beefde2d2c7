/*
 * Backs one row of the recent-songs list on the home screen, with handlers that views call for
 * download, record, playback and edit-mode selection. Services are looked up through
 * ServiceLocator on every call, and most handlers skip the call when a service is absent.
 * Recording and playback share one gate: if a background KTV session is active, the room is left
 * before going on, and an owner is asked to confirm first when the view's context resolves to an
 * Activity. Selection changes update shared counters on lorvenorHomeViewModel and the
 * accompaniment's own isChecked flag, so every row writes the same totals.
 */
package tv.lorvenor.homeui.home.viewmodel

import android.app.Activity
import android.content.DialogInterface
import android.support.annotation.DrawableRes
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatCheckBox
import android.view.View
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.CommonPool
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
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

/**
 * SongItem View Model
 */
class HomeRecentSongItem(
    val accompaniment: HomeAccompanimentInfo,
    @param:DrawableRes val position: Int,
    val lorvenorHomeViewModel: LorvenorHomeViewModel) {

    companion object

    /**
     * Starts the download when ISongDownloadService is present. The analytics event is sent either
     * way, so a click is counted even if no download starts.
     */
    private fun startDownload() {
        val downloadService = ServiceLocator.getService(ISongDownloadService::class.java)
        if (null != downloadService) {
            downloadService.startDownload(accompaniment)
        }
        // The same "3" appears as key1 in navigateToRecord and as the last argument to
        // navigateRecordActivity and getMusicPlayDataSource.
        val reportEventParams = mapOf("key1" to "3", "key2" to accompaniment.acpId.toString())
        HiidoReporter.reportEvent("7001", "0002", reportEventParams)  //点击下载

    }

    /**
     * click for download music
     */
    fun onDownloadClick(view: View) {
        // A zero or negative acpId ends the click silently, with no toast and no dialog.
        if (accompaniment.acpId <= 0) {
            return
        }
        if (view.context == null) {
            return
        }
        // Network availability is checked on the application context, not the view's context.
        if (NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            val availableStorageBytes = FileUtil.getAvailableStorageBytes()
            // With 40 MB free (41,943,040 < 52,428,800) the dialog is shown, and only its positive
            // button starts the download. Dismissing it downloads nothing. The value 50 fills the
            // message's format argument.
            if (availableStorageBytes < 50 * 1024 * 1024) {  //50M 50*1024*1024=52428800   50M本地KTV同步存储空间不足
                AlertDialog.Builder(view.context, R.style.CommonConfirmDialog)
                    .setMessage(view.context.getString(R.string.memory_unsupported_save_dialog, 50))
                    .setPositiveButton(view.context.getString(R.string.memory_unsupported_save_confirm), DialogInterface.OnClickListener { _, _ -> startDownload() })
                    .show()
            } else {
                startDownload()
            }
        } else {
            // Offline clicks only show a toast and never reach the storage check.
            ToastUtils.show(R.string.network_error_toast)//网络异常
        }
    }

    /**
     * click for start record an recording .
     */
    fun onRecordClick(view: View) {
        // There are three outcomes. With no service or no background KTV session, navigation
        // happens directly. An owner gets a confirm dialog. A non-owner leaves the room without
        // being asked.
        val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
        if (ktvBackgroundService != null && ktvBackgroundService.isKtvBackground()) {
            val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
            val isRoomOwner = ktvBackgroundService != null && ktvBackgroundService.isRoomOwner(AccountManager.getUserId())
            if (isRoomOwner) {
                // If the context does not resolve to an Activity, the run branch below leaves the
                // room and navigates without any dialog, because a dialog needs an Activity.
                val activity = ActivityResolver.resolve(view.context) as? Activity
                activity?.let {
                    AlertDialog.Builder(it, R.style.CommonConfirmDialog)
                        .setMessage(R.string.room_close_dialog)
                        .setPositiveButton(R.string.room_close_dialog_confirm, DialogInterface.OnClickListener { _, _ ->
                            val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                            if (ktvBackgroundService != null) {
                                // The room is left before navigation starts, so the record screen
                                // opens with no background session active.
                                ktvBackgroundService.leaveKtvRoom()
                            }
                            navigateToRecord(view)
                        })
                        .setNegativeButton(R.string.room_close_dialog_cancel, object: DialogInterface.OnClickListener {
                            // Cancelling keeps the user in the room and does not open the record
                            // screen.
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // DO NOTHING
                            }
                        })
                        .show()
                } ?: run {
                    val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                    if (ktvBackgroundService != null) {
                        ktvBackgroundService.leaveKtvRoom()
                    }
                    navigateToRecord(view)
                }
            } else {
                // A non-owner in a background session is never prompted.
                val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                if (ktvBackgroundService != null) {
                    ktvBackgroundService.leaveKtvRoom()
                }
                navigateToRecord(view)
            }
        } else {
            navigateToRecord(view)
        }
    }

    private fun navigateToRecord(view: View) {
        // This value is written on the CommonPool thread and read in onResult on the UI thread. If
        // it is still null there, no navigation happens and nothing is shown.
        var recordInfo: RecordInfo? = null
        TaskExecutor.createTask {
            KLog.i("HomeRecentSongItemModel", "${accompaniment}")
            recordInfo = RecordInfo.CREATOR.fromAccompaniment(accompaniment)
            KLog.i("HomeRecentSongItemModel", "$recordInfo")
            // IMusicPlayerService must be registered: the !! operator throws if it is missing.
            // Playback is stopped before the record screen is requested.
            ServiceLocator.getService(IMusicPlayerService::class.java)!!.stop()
            val appflyerEventReporter = ServiceLocator.getService(IAppflyerEventReporter::class.java)
            if (appflyerEventReporter != null) {
                appflyerEventReporter.reportEvent("song_online_button")  // 点击录音

            }

            val params = Property()
            params.putString("key1", "3")//来源
            params.putString("key2", accompaniment.acpId.toString())
            // key3 is "1" only when downloadStatus equals 87, and "0" for every other status.
            params.putString("key3", if (accompaniment.downloadStatus == 87) "1" else "0")//是否已下载
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7000", "0001", params)  //点击录唱


        }.runOn(CommonPool).resultOn(UI).onResult {
            // The Activity is resolved after the background work, on the UI thread, right before
            // navigating.
            val activity = ActivityResolver.resolve(view.context) as? Activity
            if (recordInfo != null && activity != null) {
                ServiceLocator.getService(INavigator::class.java)!!
                    .navigateRecordActivity(activity, recordInfo!!, accompaniment, 3)
            }
        }.execute()

    }


    fun onDownloadToggle(veiw: View) {
        // Status 82 or 83 cancels the download, while 84 or 86 starts it. Every other value,
        // including 87, does nothing. The status is read once, when the toggle happens.
        val currentStatus = accompaniment.downloadStatus
        when (currentStatus) {
            82, 83 -> {
                val downloadService = ServiceLocator.getService(ISongDownloadService::class.java)
                if (null != downloadService) {
                    downloadService.cancelDownload(accompaniment)
                }
            }
            84 -> {
                val downloadService = ServiceLocator.getService(ISongDownloadService::class.java)
                if (null != downloadService) {
                    downloadService.startDownload(accompaniment)
                }
            }
            86 -> {
                val downloadService = ServiceLocator.getService(ISongDownloadService::class.java)
                if (null != downloadService) {
                    downloadService.startDownload(accompaniment)
                }
            }
            else -> {
            }
        }
    }

    fun onEditClick(view: View) {
        // An edit click only raises recentEditMode and reports an event with empty properties.
        lorvenorHomeViewModel.recentEditMode.value = true
        val params = Property()
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004", "0012", params)

    }

    fun onCheckChanged(view: View) {
        if (view is AppCompatCheckBox) {
            // cacheSize holds the summed file sizes of checked items, and selectedCount holds their
            // count. For example, checking a 3 MB item from empty gives 3 MB and 1. Null values
            // are read as 0.
            if (accompaniment.isChecked.get() == true) {
                // The new state comes from the accompaniment's isChecked flag, not from the
                // checkbox's own checked property. Both must stay in step, or the totals drift.
                accompaniment.isChecked.set(false)
                lorvenorHomeViewModel.cacheSize.set((lorvenorHomeViewModel.cacheSize.get() ?: 0L) - accompaniment.acpFileSize)
                lorvenorHomeViewModel.selectedCount.value = (lorvenorHomeViewModel.selectedCount.value ?: 0) - 1
            } else {
                accompaniment.isChecked.set(true)
                lorvenorHomeViewModel.cacheSize.set((lorvenorHomeViewModel.cacheSize.get() ?: 0L) + accompaniment.acpFileSize)
                lorvenorHomeViewModel.selectedCount.value = (lorvenorHomeViewModel.selectedCount.value ?: 0) + 1
            }
            // The display text is rebuilt from the updated total after every toggle. For example,
            // 3,145,728 bytes are passed to formatFileSize.
            lorvenorHomeViewModel.cacheSizeText.set(FileUtil.formatFileSize(lorvenorHomeViewModel.cacheSize.get() ?: 0L))
        }
    }

    fun onItemLongClick(view: View): Boolean {
        // Edit mode is entered only when recentEditMode holds exactly false. A null value also
        // fails this comparison, so a long press before the value is set selects nothing.
        if (lorvenorHomeViewModel.recentEditMode.value == false) {
            // The pressed item becomes the first selection, with the same size and count
            // accounting as a checkbox toggle. For example, a 5 MB item from empty gives 5 MB and
            // 1.
            accompaniment.isChecked.set(true)
            lorvenorHomeViewModel.cacheSize.set((lorvenorHomeViewModel.cacheSize.get() ?: 0L) + accompaniment.acpFileSize)
            lorvenorHomeViewModel.selectedCount.value = (lorvenorHomeViewModel.selectedCount.value ?: 0) + 1
            lorvenorHomeViewModel.cacheSizeText.set(FileUtil.formatFileSize(lorvenorHomeViewModel.cacheSize.get() ?: 0L))
            lorvenorHomeViewModel.recentEditMode.value = true
            val params = Property()
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004", "0011", params)  //长按曝光

        }
        // Returning true consumes the long press in every case, so the view does not also fire a
        // click for it.
        return true
    }

    fun onItemClick(view: View) {

        // While the edit fragment flag is true, taps are ignored, so they can't start playback
        // during selection.
        if (accompaniment.showHomeEditFragmentBoolean.get() == true) {
            return
        } else {
            val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
            // This uses the same three-way KTV gate as onRecordClick, but ends in toggleMusic
            // instead of navigateToRecord.
            if (ktvBackgroundService != null && ktvBackgroundService.isKtvBackground()) {
                val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                val isRoomOwner = ktvBackgroundService != null && ktvBackgroundService.isRoomOwner(AccountManager.getUserId())
                if (isRoomOwner) {
                    val activity = ActivityResolver.resolve(view.context) as? Activity
                    activity?.let {
                        AlertDialog.Builder(it, R.style.CommonConfirmDialog)
                            .setMessage(R.string.room_close_dialog)
                            .setPositiveButton(R.string.room_close_dialog_confirm, DialogInterface.OnClickListener { _, _ ->
                                val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                                if (ktvBackgroundService != null) {
                                    ktvBackgroundService.leaveKtvRoom()
                                }
                                toggleMusic(view)
                            })
                            .setNegativeButton(R.string.room_close_dialog_cancel, object: DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // DO NOTHING
                                }
                            })
                            .show()
                    } ?: run {
                        val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                        if (ktvBackgroundService != null) {
                            ktvBackgroundService.leaveKtvRoom()
                        }
                        toggleMusic(view)
                    }
                } else {
                    val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                    if (ktvBackgroundService != null) {
                        ktvBackgroundService.leaveKtvRoom()
                    }
                    toggleMusic(view)
                }
            } else {
                toggleMusic(view)
            }
        }
    }

    private fun toggleMusic(view: View) {
        // Toggling passes the row's data source built with argument 3, and the player service
        // decides whether this starts or stops playback.
        val musicPlayerService = ServiceLocator.getService(IMusicPlayerService::class.java)
        if (musicPlayerService != null) {
            musicPlayerService.toggleMusic(accompaniment.getMusicPlayDataSource(3))
        }
        // ToggleState(false) is posted even when the player service is missing, so listeners are
        // notified on every call.
        EventBus.post(ToggleState(false))
        KLog.i("HomeRecentSongItemModel", "send CloseStateChangeEvent : false ")
    }
}
