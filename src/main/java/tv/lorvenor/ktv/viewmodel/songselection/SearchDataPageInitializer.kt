/*
 * Factory function that returns a new, empty MutableLiveData of SearchResultDataPage each time it
 * is invoked.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.MutableLiveData
import tv.lorvenor.ktv.data.songselection.SearchResultDataPage

internal object SearchDataPageInitializer : () -> MutableLiveData<SearchResultDataPage> {
    override fun invoke() = MutableLiveData<SearchResultDataPage>()
}
