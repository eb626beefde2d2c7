/*
 * SongClickHandler handles the three gestures on a Song row: the action button starts a download,
 * a tap plays or pauses, and a long press opens the recording screen. Before a tap or long press
 * goes on, the KTV background service is checked. If a background room is active, its owner is
 * asked to confirm leaving when an Activity can be resolved, and everyone else leaves at once.
 * Analytics go through HiidoReporter with source "4" when the view's context is
 * SingerSongsActivity and "2" otherwise, and list positions are sent 1-based. Preparing the
 * recording runs on CommonPool, and navigation runs on the UI dispatcher.
 */
package tv.lorvenor.homeui.song.viewmodel

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.CommonPool
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.task
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.util.ActivityResolver
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig.PlayerState
import tv.lorvenor.homeui.musicplayer.event.ToggleState
import tv.lorvenor.homeui.singer.SingerSongsActivity
import tv.lorvenor.homeui.song.binding.SongItemListener
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.kpi.IKtvBackgroundService

class SongClickHandler : SongItemListener {
    override fun onSongAction(view: View, song: Song, position: Int, searchKey: String) {
        // With no zip URL there is nothing to download, so only a toast is shown and nothing is
        // reported.
        if (TextUtils.isEmpty(song.resZipUrl)) {
            ToastUtils.showText("resource not found..")
        } else {
            song.download()
            // The singer page sends no position; the list variant adds key3 as a 1-based position,
            // so position 0 is sent as "1".
            if (view.context is SingerSongsActivity) {
                HiidoReporter.reportEvent("7001", "0002", mapOf(
                        "key1" to "4",
                        "key2" to song.acpId.toString(),
                        "key4" to searchKey))
            } else {
                HiidoReporter.reportEvent("7001", "0002", mapOf(
                        "key1" to "2",
                        "key2" to song.acpId.toString(),
                        "key3" to (position + 1).toString(),
                        "key4" to searchKey))
            }
        }
    }

    override fun onSongClick(view: View, song: Song, searchKey: String) {
        // The service is looked up on each use; if it is absent, the safe call yields null, the
        // check fails and the song simply plays.
        if (ServiceLocator.getService(IKtvBackgroundService::class.java)?.isKtvBackground() == true) {
            if (ServiceLocator.getService(IKtvBackgroundService::class.java)?.isRoomOwner(AccountManager.getUserId()) == true) {

                // Without an Activity there is no dialog, so the room is left and the song plays
                // without asking.
                val activity = ActivityResolver.resolve(view.context) as? Activity
                if (activity != null) {
                    // The negative button's listener does nothing, so cancelling only closes the
                    // dialog; the room stays open and nothing plays.
                    AlertDialog.Builder(activity, R.style.CommonConfirmDialog).setMessage(R.string.room_close_dialog)
                            .setPositiveButton(R.string.room_close_dialog_confirm) { _, _ ->
                                ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                                playSong(view, song, searchKey)
                            }
                            .setNegativeButton(R.string.room_close_dialog_cancel, DismissClickListener()).show()
                } else {
                    ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                    playSong(view, song, searchKey)
                }
            } else {
                // A user who is not the room owner leaves without being asked.
                ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                playSong(view, song, searchKey)
            }
        } else {
            playSong(view, song, searchKey)
        }
    }

    private fun playSong(view: View, song: Song, key: String) {
        if (TextUtils.isEmpty(song.acpUrl)) {
            ToastUtils.showText("resource not found..")
        } else {
            // The source value follows the same rule as the reports: 4 on the singer page, 2
            // elsewhere.
            song.playOrPause(when (view.context is SingerSongsActivity) {
                true -> 4
                else -> 2
            })
            // After the toggle, ToggleState(false) is posted whenever the player's playState is
            // anything other than 1, including when the service is absent.
            if ((ServiceLocator.getService(IMusicPlayerService::class.java)?.playState) != 1) {
                EventBus.post(ToggleState(false))
            }
        }
    }

    /**
     * Follows the same room check as onSongClick, but each branch goes on to openRecordWithStats
     * and cancelling uses CancelClickListener.
     */
    override fun onSongLongAction(view: View, song: Song, position: Int, searchKey: String) {
        if (ServiceLocator.getService(IKtvBackgroundService::class.java)?.isKtvBackground() == true) {
            if (ServiceLocator.getService(IKtvBackgroundService::class.java)?.isRoomOwner(AccountManager.getUserId()) == true) {
                val activity = ActivityResolver.resolve(view.context) as? Activity
                if (activity != null) {
                    AlertDialog.Builder(activity, R.style.CommonConfirmDialog).setMessage(R.string.room_close_dialog)
                            .setPositiveButton(R.string.room_close_dialog_confirm) { _, _ ->
                                ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                                openRecordWithStats(view, song, position, searchKey)
                            }
                            .setNegativeButton(R.string.room_close_dialog_cancel, CancelClickListener()).show()
                } else {
                    ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                    openRecordWithStats(view, song, position, searchKey)
                }
            } else {
                ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                openRecordWithStats(view, song, position, searchKey)
            }
        } else {
            openRecordWithStats(view, song, position, searchKey)
        }
    }

    private fun openRecordWithStats(view: View, song: Song, position: Int, key: String) {
        // Playback in state PLAYING is stopped before the recording screen opens.
        val service = ServiceLocator.getService(IMusicPlayerService::class.java)!!
        if (service.playState == PlayerState.PLAYING) {
            service.stop()
        }

        // These locals are written inside the worker block and read in onSuccess on the UI
        // dispatcher. from starts at 4 and is reassigned there.
        var accompaniment: HomeAccompanimentInfo? = null
        var recordInfo: RecordInfo? = null
        var from = 4
        task {
            // Building the file paths and the record info runs off the main thread.
            accompaniment = song.toHomeAccompaniment()
            recordInfo = song.toRecordInfo()
            from = when (view.context is SingerSongsActivity) {
                true -> 4
                else -> 2
            }
        }.workOn(CommonPool).observeOn(UI).onSuccess {
            val activity = ActivityResolver.resolve(view.context) as? Activity
            // Navigation happens only when both objects were built and an Activity resolved;
            // otherwise nothing is shown.
            if (accompaniment != null && recordInfo != null && activity != null) {
                val navigator = ServiceLocator.getService(INavigator::class.java)!!
                navigator.navigateRecordActivity(activity, recordInfo!!, accompaniment, from)
                ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("song_online_button")
                KLog.info("HomeRecentSongItemModel", recordInfo.toString())
            }
        }.start()

        // The report is sent right after the task is started, before it finishes, and does not
        // depend on navigation succeeding. key3 is "1" only for downloadStatus 87.
        if (view.context is SingerSongsActivity) {
            HiidoReporter.reportEvent("7000", "0001", mapOf(
                    "key1" to "4",
                    "key2" to song.acpId.toString(),
                    "key3" to when (song.homeModel.downloadStatus == 87) {
                        true -> "1"
                        else -> "0"
                    },
                    "key5" to key)
            )
        } else {
            // The list variant also sends key4, the 1-based position.
            HiidoReporter.reportEvent("7000", "0001", mapOf(
                    "key1" to "2",
                    "key2" to song.acpId.toString(),
                    "key3" to when (song.homeModel.downloadStatus == 87) {
                        true -> "1"
                        else -> "0"
                    },
                    "key4" to (position + 1).toString(),
                    "key5" to key)
            )
        }
    }

    /**
     * Empty listeners: the dialog still closes through the button's default dismissal, and no
     * other action is taken.
     */
    class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

}
