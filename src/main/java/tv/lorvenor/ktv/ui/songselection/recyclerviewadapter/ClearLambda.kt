/*
 * Empties the adapter's items, without locking or notifying the adapter.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

private class ClearLambda(private val adapter: ChosenMvAdapter) : () -> Unit {
    override fun invoke() {
        adapter.items.clear()
    }
}
