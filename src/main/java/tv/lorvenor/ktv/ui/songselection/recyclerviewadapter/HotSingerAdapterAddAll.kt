/*
 * Appends items to the adapter's live list and returns whether the list changed.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class HotSingerAdapterAddAll(private val adapter: HotSingerAdapter, private val items: List<Any>) : () -> Boolean {
    override fun invoke(): Boolean {
        return adapter.getItems().addAll(items)
    }
}
