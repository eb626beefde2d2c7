/*
 * Factory function that returns a new, empty MutableLiveData of SingerDataPage each time it is
 * invoked.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.MutableLiveData
import tv.lorvenor.ktv.data.songselection.SingerDataPage

internal object SingerDataPageInitializer : () -> MutableLiveData<SingerDataPage> {
    override fun invoke() = MutableLiveData<SingerDataPage>()
}
