/*
 * UI contract for showing and hiding sing results, the entrance animation, and song and MV
 * selection, plus access to the host activity and entry type.
 */
package tv.lorvenor.ktv

import android.support.v4.app.FragmentActivity

interface KtvRoomView {
    fun showSingResult(applauseSize: Int)
    fun showEntranceAnim(nickName: String, avatarUrl: String)
    fun showSongSelection()
    fun showMvChosen()
    fun getActivity(): FragmentActivity
    fun hideSingResult()
    fun getEnterRoomType(): Int
    fun hideSongSelection(): Boolean
}
