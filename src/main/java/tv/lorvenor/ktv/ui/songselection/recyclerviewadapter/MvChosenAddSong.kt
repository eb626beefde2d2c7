/*
 * A function object that appends one song to the end of a MvChosenAdapter's chosen list. It
 * returns the result of add.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import tv.lorvenor.main.service.RequestedSong

internal class MvChosenAddSong(private val adapter: MvChosenAdapter, private val song: RequestedSong) : (() -> Boolean) {
    override fun invoke(): Boolean {
        return adapter.chosenSongs.add(song)
    }
}
