/*
 * Envelope with code, message and a typed SearchResult payload, plus a shortcut to its songs.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep
import tv.lorvenor.homeui.song.viewmodel.Song

@Keep
data class SearchEntity(val code: Int,
                        val message: String,
                        val data: SearchResult) {
    /**
     * Has no backing field, so each read calls data.getSongList() again.
     */
    val songList: List<Song>
        get() = data.getSongList()
}
