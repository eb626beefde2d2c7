/*
 * Holds one search response: singer and accompaniment lists, either of which may be null, plus two
 * match flags. Each method reads a null list as empty. isEmpty counts both lists, getLenovoWords
 * flattens them into typed SearchWords, and getSongList wraps accompaniments as Song after syncing
 * their saved status.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.homeui.singer.viewmodel.Singer
import tv.lorvenor.homeui.song.viewmodel.Song
import tv.lorvenor.main.bean.HomeAccompanimentInfo

@Keep
data class SearchResult(
        val singers: List<Singer>? = listOf(),
        val accompaniments: List<HomeAccompanimentInfo>?,
        val matchSinger: Boolean = false,
        val matchAccompaniment: Boolean = false
) {
    fun isEmpty(): Boolean {
        // A null list counts as 0, so null singers and no accompaniments gives true.
        return (singers?.size ?: 0) + (accompaniments?.size ?: 0) == 0
    }

    /**
     * Singers come first, then accompaniments, each kept in list order.
     */
    fun getLenovoWords(): List<SearchWord> {
        val words = ArrayList<SearchWord>()
        singers?.forEach {
            words.add(SearchWord(it.name, "Singer", it.singerId))
        }
        accompaniments?.forEach {
            words.add(SearchWord(it.songName, "Accompaniment", it.acpId))
        }
        return words
    }

    fun getSongList(): List<Song> {
        // A null list returns empty without touching the download service.
        accompaniments ?: return listOf()
        //saved accompaniment status sync
        if (accompaniments.isNotEmpty()) {
            // If no ISongDownloadService is found, the sync is skipped and the songs are still
            // built.
            ServiceLocator.getService(ISongDownloadService::class.java)
                ?.syncAcpStatus(accompaniments)
        }
        return accompaniments.map {
            Song(it)
        }
    }
}
