/*
 * Logs a failed delete-song request. accept passes the throwable to onDeleteSongError, which
 * prints its stack trace and writes an error entry under the fragment's tag that includes the
 * message and the cause.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.ui.songselection.SongSelectionMvChosenFragment

internal object DeleteSongErrorHandler : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        onDeleteSongError(throwable)
    }

    fun onDeleteSongError(delException: Throwable) {
        delException.printStackTrace()
        KLog.error(SongSelectionMvChosenFragment.TAG, "KtvRoom deleteSong " +
                "exception message:" + delException.message + ",cause:" + delException.cause, delException)
    }
}
