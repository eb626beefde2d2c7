/*
 * Handles a failed request-song call for one MvInfo. It prints and logs the throwable, then
 * reports a times event to HiidoSDK statistics with properties built from that song.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import com.yy.hiidostatis.api.HiidoSDK
import io.reactivex.functions.Consumer
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.ui.songselection.SongSelectionMvChosenFragment
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.utils.KtvStatsProperty

internal class RequestSongErrorHandler(private val mvInfo: MvInfo) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        onRequestSongError(throwable)
    }

    fun onRequestSongError(throwable: Throwable) {
        throwable.printStackTrace()
        KLog.error(SongSelectionMvChosenFragment.TAG, "KtvRoom requestSong " +
                "exception message:" + throwable.message + ",cause:" + throwable.cause, throwable)
        // report the failed song request to statistics
        val eventProperty = KtvStatsProperty.buildProperty()
        // The keys carry, in order, the song's mvId, from and downloadTimeAccumulation, then a
        // fixed 0, a fixed "-1" and the error message. All are sent as strings under the user id
        // with event ids "7017" and "0103".
        eventProperty.putString("key3", mvInfo.mvId.toString())
        eventProperty.putString("key4", mvInfo.from.toString())
        eventProperty.putString("key5", mvInfo.downloadTimeAccumulation.toString())
        eventProperty.putString("key6", 0.toString())
        eventProperty.putString("key7", "-1")
        eventProperty.putString("key8", throwable.message)
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(),
                "7017", "0103", eventProperty)
    }
}
