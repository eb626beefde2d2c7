/*
 * Appends all given MVs to the adapter's items, returning whether any were added, without taking
 * the lock.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import tv.lorvenor.main.bean.MvInfo

private class AddAllLambda(
    private val adapter: ChosenMvAdapter,
    private val list: List<MvInfo>
) : () -> Boolean {
    override fun invoke(): Boolean {
        return adapter.items.addAll(list)
    }
}
