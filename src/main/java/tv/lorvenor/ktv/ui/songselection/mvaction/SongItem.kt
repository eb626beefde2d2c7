/*
 * Backs one row of a song playlist: play moves the song through the view model, and delete asks
 * for confirmation in a dialog before removing it. Both actions identify the song by songId and
 * position and log a stats event keyed by mvInfo.mvId. The dialog wording depends on whether the
 * current user owns the entry, but confirming does the same work either way.
 */
package tv.lorvenor.ktv.ui.songselection.mvaction

import android.content.DialogInterface
import android.support.annotation.DrawableRes
import android.support.v7.app.AlertDialog
import android.view.View
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.auth.api.AccountManager
import tv.athena.util.AppContext
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.utils.KtvStatsProperty

class SongItem(
    val songId: Long = 0L,
    val sessionId: Long = 0L,
    val playlistId: Long = 0L,
    val ownerUid: Long = 0L,
    val mvInfo: MvInfo = MvInfo(),
    val position: Long = 0L,
    val ownerName: String = "unknown",
    val ownerAvatarUrl: String = "",
    val clickable: Boolean = false,
    val selected: Boolean = false,
    @DrawableRes val placeholderRes: Int = R.drawable.default_song_cover,
    @DrawableRes val errorRes: Int = R.drawable.default_song_cover,
    val viewModel: SongSelectionViewModel? = null
) {

    fun onPlayClick(view: View) {
        // A null viewModel skips the move, but the event is still reported.
        viewModel?.upSong(songId, position)
        val property = KtvStatsProperty.buildProperty()
        property.putString("key3", "${mvInfo.mvId}")
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017",
            "0129", property)
    }

    fun onDeleteClick(view: View) {
        view.context?.let {
            // The owner (ownerUid equal to the logged-in user) sees the host-delete wording and a
            // DeleteCancelListener; everyone else sees the reminder wording and a
            // RemindCancelListener.
            if (AccountManager.getUserId() == ownerUid) {
                AlertDialog.Builder(it, R.style.CommonConfirmDialog)
                    .setMessage(AppContext.getContext().getString(R.string.host_delete_playlist_dialog))
                    .setPositiveButton(AppContext.getContext().getString(R.string.song_delect_remind_confirm),
                        DialogInterface.OnClickListener { _, _ ->
                            viewModel?.deleteSong(songId, position)
                            // Stats are sent after deleteSong is called, even when viewModel is
                            // null and nothing was deleted.
                            val property = KtvStatsProperty.buildProperty()
                            property.putString("key3", "${mvInfo.mvId}")
                            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017",
                                "0128", property)
                        })
                    .setNegativeButton(AppContext.getContext().getString(R.string.song_delect_remind_cancel),
                        DeleteCancelListener())
                    .show()
            } else {
                // Message and button text come from the application context, while the dialog
                // itself uses the view's context.
                AlertDialog.Builder(it, R.style.CommonConfirmDialog)
                    .setMessage(AppContext.getContext().getString(R.string.song_delect_remind_dialog))
                    .setPositiveButton(AppContext.getContext().getString(R.string.song_delect_remind_confirm),
                        DialogInterface.OnClickListener { _, _ ->
                            viewModel?.deleteSong(songId, position)
                            val property = KtvStatsProperty.buildProperty()
                            property.putString("key3", "${mvInfo.mvId}")
                            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017",
                                "0128", property)
                        })
                    .setNegativeButton(AppContext.getContext().getString(R.string.song_delect_remind_cancel),
                        RemindCancelListener())
                    .show()
            }
        }
    }

    /**
     * Empty handler: the button press closes the dialog and leaves the playlist unchanged.
     */
    class RemindCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * Same no-op as RemindCancelListener, used for the owner's dialog.
     */
    class DeleteCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }
}
