/*
 * Handles errors from the song-promotion stream as an RxJava Consumer by printing the stack trace
 * and logging the message, cause and throwable; it shows no toast.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.ui.songselection.SongSelectionMvChosenFragment

object UpSongErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        handleError(e)
    }

    fun handleError(e: Throwable) {
        e.printStackTrace()
        KLog.e(SongSelectionMvChosenFragment.TAG, "KtvRoom upSong exception message:${e.message},cause:${e.cause}", e)
    }

}
