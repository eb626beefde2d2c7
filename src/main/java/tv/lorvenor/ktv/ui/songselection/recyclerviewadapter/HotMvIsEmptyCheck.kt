/*
 * A function object that reports whether a HotMvAdapter's mvList is empty.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class HotMvIsEmptyCheck(private val adapter: HotMvAdapter) : (() -> Boolean) {
    override fun invoke(): Boolean {
        return adapter.mvList.isEmpty()
    }
}
