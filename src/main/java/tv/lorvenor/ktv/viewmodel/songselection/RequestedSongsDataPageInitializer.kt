package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l
import tv.lorvenor.ktv.data.songselection.RequestedSongsDataPage

/**
 * Returns a new instance on every call, never a cached one.
 */
internal object RequestedSongsDataPageInitializer : () -> l<RequestedSongsDataPage> {
    override fun invoke() = l<RequestedSongsDataPage>()
}
