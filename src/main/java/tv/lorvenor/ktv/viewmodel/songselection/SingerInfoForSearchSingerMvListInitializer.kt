/*
 * Factory function that returns a new, empty MutableLiveData of a String-to-String map each time
 * it is invoked.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.MutableLiveData

internal object SingerInfoForSearchSingerMvListInitializer : () -> MutableLiveData<Map<String, String>> {
    override fun invoke() = MutableLiveData<Map<String, String>>()
}
