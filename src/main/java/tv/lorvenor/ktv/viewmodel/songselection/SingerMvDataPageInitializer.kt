/*
 * Factory function that returns a new, empty MutableLiveData of MvDataPage each time it is
 * invoked.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.MutableLiveData
import tv.lorvenor.ktv.data.songselection.MvDataPage

internal object SingerMvDataPageInitializer : () -> MutableLiveData<MvDataPage> {
    override fun invoke() = MutableLiveData<MvDataPage>()
}
