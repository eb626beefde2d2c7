/*
 * Factory function that returns a new, empty MutableLiveData of Boolean each time it is invoked.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.MutableLiveData

internal object SearchHistoryClearBooleanInitializer : () -> MutableLiveData<Boolean> {
    override fun invoke() = MutableLiveData<Boolean>()
}
