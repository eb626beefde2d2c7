/*
 * Factory function that returns a new, empty MutableLiveData of RequestedSongsDataPage each time
 * it is invoked.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.MutableLiveData
import tv.lorvenor.ktv.data.songselection.RequestedSongsDataPage

internal object RequestedSongsDataPageInitializer : () -> MutableLiveData<RequestedSongsDataPage> {
    override fun invoke() = MutableLiveData<RequestedSongsDataPage>()
}
