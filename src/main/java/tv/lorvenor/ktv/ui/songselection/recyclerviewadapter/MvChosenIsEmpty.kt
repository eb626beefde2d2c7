/*
 * A function object that reports whether a MvChosenAdapter's chosen song list is empty.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class MvChosenIsEmpty(private val adapter: MvChosenAdapter) : (() -> Boolean) {
    override fun invoke(): Boolean {
        return adapter.chosenSongs.isEmpty()
    }
}
