/*
 * Wraps a song search response with its status code and message, exposing accompaniments as Song
 * objects.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep
import tv.lorvenor.homeui.song.viewmodel.Song

@Keep
data class SongsEntity(
        val code: Int,
        val message: String,
        val data: SearchResult
) {
    /**
     * Rebuilt on every read; a null accompaniments list yields an empty list.
     */
    val list: List<Song>
        get() = data.accompaniments?.map { Song(it) } ?: emptyList()
}
