/*
 * Inserts one MV at the front of the adapter's items, without locking or notifying the adapter.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import tv.lorvenor.main.bean.MvInfo

private class AddToTopLambda(
    private val adapter: ChosenMvAdapter,
    private val mvInfo: MvInfo
) : () -> Unit {
    override fun invoke() {
        adapter.items.add(0, mvInfo)
    }

}
