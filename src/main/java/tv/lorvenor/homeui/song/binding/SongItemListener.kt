/*
 * Callbacks for a song item's click, action and long action; every one receives the view, song and
 * tab, and the actions also receive the position.
 */
package tv.lorvenor.homeui.song.binding

import android.view.View
import tv.lorvenor.homeui.song.viewmodel.Song

interface SongItemListener {
    fun onSongClick(view: View, song: Song, tab: String)

    fun onSongAction(view: View, song: Song, position: Int, tab: String)

    fun onSongLongAction(view: View, song: Song, position: Int, tab: String)

    companion object {
    }
}
