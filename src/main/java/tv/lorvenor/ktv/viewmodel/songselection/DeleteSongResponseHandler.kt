/*
 * Turns the server's reply to a delete-song request into a toast for the user. accept passes the
 * reply to onDeleteSongResponse, which logs the code and message and then picks a string resource
 * by code.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.ktv.data.songselection.RequestedSongsList
import tv.lorvenor.main.R

internal object DeleteSongResponseHandler : Consumer<RequestedSongsList> {

    override fun accept(requestedSongsList: RequestedSongsList) {
        onDeleteSongResponse(requestedSongsList)
    }

    fun onDeleteSongResponse(requestedSongsList: RequestedSongsList) {
        KLog.info(SongSelectionViewModel.TAG, "deleteSong response, code=${requestedSongsList.code}, message=${requestedSongsList.message}")
        // Code 0 shows the success text, and codes 105 and 126 each show their own text. Any other
        // code, for example 7, shows the generic failure toast and is also written to the error
        // log with its message.
        when (requestedSongsList.code) {
            0 -> {
                ToastUtils.showToast(RuntimeInfo.sAppContext.getString(R.string.mv_delete_successfully))
            }
            105 -> {
                ToastUtils.showToast(RuntimeInfo.sAppContext.getString(R.string.mv_delete_failed_this_mv_is_already_begun))
            }
            126 -> {
                ToastUtils.showToast(RuntimeInfo.sAppContext.getString(R.string.mv_operation_mv_has_been_deleted))
            }
            else -> {
                ToastUtils.showToast(RuntimeInfo.sAppContext.getString(R.string.mv_delete_failed))
                KLog.error(SongSelectionViewModel.TAG, "failed to delete mv, code=${requestedSongsList.code}, message=${requestedSongsList.message}")
            }
        }
    }
}
