/*
 * Shows the songs that users have requested, each bound through a SongItem. The SongItem carries
 * the viewer's uid, the requester's uid and the room owner's uid, which are looked up from the
 * current account and room. A read-write lock guards the list for getItemCount and replaceSongs.
 * The small function objects in this package read and change chosenSongs directly. replaceSongs
 * does not notify the RecyclerView, so callers must do so after changing the list.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import tv.athena.auth.api.AccountManager
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.ui.songselection.mvaction.SongItem
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.SongSelectionMvChosenItemBinding
import tv.lorvenor.main.service.RequestedSong
import java.util.concurrent.locks.ReentrantReadWriteLock

class MvChosenAdapter(private val sourceId: Long = -1, private val viewModel: SongSelectionViewModel? = null ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Internal so the MvChosen function objects in this package can read and change it.
     */
    internal val chosenSongs: MutableList<RequestedSong> = mutableListOf()

    private val lock = ReentrantReadWriteLock()
    private val writeLock = lock.writeLock()
    private val readLock = lock.readLock()

    /**
     * Both uids are read once, at construction. ownerUid falls back to 0 when there is no room or
     * no owner info, so a room entered later is not reflected until a new adapter is made.
     */
    private val selfUid: Long = AccountManager.getUserId()
    private val ownerUid: Long = KtvRoomHolder.getRoom()?.ownerInfo?.uid ?: 0L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createMvChosenViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as MvChosenViewHolder, position)
    }

    fun createMvChosenViewHolder(parent: ViewGroup, viewType: Int): MvChosenAdapter.MvChosenViewHolder {
        return SongSelectionMvChosenItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).let { MvChosenViewHolder(it) }
    }

    fun bindViewHolder(holder: MvChosenViewHolder, position: Int) {
        val uid = chosenSongs[position].uid
        val mv = chosenSongs[position].mv
        val songId = chosenSongs[position].songId
        // The requester's nickname falls back to "unknown" and the avatar to an empty string when
        // the room or the user info is missing. The room and user are looked up once for each
        // field.
        val songUsername = KtvRoomHolder.getRoom()?.getUserInfo2(chosenSongs[position].uid)?.nickName ?: "unknown"
        val songUserIcon = KtvRoomHolder.getRoom()?.getUserInfo2(chosenSongs[position].uid)?.avatarUrl ?: ""
        // Only position 0 is flagged as first and only position 1 as next, so these flags follow
        // list order rather than any field of the song.
        val isFirstOne = position == 0
        val isNearNext = position == 1
        // The same default cover drawable is passed for both image slots of the SongItem.
        holder.layoutSongSelectionMvChosenItemBinding.setItem(SongItem(sourceId, selfUid, uid, ownerUid, mv, songId, songUsername, songUserIcon, isFirstOne, isNearNext,
                R.drawable.default_song_cover, R.drawable.default_song_cover, viewModel))
        holder.layoutSongSelectionMvChosenItemBinding.executePendingBindings()
    }

    override fun getItemCount(): Int {
        return readLocked { chosenSongs.size }
    }

    private fun <T> readLocked(block: () -> T): T {
        readLock.lock()
        return try {
            block()
        } finally {
            readLock.unlock()
        }
    }

    private fun <T> writeLocked(block: () -> T): T {
        writeLock.lock()
        return try {
            block()
        } finally {
            writeLock.unlock()
        }
    }

    class MvChosenViewHolder(val layoutSongSelectionMvChosenItemBinding: SongSelectionMvChosenItemBinding) : RecyclerView.ViewHolder(layoutSongSelectionMvChosenItemBinding.root)

    /**
     * The list is cleared and refilled under a single write lock, so getItemCount never sees the
     * list half replaced.
     */
    fun replaceSongs(list: List<RequestedSong>) {
        writeLocked {
            chosenSongs.clear()
            chosenSongs.addAll(list)
        }
    }

}
