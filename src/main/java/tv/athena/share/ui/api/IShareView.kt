/*
 * Contract for the share UI: one dialog for a ShareRequest plus a timestamp, and another for
 * sharing a LocalSongInfo with a source code.
 */
package tv.athena.share.ui.api

import android.support.v4.app.FragmentActivity
import tv.lorvenor.homeui.bean.LocalSongInfo

interface IShareView {
    fun showShareDialog(activity: FragmentActivity, shareRequest: ShareRequest, timestamp: Long)

    fun showShareMySongDialog(activity: FragmentActivity, localSongInfo: LocalSongInfo, source: Int)
}
