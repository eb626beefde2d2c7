/*
 * Empties the adapter's live list in place when invoked.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class HotSingerAdapterClear(private val adapter: HotSingerAdapter) : () -> Unit {
    override fun invoke() {
        adapter.getItems().clear()
    }
}
