/*
 * Wraps a Song as a search-list item that supplies its layout, bound data, click listener and item
 * id. It passes download, play-status and progress updates on to the song.
 */
package tv.lorvenor.homeui.song.item

import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.PlayProgress
import tv.lorvenor.homeui.search.ui.items.SearchItemAdapter
import tv.lorvenor.homeui.song.binding.SongItemListener
import tv.lorvenor.homeui.song.viewmodel.Song

class SongItem(val song: Song, private val listener: SongItemListener = Song.songClick) : SearchItemAdapter.AdapterItem {

    override fun getLayoutRes(): Int = R.layout.simple_song_item

    override fun getBindingData(): Any = song

    override fun getListener(): Any = listener

    override fun getItemId(): Long = song.acpId

    fun updateDownloadStatus(ziUrl: String, downloadStatus: Int) {
        // Updates are ignored unless the URL equals this song's resZipUrl, so one update can be
        // sent to every item safely.
        if (ziUrl == song.resZipUrl) {
            song.setDownloadStatus(-1, downloadStatus)
        }
    }

    /**
     * Returns whatever song.setPlayStatus reports, with no filtering here.
     */
    fun updatePlayStatus(songId: Long, playStatus: Int): Boolean {
        return song.setPlayStatus(songId, playStatus)
    }

    fun updatePlayProgress(downLoadId: Long, progress: PlayProgress) {
        song.setPlayProcess(downLoadId, progress)
    }
}
