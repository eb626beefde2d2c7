/*
 * A function object that inserts all given songs at the front of the chosen list, keeping their
 * order. It returns true if the list changed.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import tv.lorvenor.main.service.RequestedSong

internal class MvChosenAddAllFirst(private val adapter: MvChosenAdapter, private val list: List<RequestedSong>) : (() -> Boolean) {
    override fun invoke(): Boolean {
        return adapter.chosenSongs.addAll(0, list)
    }
}
