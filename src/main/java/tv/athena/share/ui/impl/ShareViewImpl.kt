/*
 * Implements IShareView by creating a fresh dialog object on every call and handing it the
 * arguments unchanged. A ShareRequest and its timestamp go to ShareCommonDialog, and a
 * LocalSongInfo and its source go to ShareMySongDialog. No state is kept between calls, so
 * repeated calls build independent dialog objects.
 */
package tv.athena.share.ui.impl

import android.support.v4.app.FragmentActivity
import tv.athena.annotations.TypeMarker
import tv.athena.share.ui.ShareCommonDialog
import tv.athena.share.ui.ShareMySongDialog
import tv.athena.share.ui.api.IShareView
import tv.athena.share.ui.api.ShareRequest
import tv.lorvenor.homeui.bean.LocalSongInfo

@TypeMarker
class ShareViewImpl : IShareView {
    /**
     * 显示分享对话框
     * @param fragmentActivity
     * @param shareRequest 分享请求
     * @param timestamp 时间戳
     */
    override fun showShareDialog(fragmentActivity: FragmentActivity, shareRequest: ShareRequest, timestamp: Long) {
        ShareCommonDialog().showShareDialog(fragmentActivity, shareRequest, timestamp)
    }

    override fun showShareMySongDialog(fragmentActivity: FragmentActivity, songInfo: LocalSongInfo, source: Int) {
        ShareMySongDialog().shareMySong(fragmentActivity, songInfo, source)
    }
}
