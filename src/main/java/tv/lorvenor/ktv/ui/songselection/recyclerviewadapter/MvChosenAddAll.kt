/*
 * A function object that appends every given song to a MvChosenAdapter's chosen list. It returns
 * true if the list changed.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import tv.lorvenor.main.service.RequestedSong

internal class MvChosenAddAll(private val adapter: MvChosenAdapter, private val list: List<RequestedSong>) : (() -> Boolean) {
    override fun invoke(): Boolean {
        return adapter.chosenSongs.addAll(list)
    }
}
