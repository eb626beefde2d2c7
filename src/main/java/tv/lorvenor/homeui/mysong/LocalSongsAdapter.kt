/*
 * Binds a list of locally saved songs to RecyclerView rows, and lets each row play or pause,
 * share, or delete its song. The fragment hands in the list through setSongs, and onBindViewHolder
 * fills each row from a LocalSongInfo, taking the level label from a LocalSongsViewModel scoped to
 * that fragment. Tapping a row ends in togglePlayState, which asks the music player service to
 * toggle the song and flips the item's playState in place, so later full or payload binds draw the
 * same state. A long press opens a confirm dialog that stops playback, deletes the record through
 * the view model and removes the row from the shared list.
 */
package tv.lorvenor.homeui.mysong

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.ui.api.IShareView
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.util.ActivityResolver
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig.PlayerState
import tv.lorvenor.homeui.musicplayer.event.ToggleState
import tv.lorvenor.homeui.mysong.ui.LocalSongsFragment
import tv.lorvenor.homeui.mysong.viewmodel.LocalSongsViewModel
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.widget.progressbar.PlayProgressWidget

/**
 * The fragment scopes the view model and supplies the activity for the share dialog.
 */
class LocalSongsAdapter(
    val fragment: LocalSongsFragment
) : RecyclerView.Adapter<LocalSongsAdapter.ViewHolder>() {

    companion object

    /**
     * Backing list, held by reference and not copied, so removals done here also show in the
     * caller's list; while it is null the adapter reports zero rows.
     */
    @JvmField
    var songs: ArrayList<LocalSongInfo>? = null
    /**
     * ViewModelProviders returns the instance kept for this fragment, so the adapter and the
     * fragment share one LocalSongsViewModel.
     */
    private var viewModel: LocalSongsViewModel? = ViewModelProviders.of(fragment).get(
        LocalSongsViewModel::class.java
    )

    override fun getItemCount(): Int {
        return this.songs?.size ?: 0
    }

    /**
     * Replaces the whole list and redraws every row, since no finer change information is
     * available.
     */
    fun setSongs(recordInfoList: ArrayList<LocalSongInfo>) {
        songs = recordInfoList
        notifyDataSetChanged()
    }

    /**
     * Returns the same list that deletes mutate, not a snapshot.
     */
    fun getSongs(): ArrayList<LocalSongInfo>? {
        return songs
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_local_song_item, parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With no list, or a position past its end, the row keeps whatever it showed from its last
        // bind.
        val songList: ArrayList<LocalSongInfo> = songs ?: return
        if (position >= songList.size) {
            return
        }
        val info: LocalSongInfo = songList.get(position)
        holder.nameText.text = info.musicName
        // The raw score is turned into a display label by the view model.
        holder.scoreText.text = viewModel!!.getMusicLevel(info.score).level
        holder.sizeText.text = info.getFormattedFileSize()
        holder.dateText.text = info.getFormattedSaveTime()
        // Holders are reused across positions, so loading and progress are cleared on every bind
        // rather than trusted from a previous song.
        holder.playStateWidget.setLoading(false)
        holder.playStateWidget.setProgressVisible(false)
        // Icon, background and cover mask follow playState; togglePlayState and the payload bind
        // set the same three values so all paths agree.
        if (info.playState == PlayerState.PLAYING) {
            holder.playStateWidget.setPlaying(R.drawable.icon_song_pause)
            holder.itemView.setBackgroundResource(R.color.local_song_item_highlight_bg_color)
            holder.coverMask.visibility = View.VISIBLE
        } else {
            holder.playStateWidget.setPaused(R.drawable.icon_song_play)
            holder.itemView.setBackgroundResource(R.color.local_song_item_bg_color)
            holder.coverMask.visibility = View.INVISIBLE
        }
        // The image service must be registered, or the !! throws during binding.
        var imageService: IImageService = ServiceLocator.getService(
            IImageService::class.java
        )!!
        imageService.loadUrl(info.musicCover, holder.coverImage)
        // Listeners are set again on each bind and replace the previous ones; they read
        // holder.adapterPosition at click time, so they follow the row after moves or removals.
        holder.shareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val activity: FragmentActivity? = fragment.getActivity()
                // Sharing runs only when the host activity is an AeFragmentActivity; otherwise the
                // tap does nothing.
                if (activity is AeFragmentActivity) {
                    var list: ArrayList<LocalSongInfo> = songs!!
                    val info = list.get(holder.adapterPosition)
                    var shareView: IShareView = ServiceLocator.getService(
                        IShareView::class.java
                    )!!
                    // The share dialog gets the view model's source type, and the share is then
                    // reported by the song's acpId.
                    shareView.showShareMySongDialog(activity, info, viewModel!!.getSourceType())
                    viewModel!!.reportSongEvent(info.acpId)
                }
            }
        })
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // While a KTV room runs in the background it is left before playing; its owner confirms first
                val service = ServiceLocator.getService(IKtvBackgroundService::class.java)
                // Four outcomes: no background room toggles at once; a background room whose user
                // is not the owner is left, then toggled; an owner with a resolvable Activity is
                // asked to confirm; an owner without one leaves and toggles with no prompt.
                if (service != null && service.isKtvBackground()) {
                    val ktvService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                    if (ktvService != null && ktvService.isRoomOwner(AccountManager.getUserId())) {
                        val context = holder.itemView.getContext()
                        var activity: Activity? = ActivityResolver.resolve(context)
                        // The dialog needs an Activity context, so anything else counts as
                        // unresolved and takes the no-prompt path.
                        if (activity !is Activity) {
                            activity = null
                        }
                        if (activity != null) {
                            AlertDialog.Builder(activity, R.style.CommonConfirmDialog)
                                .setMessage(R.string.room_close_dialog)
                                .setPositiveButton(
                                    R.string.room_close_dialog_confirm,
                                    object : DialogInterface.OnClickListener {
                                        // Leaving the room comes before the toggle, so the song
                                        // starts only after the room is gone.
                                        override fun onClick(di: DialogInterface?, i: Int) {
                                            val leavingService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                                            if (leavingService != null) {
                                                leavingService.leaveKtvRoom()
                                            }
                                            togglePlayState(holder.adapterPosition, holder)
                                        }
                                    })
                                .setNegativeButton(
                                    R.string.room_close_dialog_cancel,
                                    object : DialogInterface.OnClickListener {
                                        // Cancel leaves both the room and playback untouched; the
                                        // AlertDialog closes itself on the button press.
                                        override fun onClick(
                                            di: DialogInterface?,
                                            i: Int
                                        ) {
                                        }
                                    }).
                                show()
                        } else {
                            val leavingService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                            if (leavingService != null) {
                                leavingService.leaveKtvRoom()
                            }
                            togglePlayState(holder.adapterPosition, holder)
                        }
                    } else {
                        val leavingService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                        if (leavingService != null) {
                            leavingService.leaveKtvRoom()
                        }
                        togglePlayState(holder.adapterPosition, holder)
                    }
                } else {
                    togglePlayState(holder.adapterPosition, holder)
                }
            }
        })
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                showDeleteDialog(holder.itemView.context, holder.adapterPosition)
                return true
            }
        })
    }

    /**
     * Both branches pass the same data source to toggleMusic, and the player decides whether that
     * pauses or resumes. Here only the stored playState and this one holder's views are updated,
     * with no notify call. For example, PLAYING becomes PAUSED with the play icon and hidden mask,
     * while any other state becomes PLAYING with the pause icon and highlight.
     */
    private fun togglePlayState(position: Int, holder: ViewHolder) {
        var list: ArrayList<LocalSongInfo> = songs!!
        val info = list.get(position)
        if (info.playState == PlayerState.PLAYING) {
            var service: IMusicPlayerService? = ServiceLocator.getService(
                IMusicPlayerService::class.java
            )
            service?.toggleMusic(info.getMusicPlayDataSource())
            // Writing into the shared LocalSongInfo keeps a later rebind of this row in the same
            // state.
            info.playState = PlayerState.PAUSED
            holder.playStateWidget.setPaused(R.drawable.icon_song_play)
            holder.coverMask.visibility = View.INVISIBLE
            holder.itemView.setBackgroundResource(R.color.local_song_item_bg_color)
        } else {
            var service: IMusicPlayerService? = ServiceLocator.getService(
                IMusicPlayerService::class.java
            )
            service?.toggleMusic(info.getMusicPlayDataSource())
            // Posted only on the starting path, after the player has been asked to toggle.
            EventBus.post(ToggleState(false))
            info.playState = PlayerState.PLAYING
            holder.playStateWidget.setPlaying(R.drawable.icon_song_pause)
            holder.coverMask.visibility = View.VISIBLE
            holder.itemView.setBackgroundResource(R.color.local_song_item_highlight_bg_color)
        }
    }

    /**
     * Any non-empty payload, whatever its contents, redraws only the play-state visuals; text,
     * cover and listeners stay as the last full bind left them.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // The payload path needs a list already set and a valid position, unlike the full
            // bind, which returns early on both.
            var songList: ArrayList<LocalSongInfo> = songs!!
            val info = songList.get(position)
            if (info.playState == PlayerState.PLAYING) {
                holder.playStateWidget.setPlaying(R.drawable.icon_song_pause)
                holder.itemView.setBackgroundResource(R.color.local_song_item_highlight_bg_color)
                holder.coverMask.visibility = View.VISIBLE
            } else {
                holder.playStateWidget.setPaused(R.drawable.icon_song_play)
                holder.itemView.setBackgroundResource(R.color.local_song_item_bg_color)
                holder.coverMask.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The position is captured at long-press time and used later when the user confirms.
     */
    private fun showDeleteDialog(context: Context, position: Int) {
        val list = songs!!
        val info = list.get(position)
        AlertDialog.Builder(context, R.style.CommonConfirmDialog)
            .setMessage(R.string.personal_mysongs_delete_dialog)
            .setNegativeButton(R.string.personal_mysongs_delete_cancel, DismissClickListener)
            .setPositiveButton(
                R.string.personal_mysongs_delete_confirm,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        val service = ServiceLocator.getService(IMusicPlayerService::class.java)
                        // Playback of this song is stopped before its record is deleted, so the
                        // player is not left on a removed file.
                        service?.stop(info.getMusicPlayDataSource())
                        viewModel!!.deleteRecord(info)
                        viewModel!!.reportSongInfoEvent(info)
                        // removeAt and notifyItemRemoved must use the same index so the
                        // RecyclerView's row count matches the list.
                        songs!!.removeAt(position)
                        notifyItemRemoved(position)
                        di.dismiss()
                    }
                })
            .show()
    }

    /**
     * Looks up the row's views once per inflated layout; every id must exist in
     * layout_local_song_item, because the non-null properties fail at construction when a lookup
     * returns null.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ImageView = itemView.findViewById(R.id.song_cover)
        val coverMask: View = itemView.findViewById(R.id.song_cover_mask)
        val playStateWidget: PlayProgressWidget = itemView.findViewById(R.id.song_play_state)
        val shareButton: ImageView = itemView.findViewById(R.id.song_share)
        val nameText: TextView = itemView.findViewById(R.id.song_name)
        val scoreText: TextView = itemView.findViewById(R.id.song_score)
        val sizeText: TextView = itemView.findViewById(R.id.song_size)
        val dateText: TextView = itemView.findViewById(R.id.song_date)
    }
}
