/*
 * A function object that empties a MvChosenAdapter's chosen song list.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class MvChosenClear(private val adapter: MvChosenAdapter) : (() -> Unit) {
    override fun invoke() {
        adapter.chosenSongs.clear()
    }
}
