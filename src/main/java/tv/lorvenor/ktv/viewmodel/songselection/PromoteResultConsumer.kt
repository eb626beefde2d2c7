/*
 * Turns the result of a song-promotion request into feedback for the user. As an RxJava Consumer
 * it can be passed straight to subscribe, and accept only hands the result to handleResponse. Each
 * response is logged first, then its code picks one toast message. Unknown codes fall back to a
 * generic failure text and are also logged as errors.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.ktv.data.songselection.RequestedSongsList
import tv.lorvenor.main.R

object PromoteResultConsumer : Consumer<RequestedSongsList> {
    override fun accept(requestedSongsList: RequestedSongsList) {
        handleResponse(requestedSongsList)
    }

    fun handleResponse(params: RequestedSongsList) {
        KLog.d(SongSelectionViewModel.TAG, "upSong response, code=${params.code}, message=${params.message}")
        // Only 0 counts as success. The codes 126, 103 and 104 each map to their own message, and
        // any other code, including a negative one, reaches the else branch.
        when (params.code) {
            0 -> {
                val msg = RuntimeInfo.sAppContext.getString(R.string.mv_promote_successfully)
                ToastUtils.show(msg)
            }
            126 -> {
                val msg = RuntimeInfo.sAppContext.getString(R.string.mv_operation_mv_has_been_deleted)
                ToastUtils.show(msg)
            }
            103 -> {
                val msg = "failed to top this mv, it is already within the top two of the queue."
                ToastUtils.show(msg)
            }
            104 -> {
                val msg = RuntimeInfo.sAppContext.getString(R.string.mv_promote_failed_current_mv_ended)
                ToastUtils.show(msg)
            }
            else -> {
                val msg = RuntimeInfo.sAppContext.getString(R.string.mv_promote_failed)
                ToastUtils.show(msg)
                KLog.e(SongSelectionViewModel.TAG, "failed to top mv, code=${params.code},message=${params.message}")
            }
        }
    }
}
