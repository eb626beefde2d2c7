/*
 * A function object that puts one song at the front of a MvChosenAdapter's chosen list, ahead of
 * the current first song.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import tv.lorvenor.main.service.RequestedSong

internal class MvChosenAddFirst(private val adapter: MvChosenAdapter, private val song: RequestedSong) : (() -> Unit) {
    override fun invoke() {
        adapter.chosenSongs.add(0, song)
    }
}
