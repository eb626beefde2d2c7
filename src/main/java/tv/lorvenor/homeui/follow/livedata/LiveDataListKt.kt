package tv.lorvenor.homeui.follow.livedata

import android.arch.lifecycle.MutableLiveData

/**
 * Appends values to the list held by this liveData, creating the list when absent,
 * and sets it back so that observers are notified.
 */
fun <T> MutableLiveData<ArrayList<T>>.append(values: List<T>) {
    // When value is null, this new list becomes the stored one at the assignment below.
    var prev: ArrayList<T> = this.value ?: arrayListOf()
    prev.addAll(values)
    // addAll changed the list in place, so assigning it back is what makes observers see the new
    // rows.
    this.value = prev
}
