/*
 * Reports whether the adapter's live list currently holds no rows.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class HotSingerAdapterIsEmpty(private val adapter: HotSingerAdapter) : () -> Boolean {
    override fun invoke(): Boolean {
        return adapter.getItems().isEmpty()
    }
}
