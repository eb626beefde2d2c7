/*
 * Returns the first item whose mvId matches, or null when none does, reading items without the
 * lock.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import tv.lorvenor.main.bean.MvInfo

private class FindByMvIdLambda(private val adapter: ChosenMvAdapter, private val mvId: Long) :
    () -> MvInfo? {
    override fun invoke(): MvInfo? {
        return adapter.items.find { it.mvId == mvId }
    }

}
