/*
 * Factory function that returns a new, empty MutableLiveData of Long each time it is invoked.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.MutableLiveData

internal object SingerIdForMvListInitializer : () -> MutableLiveData<Long> {
    override fun invoke() = MutableLiveData<Long>()
}
